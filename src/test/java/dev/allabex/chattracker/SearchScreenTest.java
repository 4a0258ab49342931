/*
 * Seeds four rows with fixed timestamps, then drives the search screen with clicks, typing, keys
 * and render dumps through TestGame, matching each drawn string by its x, y and text. One game and
 * database are shared by every test of the class, so each test starts with openSearch.
 */
package dev.allabex.chattracker;

import static dev.allabex.chattracker.TestGame.openSearch;
import static dev.allabex.chattracker.TestGame.row;
import static dev.allabex.chattracker.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.allabex.chattracker.data.DatabaseManager;
import dev.allabex.chattracker.data.MessageType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The search screen, driven through the stand-in launcher's commands. */
class SearchScreenTest {
    /**
     * The seed rows get T0+1 to T0+4 epoch seconds, which fixes their list order and the export
     * times.
     */
    private static final long T0 = 1_700_000_000L;

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws InterruptedException {
        TestGame.start(dir, dir);
        DatabaseManager.insertMessage("a.net", "Steve", "<Steve> hello world", "{\"text\":\"<Steve> hello world\"}", T0 + 1, "2026-01-01", MessageType.PLAYER);
        DatabaseManager.insertMessage("b.net", "PM", "[PM] Alex: hello there", "[PM] Alex: hello there", T0 + 2, "2026-01-02", MessageType.WHISPER);
        DatabaseManager.insertMessage("a.net", "", "\u00a7aGreen \u00a7lbold", "{\"text\":\"\u00a7aGreen \u00a7lbold\"}", T0 + 3, "2026-01-02", MessageType.SYSTEM);
        // Quotes and a comma, to exercise the CSV quoting.
        DatabaseManager.insertMessage("b.net", "", "say \"hi\", all", "say \"hi\", all", T0 + 4, "2026-01-02", MessageType.SYSTEM);
        TestGame.awaitStored(4);
    }

    @Test
    void searchListsMatchesNewestFirstWithTheirCount() {
        String all = openSearch();
        assertTrue(all.startsWith("Screen: ChatSearchScreen\n"));
        // Rows run newest first, so row 1 is the T0+3 line, shown with [S] and its codes stripped;
        // the player line later shows no tag.
        assertEquals("[S] Green bold", row(all, 1));

        // (100,18) focuses the search field and Enter (key 257) runs the search. G (key 71),
        // pressed with the field focused, must neither close the screen nor add to the query.
        String found = run("click 100 18", "type hello", "key 257", "key 71", "render");
        assertTrue(found.contains("\n20 14 hello\n"));
        assertEquals("[W] [PM] Alex: hello there", row(found, 0));
        assertEquals("<Steve> hello world", row(found, 1));
        assertNull(row(found, 2));
        assertTrue(found.contains(" 221 2 messages\n"));
    }

    @Test
    void filterArrowsCycleAndTheLabelsShowTheChoice() {
        openSearch();
        // (135,40) steps the server choice forward from All servers to a.net.
        assertTrue(run("click 135 40", "render").contains(" 35 a.net\n"));
        String date = run("click 268 40", "render");
        assertTrue(date.contains(" 35 2026-01-02\n"));
        assertEquals("[S] Green bold", row(date, 0));
        // a.net and 2026-01-02 together leave only the Green bold line; adding the Player type
        // leaves none.
        assertTrue(date.contains(" 221 1 messages\n"));
        String type = run("click 401 40", "render");
        assertTrue(type.contains(" 35 Player\n"));
        assertTrue(type.contains(" 221 0 messages\n"));
        // Two steps back from a.net pass All servers and wrap to the last server, b.net.
        assertTrue(run("click 24 40", "click 24 40", "render").contains(" 35 b.net\n"));
    }

    @Test
    void clickingARowCopiesItsPlainText() {
        openSearch();
        // y 85 falls in row 3 (rows start at y 54, 10 apart), which holds the oldest seeded line.
        // The clipboard dump ends with its plain text.
        String copied = run("click 100 85", "render", "clipboard");
        assertTrue(copied.contains(" 208 Copied to clipboard\n"));
        assertTrue(copied.endsWith("\n<Steve> hello world\n"));
    }

    @Test
    void reloadClearsTheFiltersAndReadsTheListsAgain() throws InterruptedException {
        openSearch();
        run("click 135 40", "click 100 18", "type hello", "key 257");
        DatabaseManager.insertMessage("a.net", "", "late line", "late line", T0, "2025-12-31", MessageType.SYSTEM);
        TestGame.awaitStored(5);
        // (329,226) is the reload button. It must clear the filters and the query, then read the
        // count and the lists again, now including the row added behind the screen.
        String reloaded = run("click 329 226", "render");
        assertTrue(reloaded.contains(" 35 All servers\n"));
        assertFalse(reloaded.contains("\n20 14 "));
        assertTrue(reloaded.contains(" 208 Reloaded\n"));
        assertTrue(reloaded.contains(" 221 5 messages\n"));
        // Stepping the date back from All dates wraps to the oldest date, now the new 2025-12-31.
        assertTrue(run("click 157 40", "render").contains(" 35 2025-12-31\n"));
    }

    private static List<Path> exports() throws Exception {
        Path folder = dir.resolve("chattracker-exports");
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> files = Files.list(folder)) {
            return files.sorted().toList();
        }
    }

    @Test
    void exportWritesTheFilteredLinesAsTxtAndCsv() throws Exception {
        DateTimeFormatter time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
        openSearch();
        // Two forward steps pick b.net, so only its two rows are exported.
        String txtRun = run("click 135 40", "click 135 40", "click 362 18", "render");
        assertTrue(txtRun.contains(" 208 Exported to chat_"));
        run("click 396 18");
        List<Path> files = exports();
        assertEquals(2, files.size());
        // Sorted names may put either file first, so the CSV is found by its extension.
        int csv = files.get(0).toString().endsWith(".csv") ? 0 : 1;
        // The CSV has a byte order mark before the header, quotes every field, doubles inner
        // quotes and writes type ids. It lists rows oldest first, with times in the system zone.
        assertEquals(List.of("\uFEFFdatetime,server,sender,type,message",
                "\"" + time.format(Instant.ofEpochSecond(T0 + 2)) + "\",\"b.net\",\"PM\",\"whisper\",\"[PM] Alex: hello there\"",
                "\"" + time.format(Instant.ofEpochSecond(T0 + 4)) + "\",\"b.net\",\"\",\"system\",\"say \"\"hi\"\", all\""),
                Files.readAllLines(files.get(csv)));
        // The TXT header gives the count and the server filter; a sender shows in angle brackets
        // only when not empty.
        assertEquals(List.of("=== ChatTracker Export ===", "Messages: 2", "Server: b.net", "=========================", "",
                "[" + time.format(Instant.ofEpochSecond(T0 + 2)) + "] [b.net] <PM> [PM] Alex: hello there",
                "[" + time.format(Instant.ofEpochSecond(T0 + 4)) + "] [b.net] say \"hi\", all"),
                Files.readAllLines(files.get(1 - csv)));

        String empty = run("click 100 18", "type nothing like it", "key 257", "click 362 18", "render");
        assertTrue(empty.contains(" 208 No messages to export\n"));
        // With no match no new file is written, so the folder holds the same two.
        assertEquals(files, exports());
    }
}
