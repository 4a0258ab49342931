/*
 * Exports stored chat messages to a new UTF-8 file in the game directory's chattracker-exports
 * folder, as either a readable text log or a CSV sheet. export fetches every message matching the
 * filters through DatabaseManager.searchAll and names the file after the current time. It then
 * hands an open writer to writeTxt or writeCsv, which share the datetime formatter. An empty
 * result, a folder that cannot be created, or a write error each yield null instead of a path, and
 * the two I/O failures are also logged.
 */
package dev.allabex.chattracker.util;

import dev.allabex.chattracker.ChatTrackerClient;
import dev.allabex.chattracker.data.ChatMessage;
import dev.allabex.chattracker.data.DatabaseManager;
import dev.allabex.chattracker.data.MessageType;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class ChatExporter {

    /**
     * Renders the epoch-second timestamps in the system time zone for both output formats; the
     * zone is needed because an Instant carries none.
     */
    private static final DateTimeFormatter DATETIME_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    /**
     * Compact stamp with no spaces or colons, used only in the export file name, also in the
     * system zone.
     */
    private static final DateTimeFormatter FILE_DATE_FORMAT =
            DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss").withZone(ZoneId.systemDefault());

    public enum ExportFormat {
        TXT, CSV
    }

    /**
     * Returns the path of the written file, or null. All four filters go to the search unchanged,
     * but only keyword, server and date reach the TXT header.
     */
    public static Path export(ExportFormat format, String keyword, String server, String date, MessageType messageType) {
        List<ChatMessage> messages = DatabaseManager.searchAll(keyword, server, date, messageType);

        // Nothing is created on disk when no message matches.
        if (messages.isEmpty()) return null;

        Path exportDir = FabricLoader.getInstance().getGameDir().resolve("chattracker-exports");
        try {
            Files.createDirectories(exportDir);
        } catch (IOException e) {
            ChatTrackerClient.LOGGER.error("Failed to create export directory", e);
            return null;
        }

        String timestamp = FILE_DATE_FORMAT.format(Instant.now());
        // Any format other than CSV, including null, produces a .txt file written by writeTxt.
        String extension = format == ExportFormat.CSV ? ".csv" : ".txt";
        String fileName = "chat_" + timestamp + extension;
        Path filePath = exportDir.resolve(fileName);

        // The writer is flushed and closed before the path is handed back, so the file is complete
        // by the time a caller sees it.
        try (BufferedWriter writer = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8)) {
            if (format == ExportFormat.CSV) {
                writeCsv(writer, messages);
            } else {
                writeTxt(writer, messages, keyword, server, date);
            }
            ChatTrackerClient.LOGGER.info("Exported {} messages to {}", messages.size(), filePath);
            return filePath;
        } catch (IOException e) {
            ChatTrackerClient.LOGGER.error("Failed to export chat messages", e);
            return null;
        }
    }

    /**
     * Writes the message count, then each filter that is non-null and not blank, a closing rule
     * and a blank line, followed by one line per message.
     */
    private static void writeTxt(BufferedWriter writer, List<ChatMessage> messages,
                                 String keyword, String server, String date) throws IOException {
        writer.write("=== ChatTracker Export ===");
        writer.newLine();
        writer.write("Messages: " + messages.size());
        writer.newLine();
        if (keyword != null && !keyword.isBlank()) {
            writer.write("Keyword: " + keyword);
            writer.newLine();
        }
        if (server != null && !server.isBlank()) {
            writer.write("Server: " + server);
            writer.newLine();
        }
        if (date != null && !date.isBlank()) {
            writer.write("Date: " + date);
            writer.newLine();
        }
        writer.write("=========================");
        writer.newLine();
        writer.newLine();

        for (ChatMessage msg : messages) {
            String time = DATETIME_FORMAT.format(Instant.ofEpochSecond(msg.timestamp()));
            // An empty sender drops the angle brackets, so a message from abc on server srv reads
            // [time] [srv] <abc> hi, while one with no sender reads [time] [srv] hi.
            String sender = msg.sender().isEmpty() ? "" : " <" + msg.sender() + ">";
            writer.write("[" + time + "] [" + msg.server() + "]" + sender + " " + msg.message());
            writer.newLine();
        }
    }

    private static void writeCsv(BufferedWriter writer, List<ChatMessage> messages) throws IOException {
        // Written before the header so it becomes the file's first character, encoded through the
        // UTF-8 writer.
        writer.write('\uFEFF'); // byte order mark
        writer.write("datetime,server,sender,type,message");
        writer.newLine();

        for (ChatMessage msg : messages) {
            String time = DATETIME_FORMAT.format(Instant.ofEpochSecond(msg.timestamp()));
            // Every field is quoted, so commas inside a message do not split columns; the type
            // column holds the MessageType id.
            writer.write(escapeCsv(time) + "," +
                    escapeCsv(msg.server()) + "," +
                    escapeCsv(msg.sender()) + "," +
                    escapeCsv(msg.messageType().getId()) + "," +
                    escapeCsv(msg.message()));
            writer.newLine();
        }
    }

    /**
     * Wraps the value in double quotes and doubles each inner quote, so say "hi" becomes "say
     * ""hi"""; null becomes an empty quoted field.
     */
    private static String escapeCsv(String value) {
        if (value == null) return "\"\"";
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
