/*
 * Seeds 211 rows with known counts and opens the statistics screen from the search screen's
 * button. It checks the overview, the Servers, Senders and Dates tabs, the Back button, Escape and
 * wheel scrolling.
 */
package dev.allabex.chattracker;

import static dev.allabex.chattracker.TestGame.openSearch;
import static dev.allabex.chattracker.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.allabex.chattracker.data.DatabaseManager;
import dev.allabex.chattracker.data.MessageType;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The statistics screen, opened from the search screen's Stats button. */
class StatsScreenTest {
    @TempDir
    static Path dir;

    /** Senders P01 to P20, each with as many lines as its number; one system line without a sender. */
    @BeforeAll
    static void start() throws InterruptedException {
        TestGame.start(dir, dir);
        for (int sender = 1; sender <= 20; sender++) {
            String name = String.format("P%02d", sender);
            for (int i = 0; i < sender; i++) {
                // Senders 1 to 10 on a.net give 55 lines and 11 to 20 on b.net give 155; the raw
                // column is left empty.
                DatabaseManager.insertMessage(sender <= 10 ? "a.net" : "b.net", name, "<" + name + "> hi", "",
                        1_700_000_000L + sender, "2026-01-01", MessageType.PLAYER);
            }
        }
        DatabaseManager.insertMessage("b.net", "", "Server notice", "", 1_700_000_100L, "2026-01-02", MessageType.SYSTEM);
        TestGame.awaitStored(211);
    }

    @Test
    void overviewTabsBackAndEscape() {
        openSearch();
        // (385,226) is the Stats button on the search screen.
        String overview = run("click 385 226", "render");
        assertTrue(overview.startsWith("Screen: ChatStatsScreen\n"));
        assertTrue(overview.contains("\n16 34 Total: 211\n"));
        // 210 player lines, which is 1 + 2 + ... + 20.
        assertTrue(overview.contains("  Player: 210\n"));
        assertTrue(overview.contains("  System: 1\n"));
        assertTrue(overview.contains(" Top servers\n"));
        // b.net has 155 player lines plus the system line.
        assertTrue(overview.contains("  b.net: 156\n"));
        assertTrue(overview.contains("  P20: 20\n"));

        String servers = run("click 95 18", "render");
        // Servers opens with b.net, its count drawn at x 244, and Senders counts 20 without the
        // empty sender. Dates opens with 2026-01-02, which has 1 row to 210, so dates run newest
        // first.
        assertTrue(servers.contains("\n16 34 Servers (2)\n16 47 b.net\n"));
        assertTrue(servers.contains("\n244 47 156\n"));
        assertTrue(run("click 149 18", "render").contains("\n16 34 Senders (20)\n16 47 P20\n"));
        assertTrue(run("click 203 18", "render").contains("\n16 34 Dates (2)\n16 47 2026-01-02\n"));

        // (390,18) is Back. Escape on the stats screen also returns to search, and Escape on
        // search closes it.
        assertTrue(run("click 390 18", "render").startsWith("Screen: ChatSearchScreen\n"));
        assertTrue(run("click 385 226", "key 256", "render").startsWith("Screen: ChatSearchScreen\n"));
        assertTrue(run("key 256", "render").startsWith("No screen open\n"));
    }

    @Test
    void aHalfWheelStepScrollsAnOverflowingTabBy16Pixels() {
        openSearch();
        run("click 385 226", "click 149 18");
        // Half a wheel step down moves the list up 16 pixels: P20 goes from y 47 to 31, and the
        // heading at y 34 is no longer drawn.
        String scrolled = run("scroll 200 100 -0.5", "render");
        assertTrue(scrolled.contains("\n16 31 P20\n"));
        assertFalse(scrolled.contains("Senders (20)"));
    }
}
