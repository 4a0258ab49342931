/*
 * Seeds five rows straight through DatabaseManager.insertMessage and stops the game with
 * Main.stop. It then checks ChatTrackerAPI's filtered search, paging, counts and statistics
 * against those known rows.
 */
package dev.allabex.chattracker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.allabex.chattracker.api.ChatTrackerAPI;
import dev.allabex.chattracker.data.ChatMessage;
import dev.allabex.chattracker.data.DatabaseManager;
import dev.allabex.chattracker.data.MessageType;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApiTest {
    @TempDir
    Path dir;

    private static List<String> texts(List<ChatMessage> messages) {
        return messages.stream().map(ChatMessage::message).toList();
    }

    @Test
    void filtersPagesCountsAndStats() {
        TestGame.start(dir, dir);
        DatabaseManager.insertMessage("a.net", "Steve", "<Steve> hello world", "{}", 100, "2026-01-01", MessageType.PLAYER);
        DatabaseManager.insertMessage("a.net", "Alex", "<Alex> hello again", "{}", 200, "2026-01-02", MessageType.PLAYER);
        DatabaseManager.insertMessage("b.net", "", "Server hello notice", "{}", 300, "2026-01-02", MessageType.SYSTEM);
        DatabaseManager.insertMessage("a.net", "Steve", "<Steve> bye", "{}", 400, "2026-01-02", MessageType.PLAYER);
        DatabaseManager.insertMessage("b.net", "PM", "[PM] Alex: hello", "{}", 500, "2026-01-03", MessageType.WHISPER);
        Main.stop();

        // Only the row at timestamp 200 passes all four filters: row 100 has another date and row
        // 400 lacks 'hello'.
        assertEquals(List.of("<Alex> hello again"),
                texts(ChatTrackerAPI.search("hello", "a.net", "2026-01-02", MessageType.PLAYER, 10, 0)));
        // Paged search orders newest first. The four 'hello' rows are 500, 300, 200 and 100, so a
        // page of 2 from offset 1 gives 300 and 200.
        assertEquals(List.of("Server hello notice", "<Alex> hello again"), texts(ChatTrackerAPI.search("hello", 2, 1)));
        assertEquals(4, ChatTrackerAPI.countResults("hello", null, null, null));
        assertEquals(1, ChatTrackerAPI.countResults(null, "b.net", null, MessageType.WHISPER));
        // searchAll lists oldest first, the reverse of the paged search.
        assertEquals(List.of("<Steve> hello world", "<Alex> hello again", "<Steve> bye"),
                texts(ChatTrackerAPI.searchAll(null, "a.net", null, null)));

        assertEquals(Map.of("a.net", 3, "b.net", 2), ChatTrackerAPI.getStatsByServer());
        assertEquals(Map.of("player", 3, "system", 1, "whisper", 1), ChatTrackerAPI.getStatsByType());
        // The two newest dates come back newest first. 2026-01-02 has three rows to 2026-01-03's
        // one, so the order is by date, not by count.
        assertEquals(List.of("2026-01-03", "2026-01-02"), List.copyOf(ChatTrackerAPI.getStatsByDate(2).keySet()));
        // The system row's empty sender is not counted among the senders.
        assertEquals(Map.of("Steve", 2, "Alex", 1, "PM", 1), ChatTrackerAPI.getTopSenders(10));
    }
}
