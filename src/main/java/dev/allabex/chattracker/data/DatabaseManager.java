package dev.allabex.chattracker.data;

import dev.allabex.chattracker.ChatTrackerClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;

import org.sqlite.JDBC;

public class DatabaseManager {
    private static final String DB_FILENAME = "chattracker.db";
    /**
     * Shared by every read and write; getConnection replaces it when it is null or closed, and
     * close sets it back to null.
     */
    private static Connection singletonConnection;
    /**
     * Set only by initialize, and getConnection reopens from it, so no read or write works before
     * initialize has run.
     */
    private static String connectionUrl;

    private static final String CHATTRACKER_DIR = "chattracker";

    /**
     * Prefers the default launcher folder for the detected OS, which the log calls the shared DB
     * path; for example, on Linux with home /home/u the result is
     * /home/u/.minecraft/chattracker/chattracker.db. If that folder does not exist, or any step
     * throws, it falls back to the chattracker folder in the game directory.
     */
    private static Path resolveDbPath() {
        try {
            // "win" is tested before "mac", and every other OS name takes the home-directory
            // .minecraft branch.
            String os = System.getProperty("os.name").toLowerCase();
            Path minecraftDir;
            if (os.contains("win")) {
                // If APPDATA is unset, Paths.get gets null and throws NullPointerException, which
                // the catch below turns into the game-directory fallback.
                String appdata = System.getenv("APPDATA");
                minecraftDir = Paths.get(appdata, ".minecraft");
            } else if (os.contains("mac")) {
                minecraftDir = Paths.get(System.getProperty("user.home"),
                    "Library", "Application Support", "minecraft");
            } else {
                minecraftDir = Paths.get(System.getProperty("user.home"), ".minecraft");
            }

            // .minecraft itself is never created here; only its chattracker subfolder is, and only
            // when .minecraft already exists.
            if (Files.isDirectory(minecraftDir)) {
                Path chatTrackerDir = minecraftDir.resolve(CHATTRACKER_DIR);
                Files.createDirectories(chatTrackerDir);

                // Migration: move old DB from .minecraft/ to .minecraft/chattracker/
                Path oldDb = minecraftDir.resolve(DB_FILENAME);
                Path newDb = chatTrackerDir.resolve(DB_FILENAME);
                // The move happens only when no new file exists yet, so an existing new database
                // is never overwritten and the old file is then left where it is.
                if (Files.exists(oldDb) && !Files.exists(newDb)) {
                    Files.move(oldDb, newDb);
                    ChatTrackerClient.log("Migrated DB from " + oldDb + " to " + newDb);
                }

                return newDb;
            }
        } catch (Exception e) {
            // Reached for a missing APPDATA, a failed directory creation or a failed move alike;
            // control then continues to the fallback path.
            ChatTrackerClient.logError("Failed to resolve shared DB path, falling back to gameDir", e);
        }

        Path gameDir = FabricLoader.getInstance().getGameDir();
        Path chatTrackerDir = gameDir.resolve(CHATTRACKER_DIR);
        // A failure here is ignored; it shows up later when DriverManager tries to open the file.
        try { Files.createDirectories(chatTrackerDir); } catch (Exception ignored) {}
        return chatTrackerDir.resolve(DB_FILENAME);
    }


    // Single-thread executor for async write operations (inserts)
    private static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor(r -> {
        // Daemon, so queued inserts do not keep the JVM alive on exit; close is what waits for
        // them.
        Thread t = new Thread(r, "ChatTracker-DB-Writer");
        t.setDaemon(true);
        return t;
    });

    public static void initialize() {
        Path dbPath = resolveDbPath();
        connectionUrl = "jdbc:sqlite:" + dbPath.toAbsolutePath();
        ChatTrackerClient.log("DB path: " + dbPath.toAbsolutePath());

        try {
            // Force SQLite JDBC driver load and register
            try {
                // Registration failure is only logged; the connection attempt below still runs.
                JDBC driver = new JDBC();
                DriverManager.registerDriver(driver);
                ChatTrackerClient.log("SQLite JDBC driver registered: " + driver.getClass().getName());
            } catch (Throwable e) {
                ChatTrackerClient.logError("SQLite JDBC driver registration failed", e);
            }

            ChatTrackerClient.log("Attempting DB connection to: " + connectionUrl);
            singletonConnection = DriverManager.getConnection(connectionUrl);
            ChatTrackerClient.log("DB connection established");
            applyPragmas(singletonConnection);
            createTables(singletonConnection);
            // Used only for the startup log line.
            int count = 0;
            try (Statement stmt = singletonConnection.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM chat_messages")) {
                if (rs.next()) count = rs.getInt(1);
            }
            ChatTrackerClient.log("Database initialized at " + dbPath + " (" + count + " existing messages)");
        } catch (Throwable e) {
            ChatTrackerClient.logError("Failed to initialize database", e);
        }
    }

