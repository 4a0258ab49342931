/*
 * Drives a test game through text commands to check that a search over 3100 stored messages pages
 * by keys, wheel and scrollbar, loads past its first 3000 rows on demand, and keeps paging the
 * submitted search rather than unsubmitted text.
 */
package dev.allabex.chattracker;

import static dev.allabex.chattracker.TestGame.openSearch;
import static dev.allabex.chattracker.TestGame.row;
import static dev.allabex.chattracker.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.allabex.chattracker.data.DatabaseManager;
import dev.allabex.chattracker.data.MessageType;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PagingTest {
    @TempDir
    Path dir;

    @Test
    void keysWheelAndScrollbarMoveTheListWhichLoadsPast3000Rows() throws InterruptedException {
        TestGame.start(dir, dir);
        for (int i = 1; i <= 3100; i++) {
            DatabaseManager.insertMessage("a.net", "", "line " + i, "line " + i, 1_700_000_000L + i, "2026-01-01", MessageType.PLAYER);
        }
        TestGame.awaitStored(3100);

        String top = openSearch();
        assertEquals("line 3100", row(top, 0));
        assertTrue(top.contains(" 221 3100 messages\n"));
        assertEquals("line 3099", row(run("key 264", "render"), 0));
        assertEquals("line 3084", row(run("key 267", "render"), 0));
        assertEquals("line 3099", row(run("key 266", "render"), 0));
        assertEquals("line 3100", row(run("key 265", "render"), 0));
        // One wheel notch moves three rows: 3100 to 3097.
        assertEquals("line 3097", row(run("scroll 200 100 -1", "render"), 0));
        assertEquals("line 3100", row(run("key 268", "render"), 0));
        // End stops at the 3000 rows loaded; Down near the end loads the rest.
        assertEquals("line 115", row(run("key 269", "render"), 0));
        assertEquals("line 1", row(run("key 264", "key 269", "render"), 14));

        assertEquals("line 3100", row(run("click 405 54", "render"), 0));
        assertEquals("line 1557", row(run("drag 405 133", "render"), 0));

        // Text typed without Enter does not change the search whose next rows are loaded.
        for (int i = 1; i <= 100; i++) {
            // These timestamps are older than every line, so the notes sort after them at the
            // list's end.
            DatabaseManager.insertMessage("a.net", "", "note " + i, "note " + i, 1_600_000_000L + i, "2026-01-01", MessageType.SYSTEM);
        }
        TestGame.awaitStored(3200);
        openSearch();
        assertEquals("[S] note 1", row(run("click 100 18", "type line", "scroll 200 100 -1000", "scroll 200 100 -1000", "render"), 14));
    }
}
