package dev.allabex.chattracker.api;

import dev.allabex.chattracker.data.ChatMessage;
import dev.allabex.chattracker.data.DatabaseManager;
import dev.allabex.chattracker.data.MessageType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Public API for querying tracked chat messages.
 * Other mods can access this via: {@code ChatTrackerAPI.search(...)}
 */
public final class ChatTrackerAPI {

    /**
     * This flag is set once and never cleared, so it stays true after DatabaseManager.close has
     * run.
     */
    private static boolean initialized = false;

    private ChatTrackerAPI() {}

    /**
     * Mark the API as initialized (called from ChatTrackerClient after DB init).
     */
    public static void markInitialized() {
        initialized = true;
    }

    /**
     * Check if the API is available (database is initialized).
     */
    public static boolean isAvailable() {
        return initialized;
    }

    // ─── Search ─────────────────────────────────────────────────────────

    /**
     * Search messages by keyword.
     */
    public static List<ChatMessage> search(String keyword, int limit, int offset) {
        // Until the database is initialized, every method returns an empty result or 0 without
        // touching DatabaseManager.
        if (!initialized) return Collections.emptyList();
        // Null arguments leave that filter unapplied, so this overload filters on the keyword
        // only.
        return DatabaseManager.search(keyword, null, null, null, limit, offset);
    }

    /**
     * Search with combined filters.
     */
    public static List<ChatMessage> search(String keyword, String server, String date,
                                            MessageType messageType, int limit, int offset) {
        if (!initialized) return Collections.emptyList();
        return DatabaseManager.search(keyword, server, date, messageType, limit, offset);
    }

    /**
     * Search messages by server.
     */
    public static List<ChatMessage> searchByServer(String server, int limit, int offset) {
        if (!initialized) return Collections.emptyList();
        return DatabaseManager.search(null, server, null, null, limit, offset);
    }

    /**
     * Search messages by date.
     */
    public static List<ChatMessage> searchByDate(String date, int limit, int offset) {
        if (!initialized) return Collections.emptyList();
        return DatabaseManager.search(null, null, date, null, limit, offset);
    }

    /**
     * Search messages by type.
     */
    public static List<ChatMessage> searchByType(MessageType type, int limit, int offset) {
        if (!initialized) return Collections.emptyList();
        return DatabaseManager.search(null, null, null, type, limit, offset);
    }

    /**
     * Search all messages (no pagination) with combined filters.
     */
    public static List<ChatMessage> searchAll(String keyword, String server, String date,
                                               MessageType messageType) {
        if (!initialized) return Collections.emptyList();
        return DatabaseManager.searchAll(keyword, server, date, messageType);
    }

    /**
     * Count total results matching filters.
     */
    public static int countResults(String keyword, String server, String date,
                                    MessageType messageType) {
        // A result of 0 can mean either that the database is unavailable or that nothing matched.
        // Use isAvailable to tell the two apart.
        if (!initialized) return 0;
        return DatabaseManager.countResults(keyword, server, date, messageType);
    }

    // ─── Stats ──────────────────────────────────────────────────────────

    /**
     * Get total number of messages in the database.
     */
    public static int getTotalMessages() {
        if (!initialized) return 0;
        return DatabaseManager.getTotalMessageCount();
    }

    /**
     * Get all distinct server addresses.
     */
    public static List<String> getServers() {
        if (!initialized) return Collections.emptyList();
        return DatabaseManager.getDistinctServers();
    }

    /**
     * Get all distinct dates.
     */
    public static List<String> getDates() {
        if (!initialized) return Collections.emptyList();
        return DatabaseManager.getDistinctDates();
    }

    /**
     * Get message counts grouped by server.
     */
    public static Map<String, Integer> getStatsByServer() {
        if (!initialized) return Collections.emptyMap();
        return DatabaseManager.getStatsByServer();
    }

    /**
     * Get top senders by message count.
     */
    public static Map<String, Integer> getTopSenders(int topN) {
        // The result is keyed by sender name. Messages whose sender did not match the bracket
        // pattern are stored with an empty sender and are left out.
        if (!initialized) return Collections.emptyMap();
        return DatabaseManager.getStatsBySender(topN);
    }

    /**
     * Get message counts grouped by date.
     */
    public static Map<String, Integer> getStatsByDate(int lastNDays) {
        // lastNDays is passed to DatabaseManager unchanged. Dates are the yyyy-MM-dd strings
        // written at insert time.
        if (!initialized) return Collections.emptyMap();
        return DatabaseManager.getStatsByDate(lastNDays);
    }

    /**
     * Get message counts grouped by type.
     */
    public static Map<String, Integer> getStatsByType() {
        if (!initialized) return Collections.emptyMap();
        return DatabaseManager.getStatsByType();
    }
}
