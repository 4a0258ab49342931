/*
 * Shows stored chat messages as a filterable, scrollable list, and lets the user copy a row,
 * export the current filter, or open a stats screen. method_25426 loads the server and date
 * choices from DatabaseManager, lays out the widgets and runs the first search. Every filter
 * arrow, the reload button and the search key in method_25404 go through doSearch, which replaces
 * the match count and the first batch of rows. Keys, the wheel and scrollbar drags move
 * scrollOffset and call loadMoreIfNeeded, which appends later batches with the last searched
 * keyword. method_25394 draws the slice of rows starting at scrollOffset, a scrollbar and a timed
 * status line.
 */
package dev.allabex.chattracker.screen;

import dev.allabex.chattracker.data.ChatMessage;
import dev.allabex.chattracker.data.DatabaseManager;
import dev.allabex.chattracker.data.MessageType;
import dev.allabex.chattracker.util.ChatExporter;
import dev.allabex.chattracker.util.FormattingCodeParser;

import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;

public class ChatSearchScreen extends class_437 {

    /**
     * Pixel height of one list row; the click, hover and page-size code all divide pointer
     * distances by it to get row indexes.
     */
    private static final int ROW_HEIGHT = 10;
    private static final int MARGIN = 16;
    /**
     * The list starts this far down; both widget rows sit above it, at y 10 and y 32.
     */
    private static final int HEADER_HEIGHT = 54;
    private static final int BOTTOM_BAR_HEIGHT = 28;
    private static final int SCROLLBAR_WIDTH = 6;
    /**
     * Wider than the drawn bar so the thumb is easier to grab; row clicks and hover also stop
     * short of this strip.
     */
    private static final int SCROLLBAR_HIT_WIDTH = 14;
    private static final int BTN_HEIGHT = 20;
    private static final int ARROW_SIZE = 16;
    private static final int BOTTOM_BTN_W = 52;
    private static final int EXPORT_BTN_W = 30;

    /**
     * Rows fetched per query: doSearch loads the first batch and loadMoreIfNeeded appends the
     * later ones.
     */
    private static final int LOAD_BATCH = 3000;
    /**
     * How many loaded rows must still lie below the visible window before another batch is
     * fetched.
     */
    private static final int LOAD_THRESHOLD = 100;

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss")
        .withZone(ZoneId.systemDefault());

    /**
     * A null entry means no type filter. The order must match TYPE_LABEL_KEYS, because render
     * looks up the label with the same typeIndex.
     */
    private static final MessageType[] TYPE_OPTIONS = {
        null, MessageType.PLAYER, MessageType.WHISPER, MessageType.SYSTEM
    };
    private static final String[] TYPE_LABEL_KEYS = {
        "chattracker.screen.all_types",
        "chattracker.screen.type_player",
        "chattracker.screen.type_whisper",
        "chattracker.screen.type_system"
    };

    private class_342 searchField;
    /**
     * The status text is drawn until statusExpiry, a millisecond time; render then sets it back to
     * null.
     */
    private String statusMessage = null;
    private int statusColor = 0x55FF55;
    private long statusExpiry = 0;

    /**
     * Loaded rows only, which may be fewer than totalResults; it grows by LOAD_BATCH as the user
     * scrolls down.
     */
    private List<ChatMessage> results = new ArrayList<>();
    /**
     * Index 0 of servers and dates holds "" as the "all" choice; any code reading a filter turns
     * index 0 into a null filter.
     */
    private List<String> servers = new ArrayList<>();
    private List<String> dates = new ArrayList<>();
    private int serverIndex = 0;
    private int dateIndex = 0;
    private int typeIndex = 0;
    /**
     * Index in results of the top visible row.
     */
    private int scrollOffset = 0;
    /**
     * Full match count from countResults; loadMoreIfNeeded stops fetching once results reaches it.
     */
    private int totalResults = 0;
    private String searchedKeyword = "";

    /**
     * Saved so render can draw the magnifier over the label-less search button.
     */
    private int searchBtnX;
    private int searchBtnY;

