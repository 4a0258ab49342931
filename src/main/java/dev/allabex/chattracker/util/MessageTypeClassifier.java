/*
 * Sorts a raw chat line into whisper, player or system by matching the trimmed text against fixed
 * patterns, with system as the fallback.
 */
package dev.allabex.chattracker.util;

import dev.allabex.chattracker.data.MessageType;

import java.util.regex.Pattern;

public class MessageTypeClassifier {

    private static final Pattern PLAYER_CHAT = Pattern.compile("^[<\\[]\\S+[>\\]]\\s.*");

    private static final Pattern WHISPER_VANILLA = Pattern.compile("^\\S+ whispers? to (?:you|\\S+):.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern WHISPER_ARROW = Pattern.compile("^\\[?\\S+\\s*->\\s*\\S+]?\\s.*");
    private static final Pattern WHISPER_FROM_TO = Pattern.compile("^(?:From|To)\\s+\\S+:\\s.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern WHISPER_PM = Pattern.compile("^\\[(?:PM|DM|Whisper|W)]\\s*\\S+:?\\s.*", Pattern.CASE_INSENSITIVE);

    public static MessageType classify(String message) {
        if (message == null || message.isBlank()) return MessageType.SYSTEM;

        String trimmed = message.trim();

        // The whisper patterns are tried first because some whispers also fit PLAYER_CHAT: [PM]
        // abc: hi matches both and must count as a whisper.
        if (WHISPER_VANILLA.matcher(trimmed).matches() ||
            WHISPER_ARROW.matcher(trimmed).matches() ||
            WHISPER_FROM_TO.matcher(trimmed).matches() ||
            WHISPER_PM.matcher(trimmed).matches()) {
            return MessageType.WHISPER;
        }

        // Each pattern must match the whole line, and . does not cross line breaks, so a line with
        // an inner newline ends up as SYSTEM.
        if (PLAYER_CHAT.matcher(trimmed).matches()) {
            return MessageType.PLAYER;
        }

        return MessageType.SYSTEM;
    }
}