    private static Connection getConnection() throws SQLException {
        if (singletonConnection == null || singletonConnection.isClosed()) {
            singletonConnection = DriverManager.getConnection(connectionUrl);
            applyPragmas(singletonConnection);
        }
        return singletonConnection;
    }

    /**
     * Called on every new connection because synchronous, cache_size and temp_store apply per
     * connection, while WAL mode is stored in the database file.
     */
    private static void applyPragmas(Connection conn) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            stmt.execute("PRAGMA journal_mode=WAL");
            stmt.execute("PRAGMA synchronous=NORMAL");
            stmt.execute("PRAGMA cache_size=-2000"); // 2MB cache
            stmt.execute("PRAGMA temp_store=MEMORY");
        }
    }

    /**
     * Every statement is IF NOT EXISTS, so this runs unchanged on each start against a new or
     * existing file.
     */
    private static void createTables(Connection conn) throws SQLException {
        String sql = """
            CREATE TABLE IF NOT EXISTS chat_messages (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                server TEXT NOT NULL,
                sender TEXT NOT NULL DEFAULT '',
                message TEXT NOT NULL,
                raw_message TEXT NOT NULL,
                timestamp INTEGER NOT NULL,
                date TEXT NOT NULL,
                message_type TEXT NOT NULL DEFAULT 'system'
            )
            """;
        try (Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        }
        // An older table lacks message_type, which the indexes below name: add it first.
        migrate(conn);

        // Indexes
        String[] indexes = {
            "CREATE INDEX IF NOT EXISTS idx_chat_server ON chat_messages(server)",
            "CREATE INDEX IF NOT EXISTS idx_chat_date ON chat_messages(date)",
            "CREATE INDEX IF NOT EXISTS idx_chat_timestamp ON chat_messages(timestamp DESC)",
            "CREATE INDEX IF NOT EXISTS idx_chat_message ON chat_messages(message COLLATE NOCASE)",
            "CREATE INDEX IF NOT EXISTS idx_chat_type ON chat_messages(message_type)",
            "CREATE INDEX IF NOT EXISTS idx_chat_sender ON chat_messages(sender COLLATE NOCASE)"
        };
        // Runs only after migrate, so idx_chat_type always finds a message_type column.
        try (Statement stmt = conn.createStatement()) {
            for (String idx : indexes) {
                stmt.execute(idx);
            }
        }
    }

    /**
     * Looks up the exact table and column names through JDBC metadata. When the column is absent,
     * the ALTER fills every existing row with 'system'. The two index statements repeat ones in
     * createTables, and IF NOT EXISTS turns the second run into a no-op.
     */
    private static void migrate(Connection conn) throws SQLException {
        // Check if message_type column exists (older databases lack it)
        boolean hasMessageType = false;
        // Probes the live table via JDBC metadata. The table already exists at this point because
        // createTables made it just before calling this.
        try (ResultSet rs = conn.getMetaData().getColumns(null, null, "chat_messages", "message_type")) {
            if (rs.next()) hasMessageType = true;
        }
        if (!hasMessageType) {
            try (Statement stmt = conn.createStatement()) {
                stmt.execute("ALTER TABLE chat_messages ADD COLUMN message_type TEXT NOT NULL DEFAULT 'system'");
                stmt.execute("CREATE INDEX IF NOT EXISTS idx_chat_type ON chat_messages(message_type)");
                stmt.execute("CREATE INDEX IF NOT EXISTS idx_chat_sender ON chat_messages(sender COLLATE NOCASE)");
                ChatTrackerClient.log("Migrated database: added message_type column");
            }
        }
    }

    // ===== Write operations =====

    public static void insertMessage(String server, String sender, String message, String rawMessage,
                                      long timestamp, String date, MessageType messageType) {
        // Returns at once; the row is written later on the writer thread, in the order calls were
        // queued. A failure is only logged, so the caller never learns of it. Called after close,
        // execute throws RejectedExecutionException because the executor has been shut down.
        writeExecutor.execute(() -> {
            String sql = "INSERT INTO chat_messages (server, sender, message, raw_message, timestamp, date, message_type) VALUES (?, ?, ?, ?, ?, ?, ?)";
            try {
                // Same monitor as the synchronized static readers, so an insert never uses the
                // connection while a query is running.
                synchronized (DatabaseManager.class) {
                    Connection conn = getConnection();
                    try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                        pstmt.setString(1, server);
                        pstmt.setString(2, sender);
                        pstmt.setString(3, message);
                        pstmt.setString(4, rawMessage);
                        pstmt.setLong(5, timestamp);
                        pstmt.setString(6, date);
                        // A null messageType throws here; the catch below logs it, and no row is
                        // written.
                        pstmt.setString(7, messageType.getId());
                        pstmt.executeUpdate();
                    }
                }
            } catch (Exception e) {
                ChatTrackerClient.logError("Failed to insert chat message", e);
            }
        });
    }

    // ===== Read operations (synchronized, lightweight) =====

    private static void appendFilters(StringBuilder sql, List<String> params,
                                       String keyword, String server, String date, MessageType type) {
        // Each non-blank filter appends one placeholder and adds its value to params in the same
        // order, so positions match when bound. Null or blank filters add nothing. For example,
        // keyword "hi", server "", date null and type null give " AND message LIKE ?" with params
        // ["%hi%"], a substring match.
        if (keyword != null && !keyword.isBlank()) {
            sql.append(" AND message LIKE ?");
            params.add("%" + keyword + "%");
        }
        if (server != null && !server.isBlank()) {
            sql.append(" AND server = ?");
            params.add(server);
        }
        if (date != null && !date.isBlank()) {
            sql.append(" AND date = ?");
            params.add(date);
        }
        if (type != null) {
            sql.append(" AND message_type = ?");
            params.add(type.getId());
        }
    }

    /**
     * Reads columns by name; message_type goes through MessageType.fromId to become an enum value
     * again.
     */
    private static ChatMessage rowToMessage(ResultSet rs) throws SQLException {
        return new ChatMessage(
            rs.getInt("id"),
            rs.getString("server"),
            rs.getString("sender"),
            rs.getString("message"),
            rs.getString("raw_message"),
            rs.getLong("timestamp"),
            rs.getString("date"),
            MessageType.fromId(rs.getString("message_type"))
        );
    }

    /**
     * The filter values bind to positions 1..n, then limit binds to n+1 and offset to n+2. With no
     * filters, limit 50 and offset 100, this returns the third page of 50, newest first. WHERE 1=1
     * lets every appended filter start with AND.
     */
    public static synchronized List<ChatMessage> search(String keyword, String server, String date,
                                                         MessageType type, int limit, int offset) {
        List<ChatMessage> results = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM chat_messages WHERE 1=1");
        List<String> params = new ArrayList<>();
        appendFilters(sql, params, keyword, server, date, type);
        sql.append(" ORDER BY timestamp DESC LIMIT ? OFFSET ?");

        try {
            Connection conn = getConnection();
            try (PreparedStatement pstmt = conn.prepareStatement(sql.toString())) {
                int i = 1;
                for (String param : params) pstmt.setString(i++, param);
                pstmt.setInt(i++, limit);
                pstmt.setInt(i, offset);
                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) results.add(rowToMessage(rs));
                }
            }
        } catch (SQLException e) {
            ChatTrackerClient.logError("Failed to search chat messages", e);
        }
        return results;
    }

    /**
     * Same filters as search, but oldest first and with no LIMIT, so every matching row is loaded
     * into the list.
     */
    public static synchronized List<ChatMessage> searchAll(String keyword, String server, String date,
                                                            MessageType type) {
        List<ChatMessage> results = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM chat_messages WHERE 1=1");
        List<String> params = new ArrayList<>();
        appendFilters(sql, params, keyword, server, date, type);
        sql.append(" ORDER BY timestamp ASC");

        try {
            Connection conn = getConnection();
            try (PreparedStatement pstmt = conn.prepareStatement(sql.toString())) {
                int i = 1;
                for (String param : params) pstmt.setString(i++, param);
                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) results.add(rowToMessage(rs));
                }
            }
        } catch (SQLException e) {
            ChatTrackerClient.logError("Failed to search all chat messages", e);
        }
        return results;
    }

    /**
     * Uses the same appendFilters as search, so its total matches the rows search can page
     * through. A 0 on error cannot be told apart from no matches.
     */
    public static synchronized int countResults(String keyword, String server, String date,
                                                 MessageType type) {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM chat_messages WHERE 1=1");
        List<String> params = new ArrayList<>();
        appendFilters(sql, params, keyword, server, date, type);

        try {
            Connection conn = getConnection();
            try (PreparedStatement pstmt = conn.prepareStatement(sql.toString())) {
                int i = 1;
                for (String param : params) pstmt.setString(i++, param);
                try (ResultSet rs = pstmt.executeQuery()) {
                    if (rs.next()) return rs.getInt(1);
                }
            }
        } catch (SQLException e) {
            ChatTrackerClient.logError("Failed to count chat messages", e);
        }
        return 0;
    }

    /**
     * Alphabetical by server text.
     */
    public static synchronized List<String> getDistinctServers() {
        List<String> servers = new ArrayList<>();
        String sql = "SELECT DISTINCT server FROM chat_messages ORDER BY server";
        try {
            Connection conn = getConnection();
            try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
                while (rs.next()) servers.add(rs.getString("server"));
            }
        } catch (SQLException e) {
            ChatTrackerClient.logError("Failed to get server list", e);
        }
        return servers;
    }

    /**
     * Ordered by the date text, descending.
     */
    public static synchronized List<String> getDistinctDates() {
        List<String> dates = new ArrayList<>();
        String sql = "SELECT DISTINCT date FROM chat_messages ORDER BY date DESC";
        try {
            Connection conn = getConnection();
            try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
                while (rs.next()) dates.add(rs.getString("date"));
            }
        } catch (SQLException e) {
            ChatTrackerClient.logError("Failed to get date list", e);
        }
        return dates;
    }

    /**
     * The LinkedHashMap keeps the SQL order, so iteration goes from the busiest server to the
     * least busy.
     */
    public static synchronized Map<String, Integer> getStatsByServer() {
        Map<String, Integer> stats = new LinkedHashMap<>();
        String sql = "SELECT server, COUNT(*) as cnt FROM chat_messages GROUP BY server ORDER BY cnt DESC";
        try {
            Connection conn = getConnection();
            try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
                while (rs.next()) stats.put(rs.getString("server"), rs.getInt("cnt"));
            }
        } catch (SQLException e) {
            ChatTrackerClient.logError("Failed to get stats by server", e);
        }
        return stats;
    }

    /**
     * Rows with the empty default sender are left out; topN caps how many senders come back,
     * busiest first.
     */
    public static synchronized Map<String, Integer> getStatsBySender(int topN) {
        Map<String, Integer> stats = new LinkedHashMap<>();
        String sql = "SELECT sender, COUNT(*) as cnt FROM chat_messages WHERE sender != '' GROUP BY sender ORDER BY cnt DESC LIMIT ?";
        try {
            Connection conn = getConnection();
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setInt(1, topN);
                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) stats.put(rs.getString("sender"), rs.getInt("cnt"));
                }
            }
        } catch (SQLException e) {
            ChatTrackerClient.logError("Failed to get stats by sender", e);
        }
        return stats;
    }

    /**
     * The limit counts distinct date values that have messages, not calendar days. With lastNDays
     * 7, a week with two silent days yields seven dates that span nine days.
     */
    public static synchronized Map<String, Integer> getStatsByDate(int lastNDays) {
        Map<String, Integer> stats = new LinkedHashMap<>();
        String sql = "SELECT date, COUNT(*) as cnt FROM chat_messages GROUP BY date ORDER BY date DESC LIMIT ?";
        try {
            Connection conn = getConnection();
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setInt(1, lastNDays);
                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) stats.put(rs.getString("date"), rs.getInt("cnt"));
                }
            }
        } catch (SQLException e) {
            ChatTrackerClient.logError("Failed to get stats by date", e);
        }
        return stats;
    }

    /**
     * Keys are the stored type id strings, not MessageType values.
     */
    public static synchronized Map<String, Integer> getStatsByType() {
        Map<String, Integer> stats = new LinkedHashMap<>();
        String sql = "SELECT message_type, COUNT(*) as cnt FROM chat_messages GROUP BY message_type ORDER BY cnt DESC";
        try {
            Connection conn = getConnection();
            try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
                while (rs.next()) stats.put(rs.getString("message_type"), rs.getInt("cnt"));
            }
        } catch (SQLException e) {
            ChatTrackerClient.logError("Failed to get stats by type", e);
        }
        return stats;
    }

    /**
     * Unfiltered total; returns 0 on error.
     */
    public static synchronized int getTotalMessageCount() {
        String sql = "SELECT COUNT(*) FROM chat_messages";
        try {
            Connection conn = getConnection();
            try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
                if (rs.next()) return rs.getInt(1);
            }
        } catch (SQLException e) {
            ChatTrackerClient.logError("Failed to get total count", e);
        }
        return 0;
    }

    /**
     * The writer is shut down and drained first so queued inserts finish before the connection
     * closes. The wait is capped at 5 seconds.
     */
    public static void close() {
        writeExecutor.shutdown();
        try {
            writeExecutor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ChatTrackerClient.log("WARN: Write executor interrupted during shutdown");
        }
        // Taking the monitor keeps this from closing the connection in the middle of a query.
        // Setting the field to null lets a later getConnection open a new one.
        synchronized (DatabaseManager.class) {
            if (singletonConnection != null) {
                try {
                    singletonConnection.close();
                    singletonConnection = null;
                } catch (SQLException e) {
                    ChatTrackerClient.logError("Failed to close database", e);
                }
            }
        }
    }
}
