/*
 * Checks the move of a database made before the message_type column. An old-layout file in the
 * home's .minecraft folder must end up in its chattracker subfolder, with its row kept as SYSTEM
 * and the new column and missing indexes added. A second old file found on a later start must be
 * left alone.
 */
package dev.allabex.chattracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.allabex.chattracker.api.ChatTrackerAPI;
import dev.allabex.chattracker.data.ChatMessage;
import dev.allabex.chattracker.data.DatabaseManager;
import dev.allabex.chattracker.data.MessageType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrationTest {
    @TempDir
    Path dir;

    /** A database from before the message_type column, with one row. */
    private static void oldDatabase(Path file, String message) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file);
             Statement statement = connection.createStatement()) {
            // The table has every column but message_type, and only the server index, so the
            // migration has the rest to add.
            statement.execute("CREATE TABLE chat_messages (id INTEGER PRIMARY KEY AUTOINCREMENT, server TEXT NOT NULL,"
                    + " sender TEXT NOT NULL DEFAULT '', message TEXT NOT NULL, raw_message TEXT NOT NULL,"
                    + " timestamp INTEGER NOT NULL, date TEXT NOT NULL)");
            statement.execute("CREATE INDEX idx_chat_server ON chat_messages(server)");
            // The message goes into the SQL literal as it stands, so callers pass text without
            // single quotes. The sender is left to its column default.
            statement.execute("INSERT INTO chat_messages (server, message, raw_message, timestamp, date)"
                    + " VALUES ('old.net', '" + message + "', '" + message + "', 1, '2020-01-01')");
        }
    }

    /**
     * Reads the name column of every row a query returns, over its own connection, sorted.
     * table_info gives column names and sqlite_master gives index names.
     */
    private static Set<String> names(Path file, String sql) throws SQLException {
        Set<String> names = new TreeSet<>();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file);
             ResultSet rows = connection.createStatement().executeQuery(sql)) {
            while (rows.next()) names.add(rows.getString("name"));
        }
        return names;
    }

    @Test
    void movesAnOldDatabaseToTheSharedFolderAndAddsTheTypeColumn() throws Exception {
        // TestGame.start sets user.home to dir/home, so this is the .minecraft the mod is expected
        // to migrate from, kept apart from the game folder.
        Path minecraft = Files.createDirectories(dir.resolve("home/.minecraft"));
        Path game = Files.createDirectories(dir.resolve("game"));
        oldDatabase(minecraft.resolve("chattracker.db"), "old line");
        TestGame.start(game, dir.resolve("home"));
        TestGame.run("connect play.example.net", "chat <Steve> new line");
        // Waits for two rows: the migrated one and the new chat line. awaitStored gives up after
        // 400 polls of 25 ms, so a miss fails below instead of hanging.
        TestGame.awaitStored(2);

        Path moved = minecraft.resolve("chattracker/chattracker.db");
        assertFalse(Files.exists(minecraft.resolve("chattracker.db")));
        List<ChatMessage> old = ChatTrackerAPI.search("old", 10, 0);
        assertEquals(1, old.size());
        assertEquals(MessageType.SYSTEM, old.get(0).messageType());
        assertEquals(1, ChatTrackerAPI.countResults("new line", "play.example.net", null, MessageType.PLAYER));
        // message_type is the one column added to the old table.
        assertEquals(Set.of("date", "id", "message", "message_type", "raw_message", "sender", "server", "timestamp"),
                names(moved, "PRAGMA table_info(chat_messages)"));
        // idx_chat_server came with the old file; the other five must be created.
        assertEquals(Set.of("idx_chat_date", "idx_chat_message", "idx_chat_sender", "idx_chat_server",
                "idx_chat_timestamp", "idx_chat_type"), names(moved, "SELECT name FROM sqlite_master WHERE type = 'index'"));

        // A later start finds another old file beside the shared one: it is left where it is.
        oldDatabase(minecraft.resolve("chattracker.db"), "stale line");
        // Runs initialize again with the moved file already in place.
        DatabaseManager.initialize();
        assertTrue(Files.exists(minecraft.resolve("chattracker.db")));
        // Still the two rows from before: the stale file was neither moved over nor read in.
        assertEquals(2, ChatTrackerAPI.getTotalMessages());
        assertEquals(0, ChatTrackerAPI.countResults("stale", null, null, null));
        Main.stop();
    }
}
