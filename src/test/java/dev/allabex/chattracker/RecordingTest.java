/*
 * Drives the game through TestGame.run commands and checks which incoming lines the mod stores. It
 * also checks the server, sender, type, date and raw JSON each stored line gets.
 */
package dev.allabex.chattracker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.allabex.chattracker.api.ChatTrackerAPI;
import dev.allabex.chattracker.data.ChatMessage;
import dev.allabex.chattracker.data.MessageType;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordingTest {
    @TempDir
    Path dir;

    @Test
    void storesChatAndGameLinesButNotOverlaysBlanksOrRepeats() {
        TestGame.start(dir, dir);
        // Of these eight commands' lines, the overlay, the blank chat line and the repeated Steve
        // line must not be stored, which leaves three rows.
        TestGame.run("connect play.example.net", "chat <Steve> hello there", "game [PM] Alex: psst",
                "overlay You can't sleep now", "chat  ", "chat <Steve> hello there",
                "singleplayer", "chat <Bob> back home");
        Main.stop();

        // toMap throws on a duplicate key, so this also fails if the repeated line was stored
        // twice.
        Map<String, ChatMessage> stored = ChatTrackerAPI.searchAll(null, null, null, null).stream()
                .collect(Collectors.toMap(ChatMessage::message, message -> message));
        assertEquals(List.of("<Bob> back home", "<Steve> hello there", "[PM] Alex: psst"),
                stored.keySet().stream().sorted().toList());

        ChatMessage chat = stored.get("<Steve> hello there");
        assertEquals("play.example.net", chat.server());
        assertEquals("Steve", chat.sender());
        assertEquals(MessageType.PLAYER, chat.messageType());
        assertEquals(LocalDate.now().toString(), chat.date());
        // The raw column is JSON that parses back to the same plain string.
        assertEquals(chat.message(), class_2561.class_2562.method_10877(chat.rawMessage()).getString());

        ChatMessage whisper = stored.get("[PM] Alex: psst");
        assertEquals("play.example.net", whisper.server());
        // A line from the game channel is still classed as a whisper by its text.
        assertEquals(MessageType.WHISPER, whisper.messageType());
        // After singleplayer, lines are filed under that server name.
        assertEquals("singleplayer", stored.get("<Bob> back home").server());
    }
}