    /**
     * Set by a press on the scrollbar strip and cleared on release; drag events scroll only while
     * it is set.
     */
    private boolean draggingScrollbar = false;

    public ChatSearchScreen() {
        super(class_2561.method_43471("chattracker.screen.title"));
    }

    /**
     * Rows that fit between header and bottom bar. For example, a height of 300 gives 300 - 54 -
     * 28 = 218 pixels, or 21 rows; the floor of 1 keeps a very short window showing one row.
     */
    private int getVisibleRowCount() {
        int availableHeight = this.field_22790 - HEADER_HEIGHT - BOTTOM_BAR_HEIGHT;
        return Math.max(1, availableHeight / ROW_HEIGHT);
    }

    @Override
    protected void method_25426() {
        // The "" entry is inserted before the database values so that index 0 always means all
        // servers.
        servers = new ArrayList<>();
        servers.add(0, "");
        servers.addAll(DatabaseManager.getDistinctServers());

        dates = new ArrayList<>();
        dates.add(0, "");
        dates.addAll(DatabaseManager.getDistinctDates());

        int contentLeft = MARGIN;
        int contentRight = this.field_22789 - MARGIN;
        int contentWidth = contentRight - contentLeft;

        int row1Y = 10;
        int row1BtnY = row1Y - 2;
        int searchIconW = 20;
        // Icon button plus two export buttons, each followed by a 4-pixel gap; the search field
        // takes the rest. At width 400: contentWidth 368, buttons 92, field 276.
        int row1BtnsTotal = searchIconW + 4 + EXPORT_BTN_W + 4 + EXPORT_BTN_W + 4;
        int searchFieldW = contentWidth - row1BtnsTotal;

        searchField = new class_342(this.field_22793, contentLeft, row1Y, searchFieldW, 16,
                class_2561.method_43471("chattracker.screen.search"));
        searchField.method_1880(256);
        // The change listener does nothing, so typing alone never searches; only the icon button
        // or the key handled in method_25404 runs doSearch.
        searchField.method_1863(text -> {});
        this.method_37063(searchField);

        int btnX = contentLeft + searchFieldW + 4;

        // The search button has no label; its magnifier icon is drawn in render
        searchBtnX = btnX;
        searchBtnY = row1BtnY;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(""),
                button -> doSearch())
            .method_46434(searchBtnX, row1BtnY, searchIconW, BTN_HEIGHT)
            .method_46431());
        btnX += searchIconW + 4;

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("chattracker.screen.export_txt"),
                button -> doExport(ChatExporter.ExportFormat.TXT))
            .method_46434(btnX, row1BtnY, EXPORT_BTN_W, BTN_HEIGHT).method_46431());
        btnX += EXPORT_BTN_W + 4;

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("chattracker.screen.export_csv"),
                button -> doExport(ChatExporter.ExportFormat.CSV))
            .method_46434(btnX, row1BtnY, EXPORT_BTN_W, BTN_HEIGHT).method_46431());

        int row2Y = 32;
        int gap = 6;
        // Three equal filter columns split by two gaps, each with a < at its left edge and a > at
        // its right. At contentWidth 368: (368 - 12) / 3 = 118.
        int filterW = (contentWidth - gap * 2) / 3;

        int srvX = contentLeft;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("<"),
                button -> {
                    // Adding the size before the modulo keeps the index non-negative: with 4
                    // entries, stepping back from 0 gives (0 - 1 + 4) % 4 = 3. The offset is reset
                    // so the new results show from the top.
                    serverIndex = (serverIndex - 1 + servers.size()) % servers.size();
                    scrollOffset = 0;
                    doSearch();
                })
            .method_46434(srvX, row2Y, ARROW_SIZE, ARROW_SIZE).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(">"),
                button -> {
                    serverIndex = (serverIndex + 1) % servers.size();
                    scrollOffset = 0;
                    doSearch();
                })
            .method_46434(srvX + filterW - ARROW_SIZE, row2Y, ARROW_SIZE, ARROW_SIZE).method_46431());

        int dateX = srvX + filterW + gap;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("<"),
                button -> {
                    dateIndex = (dateIndex - 1 + dates.size()) % dates.size();
                    scrollOffset = 0;
                    doSearch();
                })
            .method_46434(dateX, row2Y, ARROW_SIZE, ARROW_SIZE).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(">"),
                button -> {
                    dateIndex = (dateIndex + 1) % dates.size();
                    scrollOffset = 0;
                    doSearch();
                })
            .method_46434(dateX + filterW - ARROW_SIZE, row2Y, ARROW_SIZE, ARROW_SIZE).method_46431());

        int typeX = dateX + filterW + gap;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("<"),
                button -> {
                    typeIndex = (typeIndex - 1 + TYPE_OPTIONS.length) % TYPE_OPTIONS.length;
                    scrollOffset = 0;
                    doSearch();
                })
            .method_46434(typeX, row2Y, ARROW_SIZE, ARROW_SIZE).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(">"),
                button -> {
                    typeIndex = (typeIndex + 1) % TYPE_OPTIONS.length;
                    scrollOffset = 0;
                    doSearch();
                })
            .method_46434(typeX + filterW - ARROW_SIZE, row2Y, ARROW_SIZE, ARROW_SIZE).method_46431());

        int bottomY = this.field_22790 - 24;
        int bottomGap = 4;

        // Stats is aligned to the right edge; reload sits one button width and a 4-pixel gap to
        // its left.
        int statsX = contentRight - BOTTOM_BTN_W;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("chattracker.screen.stats_button"),
                button -> class_310.method_1551().method_1507(new ChatStatsScreen(this)))
            .method_46434(statsX, bottomY, BOTTOM_BTN_W, BTN_HEIGHT).method_46431());

        int reloadX = statsX - bottomGap - BOTTOM_BTN_W;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("chattracker.screen.reload_button"),
                button -> {
                    // Reload resets every filter and the search text, then refetches both lists
                    // before doSearch, so the zeroed indexes point at the new "all" entries.
                    scrollOffset = 0;
                    serverIndex = 0;
                    dateIndex = 0;
                    typeIndex = 0;
                    if (searchField != null) searchField.method_1852("");
                    servers = new ArrayList<>();
                    servers.add(0, "");
                    servers.addAll(DatabaseManager.getDistinctServers());
                    dates = new ArrayList<>();
                    dates.add(0, "");
                    dates.addAll(DatabaseManager.getDistinctDates());
                    doSearch();
                    showStatus(class_2561.method_43471("chattracker.screen.reloaded").getString(), 0x55FF55);
                })
            .method_46434(reloadX, bottomY, BOTTOM_BTN_W, BTN_HEIGHT).method_46431());

        // Fills the list with unfiltered results as soon as the widgets exist.
        doSearch();
    }

    private MessageType getCurrentType() {
        return TYPE_OPTIONS[typeIndex];
    }
    /**
     * Uses the live field text, not searchedKeyword, so an export follows what is typed even if no
     * search has run. A null path shows export_empty; otherwise the file name is shown and its
     * parent folder is passed to method_672.
     */
    private void doExport(ChatExporter.ExportFormat format) {
        String keyword = searchField != null ? searchField.method_1882() : "";
        String server = serverIndex > 0 && serverIndex < servers.size() ? servers.get(serverIndex) : null;
        String date = dateIndex > 0 && dateIndex < dates.size() ? dates.get(dateIndex) : null;

        Path result = ChatExporter.export(format, keyword, server, date, getCurrentType());
        if (result != null) {
            showStatus(class_2561.method_43469("chattracker.screen.export_success",
                    result.getFileName().toString()).getString(), 0x55FF55);
            class_156.method_668().method_672(result.getParent().toFile());
        } else {
            showStatus(class_2561.method_43471("chattracker.screen.export_empty").getString(), 0xFF5555);
        }
    }

    /**
     * Count and first batch use the same filters. The list is replaced, not appended to, and the
     * offset is only clamped, so callers that want the top set scrollOffset to 0 first.
     */
    private void doSearch() {
        String keyword = searchField != null ? searchField.method_1882() : "";
        searchedKeyword = keyword;
        String server = serverIndex > 0 && serverIndex < servers.size() ? servers.get(serverIndex) : null;
        String date = dateIndex > 0 && dateIndex < dates.size() ? dates.get(dateIndex) : null;
        totalResults = DatabaseManager.countResults(keyword, server, date, getCurrentType());
        results = DatabaseManager.search(keyword, server, date, getCurrentType(), LOAD_BATCH, 0);
        clampScrollOffset();
    }

    /**
     * Fetches only when rows remain unloaded and no more than LOAD_THRESHOLD of them lie below the
     * window. With 3000 loaded and 21 visible, it fetches once scrollOffset + 21 + 100 reaches
     * 3000, at offset 2879, asking from offset 3000.
     */
    private void loadMoreIfNeeded() {
        if (results.size() >= totalResults) return;
        if (scrollOffset + getVisibleRowCount() + LOAD_THRESHOLD < results.size()) return;

        String server = serverIndex > 0 && serverIndex < servers.size() ? servers.get(serverIndex) : null;
        String date = dateIndex > 0 && dateIndex < dates.size() ? dates.get(dateIndex) : null;

        // The keyword is the one doSearch last ran, not text typed since without Enter; every
        // filter change calls doSearch first, which replaces the list, so the appended rows match
        // the current search.
        List<ChatMessage> more = DatabaseManager.search(searchedKeyword, server, date, getCurrentType(), LOAD_BATCH, results.size());
        // An empty batch leaves the list as it is, so a later scroll queries again while results
        // is still below totalResults.
        if (!more.isEmpty()) {
            results.addAll(more);
        }
    }

    /**
     * Holds the offset in 0 to size minus visible rows; a list shorter than the window always
     * gives 0.
     */
    private void clampScrollOffset() {
        int maxOffset = Math.max(0, results.size() - getVisibleRowCount());
        if (scrollOffset > maxOffset) scrollOffset = maxOffset;
        if (scrollOffset < 0) scrollOffset = 0;
    }

    /**
     * Each call replaces any shown message and restarts its four-second timer.
     */
    private void showStatus(String msg, int color) {
        this.statusMessage = msg;
        this.statusColor = color;
        this.statusExpiry = System.currentTimeMillis() + 4000;
    }

    /**
     * The first check closes the screen even while the field has focus. While focused, 257
     * searches from the top and other keys go to the field. Otherwise 264 and 265 move one row,
     * 266 and 267 one page, and 268 and 269 jump to the first or last loaded page; only the
     * downward moves call loadMoreIfNeeded.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { this.method_25419(); return true; }
        
        if (searchField != null && searchField.method_25370()) {
            if (keyCode == 257) { scrollOffset = 0; doSearch(); return true; }
            return searchField.method_25404(keyCode, scanCode, modifiers);
        }

        if (keyCode == 264) {
            // Clamped to the last loaded page before asking for more, so the offset never passes
            // the loaded rows.
            scrollOffset = Math.min(scrollOffset + 1, Math.max(0, results.size() - getVisibleRowCount()));
            loadMoreIfNeeded();
            return true;
        }
        if (keyCode == 265) { scrollOffset = Math.max(0, scrollOffset - 1); return true; }
        if (keyCode == 266) { scrollOffset = Math.max(0, scrollOffset - getVisibleRowCount()); return true; }
        if (keyCode == 267) {
            scrollOffset = Math.min(scrollOffset + getVisibleRowCount(), Math.max(0, results.size() - getVisibleRowCount()));
            loadMoreIfNeeded();
            return true;
        }
        if (keyCode == 268) { scrollOffset = 0; return true; }
        if (keyCode == 269) {
            scrollOffset = Math.max(0, results.size() - getVisibleRowCount());
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Scrolls only over the list area; elsewhere the event goes to the superclass. Each unit of
     * amount moves three rows, and a positive amount moves up: amount 1 gives -3.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        if (mouseY < HEADER_HEIGHT || mouseY >= this.field_22790 - BOTTOM_BAR_HEIGHT) {
            return super.method_25401(mouseX, mouseY, amount);
        }
        scrollOffset += (int) (-amount * 3);
        clampScrollOffset();
        loadMoreIfNeeded();
        return true;
    }

    /**
     * The hit strip runs 14 pixels left of the content edge and covers the 6-pixel bar drawn
     * there.
     */
    private boolean isInScrollbarArea(double mouseX, double mouseY) {
        int contentRight = this.field_22789 - MARGIN;
        int hitLeft = contentRight - SCROLLBAR_HIT_WIDTH;
        return mouseX >= hitLeft && mouseX <= contentRight
                && mouseY >= HEADER_HEIGHT && mouseY < this.field_22790 - BOTTOM_BAR_HEIGHT;
    }

    private void scrollToY(double mouseY) {
        int visibleRows = getVisibleRowCount();
        int maxOffset = Math.max(1, results.size() - visibleRows);
        int scrollAreaTop = HEADER_HEIGHT;
        int scrollAreaHeight = this.field_22790 - HEADER_HEIGHT - BOTTOM_BAR_HEIGHT;
        // Maps the pointer height over the list area to a 0 to 1 share of the scroll range. For
        // example, on a 300-pixel area the pointer at 150 pixels below the top gives 0.5, so 1000
        // rows with 40 visible give offset 480.
        float ratio = (float) (mouseY - scrollAreaTop) / scrollAreaHeight;
        // Clamping makes a drag above or below the list pin to the top or the bottom;
        // clampScrollOffset then trims any offset the floor of 1 on maxOffset might allow.
        ratio = Math.max(0, Math.min(1, ratio));
        scrollOffset = Math.round(ratio * maxOffset);
        clampScrollOffset();
        loadMoreIfNeeded();
    }

    /**
     * A press on the scrollbar only counts when the list overflows the window; it starts a drag
     * and jumps straight to the pointer position.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && results.size() > getVisibleRowCount() && isInScrollbarArea(mouseX, mouseY)) {
            draggingScrollbar = true;
            scrollToY(mouseY);
            return true;
        }

        // Clicking a row copies its plain message text to the clipboard
        if (button == 0 && mouseY >= HEADER_HEIGHT && mouseY < this.field_22790 - BOTTOM_BAR_HEIGHT
                && mouseX >= MARGIN && mouseX < this.field_22789 - MARGIN - SCROLLBAR_HIT_WIDTH) {
            // For example, a pointer 79 pixels down with offset 10 gives 10 + (79 - 54) / 10 = row
            // 12. The copied text is message(), not the raw form.
            int clickedIndex = scrollOffset + (int) ((mouseY - HEADER_HEIGHT) / ROW_HEIGHT);
            if (clickedIndex >= 0 && clickedIndex < this.results.size()) {
                ChatMessage msg = this.results.get(clickedIndex);
                class_310.method_1551().field_1774.method_1455(msg.message());
                showStatus(class_2561.method_43471("chattracker.screen.copied").getString(), 0x55FF55);
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Only the flag and the button are checked, so the drag keeps scrolling when the pointer
     * leaves the strip.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (draggingScrollbar && button == 0) {
            scrollToY(mouseY);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (draggingScrollbar && button == 0) {
            draggingScrollbar = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The background is drawn first and the widgets next, so the labels, rows and scrollbar
        // below are painted on top of them.
        this.method_25420(context);

        super.method_25394(context, mouseX, mouseY, delta);

        int contentLeft = MARGIN;
        int contentRight = this.field_22789 - MARGIN;
        int contentWidth = contentRight - contentLeft;
        int centerX = this.field_22789 / 2;
        int gap = 6;
        int filterW = (contentWidth - gap * 2) / 3;

        // Offsets of 10 centre the icon on the 20-by-20 search button.
        drawSearchIcon(context, searchBtnX + 10, searchBtnY + 10);

        int labelY = 35;

        String serverLabel = serverIndex > 0 && serverIndex < servers.size()
                ? servers.get(serverIndex)
                : class_2561.method_43471("chattracker.screen.all_servers").getString();
        // Server names over 16 characters are cut to 14 plus "..", which keeps the label at 16;
        // date and type labels are not shortened.
        if (serverLabel.length() > 16) serverLabel = serverLabel.substring(0, 14) + "..";
        context.method_25300(this.field_22793, serverLabel,
                contentLeft + filterW / 2, labelY, 0xAAAAAA);

        String dateLabel = dateIndex > 0 && dateIndex < dates.size()
                ? dates.get(dateIndex)
                : class_2561.method_43471("chattracker.screen.all_dates").getString();
        int dateCenterX = contentLeft + filterW + gap + filterW / 2;
        context.method_25300(this.field_22793, dateLabel, dateCenterX, labelY, 0xAAAAAA);

        String typeLabel = class_2561.method_43471(TYPE_LABEL_KEYS[typeIndex]).getString();
        int typeCenterX = contentLeft + (filterW + gap) * 2 + filterW / 2;
        context.method_25300(this.field_22793, typeLabel, typeCenterX, labelY, 0xAAAAAA);

        int visibleRows = getVisibleRowCount();
        int y = HEADER_HEIGHT;
        int scrollbarTotalW = SCROLLBAR_WIDTH + 4;

        // method_44379 gets the list rectangle, ending scrollbarTotalW short of the right edge;
        // method_44380 closes it after the rows.
        context.method_44379(contentLeft, HEADER_HEIGHT, contentRight - scrollbarTotalW, this.field_22790 - BOTTOM_BAR_HEIGHT);

        int hoveredIndex = -1;
        // Same row formula as the click handler, so the highlighted row is the one a click would
        // copy; an index past the loaded rows matches no row.
        if (mouseY >= HEADER_HEIGHT && mouseY < this.field_22790 - BOTTOM_BAR_HEIGHT
                && mouseX >= contentLeft && mouseX < contentRight - SCROLLBAR_HIT_WIDTH) {
            hoveredIndex = scrollOffset + (mouseY - HEADER_HEIGHT) / ROW_HEIGHT;
        }

        for (int i = scrollOffset; i < results.size() && i < scrollOffset + visibleRows; i++) {
            ChatMessage msg = results.get(i);

            if (i == hoveredIndex) {
                context.method_25294(contentLeft, y,
                        contentRight - SCROLLBAR_WIDTH - 2, y + ROW_HEIGHT, 0x30FFFFFF);
            }

            String time = TIME_FORMAT.format(Instant.ofEpochSecond(msg.timestamp()));
            class_5250 fullLine = class_2561.method_43470("[" + time + "] ").method_27692(class_124.field_1080);

            // Only whispers and system messages get a tag; player and other types show just the
            // time and the text.
            switch (msg.messageType()) {
                case WHISPER -> fullLine.method_10852(class_2561.method_43470("[W] ").method_27692(class_124.field_1065));
                case SYSTEM  -> fullLine.method_10852(class_2561.method_43470("[S] ").method_27692(class_124.field_1080));
                default -> {}
            }

            fullLine.method_10852(parseRawMessage(msg));

            context.method_27535(this.field_22793, fullLine, contentLeft, y, 0xFFFFFF);
            y += ROW_HEIGHT;
        }

        context.method_44380();

        if (results.size() > visibleRows) {
            int scrollAreaTop = HEADER_HEIGHT;
            int scrollAreaHeight = this.field_22790 - HEADER_HEIGHT - BOTTOM_BAR_HEIGHT;
            int scrollbarX = contentRight - SCROLLBAR_WIDTH;

            context.method_25294(scrollbarX, scrollAreaTop,
                    scrollbarX + SCROLLBAR_WIDTH, scrollAreaTop + scrollAreaHeight, 0x40FFFFFF);

            // The floor of 1 keeps the division below from hitting zero. Sizes come from loaded
            // rows, not totalResults. For example, 21 of 3000 rows on 218 pixels gives 1.5, raised
            // to 12; offset 1490 of 2979 puts the thumb 103 pixels down, at y 157.
            int maxOffset = Math.max(1, results.size() - visibleRows);
            int thumbHeight = Math.max(12, (int) ((float) visibleRows / results.size() * scrollAreaHeight));
            int thumbY = scrollAreaTop + (int) ((float) scrollOffset / maxOffset * (scrollAreaHeight - thumbHeight));

            boolean hovered = isInScrollbarArea(mouseX, mouseY);
            // Brightest while dragging, a little dimmer when hovered, dimmest otherwise.
            int thumbColor = draggingScrollbar ? 0xFFFFFFFF : hovered ? 0xDDFFFFFF : 0xAAFFFFFF;

            context.method_25294(scrollbarX, thumbY,
                    scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
        }

        // Shows the full match count, not the number of rows loaded so far.
        String info = totalResults + " " + class_2561.method_43471("chattracker.screen.messages_count").getString();
        context.method_25300(this.field_22793, info, centerX, this.field_22790 - BOTTOM_BAR_HEIGHT + 9, 0xFFFFFF);

        if (statusMessage != null && System.currentTimeMillis() < statusExpiry) {
            context.method_25300(this.field_22793, statusMessage, centerX, this.field_22790 - BOTTOM_BAR_HEIGHT - 4, statusColor);
        } else {
            statusMessage = null;
        }
    }

    /**
     * Draws a ring from one-pixel fills around cx, cy, then three overlapping 2-by-2 squares
     * stepping down and to the right as the handle.
     */
    private void drawSearchIcon(class_332 context, int cx, int cy) {
        int color = 0xFFFFFFFF;
        context.method_25294(cx - 1, cy - 4, cx + 2, cy - 3, color);
        context.method_25294(cx - 3, cy - 2, cx - 2, cy - 1, color);
        context.method_25294(cx + 3, cy - 2, cx + 4, cy - 1, color);
        context.method_25294(cx - 4, cy - 1, cx - 3, cy + 2, color);
        context.method_25294(cx + 4, cy - 1, cx + 5, cy + 2, color);
        context.method_25294(cx - 3, cy + 2, cx - 2, cy + 3, color);
        context.method_25294(cx + 3, cy + 2, cx + 4, cy + 3, color);
        context.method_25294(cx - 1, cy + 3, cx + 2, cy + 4, color);
        context.method_25294(cx + 3, cy + 3, cx + 5, cy + 5, color);
        context.method_25294(cx + 4, cy + 4, cx + 6, cy + 6, color);
        context.method_25294(cx + 5, cy + 5, cx + 7, cy + 7, color);
    }

    /**
     * Tried in order: a raw value that starts like JSON text is parsed by method_10877; raw with
     * formatting codes; message with formatting codes; then plain message text.
     */
    private class_2561 parseRawMessage(ChatMessage msg) {
        String raw = msg.rawMessage();

        if (raw != null && !raw.isEmpty() && 
            (raw.startsWith("{") || raw.startsWith("[") || raw.startsWith("\""))) {
            
            try {
                class_2561 parsed = class_2561.class_2562.method_10877(raw);
                if (parsed != null) {
                    String plainText = parsed.getString();
                    
                    // When the parsed text still holds formatting codes, it is parsed again from
                    // its plain string, so the codes become styling but the parsed styling is not
                    // kept.
                    if (!FormattingCodeParser.containsFormattingCodes(plainText)) {
                        return parsed; 
                    }
                    return FormattingCodeParser.parse(plainText);
                }
            } catch (Exception e) {
                // Not valid JSON text; fall back to the plain forms below
            }
        }

        if (FormattingCodeParser.containsFormattingCodes(raw)) {
            return FormattingCodeParser.parse(raw);
        }

        String text = msg.message();
        if (FormattingCodeParser.containsFormattingCodes(text)) {
            return FormattingCodeParser.parse(text);
        }

        // A null message becomes empty text, so a row always has something to append.
        return class_2561.method_43470(text != null ? text : "");
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
