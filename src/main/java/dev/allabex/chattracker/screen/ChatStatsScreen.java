/*
 * Builds a tabbed statistics screen from counts fetched through DatabaseManager, showing them as
 * text lists or horizontal bar charts. The set-up method loads the counts once and adds four tab
 * buttons and a back button; each tab button sets currentTab and resets scrollOffset to the top.
 * Each render call recomputes contentHeight for the current tab, clamps scrollOffset, draws the
 * tab shifted up by that offset, then draws a scrollbar when the content is taller than the
 * visible area. The wheel, press, drag and release handlers share scrollOffset, contentHeight and
 * draggingScrollbar, and a drag starts only from a press in the scrollbar hit zone. The back
 * button and ESC both return to the parent screen.
 */
package dev.allabex.chattracker.screen;

import dev.allabex.chattracker.data.DatabaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Screen showing chat statistics (message counts by server, sender, date, type).
 * Displays bar charts using colored rectangles.
 */
public class ChatStatsScreen extends class_437 {

    private static final int SECTION_TITLE_COLOR = 0x55FFFF;
    private static final int BAR_COLOR = 0x55FF55;
    private static final int BAR_BG_COLOR = 0x333333;
    private static final int LABEL_COLOR = 0xFFFFFF;
    private static final int VALUE_COLOR = 0xAAAAAA;
    /**
     * Every text row advances y by this amount, and the height calculators count rows in the same
     * units, so the calc methods and render methods must stay in step.
     */
    private static final int ROW_HEIGHT = 11;
    private static final int BAR_MAX_WIDTH = 100;
    private static final int MARGIN = 16;
    private static final int HEADER_HEIGHT = 34;
    private static final int BOTTOM_MARGIN = 6;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLLBAR_HIT_WIDTH = 14; // wider hit area than the drawn scrollbar
    private static final int BTN_HEIGHT = 20;

    /**
     * Screen shown again by the back button and by ESC.
     */
    private final class_437 parent;

    // Data
    private int totalMessages;
    /**
     * Lists built from the returned maps' entry sets in their iteration order; the overview shows
     * the leading entries of each list in that order.
     */
    private List<Map.Entry<String, Integer>> serverStats;
    private List<Map.Entry<String, Integer>> senderStats;
    private List<Map.Entry<String, Integer>> dateStats;
    private List<Map.Entry<String, Integer>> typeStats;

    // View state
    private enum Tab { OVERVIEW, SERVERS, SENDERS, DATES }
    private Tab currentTab = Tab.OVERVIEW;
    /**
     * Pixels the content is shifted up; kept within 0 and contentHeight minus the visible height
     * by clampScrollOffset.
     */
    private int scrollOffset = 0;
    /**
     * Cached height of the current tab's content; it goes stale when the tab changes until
     * recalcContentHeight runs again.
     */
    private int contentHeight = 0;
    /**
     * Set on a left press in the scrollbar zone and cleared on a left release, so drags keep
     * scrolling even after the mouse leaves the zone.
     */
    private boolean draggingScrollbar = false;

    public ChatStatsScreen(class_437 parent) {
        super(class_2561.method_43471("chattracker.stats.title"));
        this.parent = parent;
    }

    /**
     * Space between the header and the bottom margin; for a screen height of 240 this is 240 - 34
     * - 6 = 200.
     */
    private int getVisibleHeight() {
        return this.field_22790 - HEADER_HEIGHT - BOTTOM_MARGIN;
    }

    @Override
    protected void method_25426() {
        // Data is read only here, so the numbers shown stay fixed until this set-up method runs
        // again.
        this.totalMessages = DatabaseManager.getTotalMessageCount();
        this.serverStats = new ArrayList<>(DatabaseManager.getStatsByServer().entrySet());
        this.senderStats = new ArrayList<>(DatabaseManager.getStatsBySender(50).entrySet());
        this.dateStats = new ArrayList<>(DatabaseManager.getStatsByDate(30).entrySet());
        this.typeStats = new ArrayList<>(DatabaseManager.getStatsByType().entrySet());

        // Tab buttons sit 4 pixels apart, so with width 50 they start at x = 16, 70, 124 and 178.
        int btnY = 8;
        int btnW = 50;
        int startX = MARGIN;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("chattracker.stats.tab_overview"),
                btn -> { currentTab = Tab.OVERVIEW; scrollOffset = 0; })
            .method_46434(startX, btnY, btnW, BTN_HEIGHT).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("chattracker.stats.tab_servers"),
                btn -> { currentTab = Tab.SERVERS; scrollOffset = 0; })
            .method_46434(startX + btnW + 4, btnY, btnW, BTN_HEIGHT).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("chattracker.stats.tab_senders"),
                btn -> { currentTab = Tab.SENDERS; scrollOffset = 0; })
            .method_46434(startX + (btnW + 4) * 2, btnY, btnW, BTN_HEIGHT).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("chattracker.stats.tab_dates"),
                btn -> { currentTab = Tab.DATES; scrollOffset = 0; })
            .method_46434(startX + (btnW + 4) * 3, btnY, btnW, BTN_HEIGHT).method_46431());

        // Back button (top right)
        this.method_37063(class_4185.method_46430(class_2561.method_43471("chattracker.stats.back"),
                btn -> class_310.method_1551().method_1507(parent))
            .method_46434(this.field_22789 - MARGIN - 40, btnY, 40, BTN_HEIGHT).method_46431());

        // Gives the scroll handlers a valid height before the first render.
        recalcContentHeight();
    }

    private void recalcContentHeight() {
        // Only OVERVIEW has its own layout; the other three tabs share the bar chart layout.
        contentHeight = switch (currentTab) {
            case OVERVIEW -> calcOverviewHeight();
            case SERVERS -> calcBarChartHeight(serverStats);
            case SENDERS -> calcBarChartHeight(senderStats);
            case DATES -> calcBarChartHeight(dateStats);
        };
    }

    /**
     * Mirrors the y steps of renderOverview; e.g. 3 types, 10 servers, 2 senders and 30 dates give
     * 15 + 11 + 33 + 4 + 11 + 55 + 4 + 11 + 22 + 4 + 11 + 77 = 258.
     */
    private int calcOverviewHeight() {
        int h = 0;
        h += ROW_HEIGHT + 4; // total
        h += ROW_HEIGHT; // type title
        h += typeStats.size() * ROW_HEIGHT;
        h += 4;
        h += ROW_HEIGHT; // top servers
        h += Math.min(5, serverStats.size()) * ROW_HEIGHT;
        h += 4;
        h += ROW_HEIGHT; // top senders
        h += Math.min(5, senderStats.size()) * ROW_HEIGHT;
        h += 4;
        h += ROW_HEIGHT; // recent dates
        h += Math.min(7, dateStats.size()) * ROW_HEIGHT;
        return h;
    }

    /**
     * A title row plus one row per entry, or one "no data" row when empty: 0 entries give 24, 30
     * entries give 13 + 330 = 343.
     */
    private int calcBarChartHeight(List<Map.Entry<String, Integer>> data) {
        int h = ROW_HEIGHT + 2; // title
        if (data.isEmpty()) h += ROW_HEIGHT;
        else h += data.size() * ROW_HEIGHT;
        return h;
    }

    /**
     * The upper bound is applied first, so when the content fits, maxScroll is 0 and the offset
     * ends at 0.
     */
    private void clampScrollOffset() {
        int maxScroll = Math.max(0, contentHeight - getVisibleHeight());
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        if (scrollOffset < 0) scrollOffset = 0;
    }

    /**
     * Uses the cached contentHeight, so its answer matches the most recent recalcContentHeight
     * call.
     */
    private boolean needsScrollbar() {
        return contentHeight > getVisibleHeight();
    }

    /** Check if the mouse is in the scrollbar hit zone (right edge of the content area). */
    private boolean isInScrollbarArea(double mouseX, double mouseY) {
        // For a width of 320 the hit zone runs from x 290 to 304, while the drawn bar covers only
        // 298 to 304.
        int contentRight = this.field_22789 - MARGIN;
        int hitLeft = contentRight - SCROLLBAR_HIT_WIDTH;
        return mouseX >= hitLeft && mouseX <= contentRight
            && mouseY >= HEADER_HEIGHT && mouseY < this.field_22790 - BOTTOM_MARGIN;
    }

    private void scrollToY(double mouseY) {
        // At least 1 so the ratio maps to a real range; if content fits, clampScrollOffset brings
        // the result back to 0.
        int maxScroll = Math.max(1, contentHeight - getVisibleHeight());
        int scrollAreaTop = HEADER_HEIGHT;
        int scrollAreaHeight = getVisibleHeight();
        // Maps the mouse position within the track to an offset: with visible height 200 and
        // maxScroll 143, mouseY 134 gives ratio 0.5 and offset round(71.5) = 72.
        float ratio = (float)(mouseY - scrollAreaTop) / scrollAreaHeight;
        ratio = Math.max(0f, Math.min(1f, ratio));
        scrollOffset = Math.round(ratio * maxScroll);
        clampScrollOffset();
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        // Wheel events over the tab buttons are left to the inherited handling and do not scroll.
        if (mouseY < HEADER_HEIGHT) {
            return super.method_25401(mouseX, mouseY, amount);
        }
        // The tab may have changed since the last render, so the height is refreshed before
        // clamping.
        recalcContentHeight();
        // The product is cast, so a fractional wheel delta such as 0.5 still moves 16 pixels; a
        // delta of 1 moves 3 rows, which is 33 pixels.
        scrollOffset -= (int) (amount * 3 * ROW_HEIGHT);
        clampScrollOffset();
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only a left press counts, and only while the content overflows and the mouse is inside
        // the widened hit zone.
        if (button == 0 && needsScrollbar() && isInScrollbarArea(mouseX, mouseY)) {
            draggingScrollbar = true;
            scrollToY(mouseY);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // While dragging, the thumb follows mouseY directly instead of using the drag deltas.
        if (draggingScrollbar && button == 0) {
            scrollToY(mouseY);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Releases of other buttons, or releases with no drag in progress, fall through to the
        // inherited handling.
        if (draggingScrollbar && button == 0) {
            draggingScrollbar = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // ESC
            class_310.method_1551().method_1507(parent);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background first, then the inherited render (which includes the buttons), so the tab
        // content is drawn over both.
        this.method_25420(context);
        super.method_25394(context, mouseX, mouseY, delta);

        // Recomputed every frame so a tab switch takes effect on the next frame without extra
        // bookkeeping.
        recalcContentHeight();
        clampScrollOffset();

        int contentRight = this.field_22789 - MARGIN;
        int visibleHeight = getVisibleHeight();

        // Called with the corners of the content area and paired with the call after the tab
        // content; content starts at HEADER_HEIGHT - scrollOffset, so scrolled rows extend above
        // that area.
        context.method_44379(MARGIN, HEADER_HEIGHT, contentRight, this.field_22790 - BOTTOM_MARGIN);

        int startY = HEADER_HEIGHT - scrollOffset;
        switch (currentTab) {
            case OVERVIEW -> renderOverview(context, startY);
            case SERVERS -> renderBarChart(context, startY,
                class_2561.method_43471("chattracker.stats.tab_servers").getString(), serverStats);
            case SENDERS -> renderBarChart(context, startY,
                class_2561.method_43471("chattracker.stats.tab_senders").getString(), senderStats);
            case DATES -> renderBarChart(context, startY,
                class_2561.method_43471("chattracker.stats.tab_dates").getString(), dateStats);
        }

        context.method_44380();

        // Draw scrollbar track and thumb
        if (needsScrollbar()) {
            int scrollAreaTop = HEADER_HEIGHT;
            int scrollAreaHeight = visibleHeight;
            int scrollbarX = contentRight - SCROLLBAR_WIDTH;

            // Track spans the full visible height at the right edge of the content area.
            context.method_25294(scrollbarX, scrollAreaTop, scrollbarX + SCROLLBAR_WIDTH, scrollAreaTop + scrollAreaHeight, 0x40FFFFFF);

            int maxScroll = Math.max(1, contentHeight - visibleHeight);
            // Thumb size is proportional to the visible fraction, at least 12: visible 200 over
            // content 343 gives 116.
            int thumbHeight = Math.max(12, (int)((float)visibleHeight / contentHeight * scrollAreaHeight));
            // With offset 72 of maxScroll 143 and 84 pixels of free track, the thumb starts at 34
            // + 42 = 76.
            int thumbY = scrollAreaTop + (int)((float)scrollOffset / maxScroll * (scrollAreaHeight - thumbHeight));

            boolean hovered = isInScrollbarArea(mouseX, mouseY);
            // Brightest while dragging, a middle value while hovered, dimmest otherwise.
            int thumbColor = draggingScrollbar ? 0xFFFFFFFF : (hovered ? 0xDDFFFFFF : 0xAAFFFFFF);
            context.method_25294(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
        }
    }

    /**
     * Each y step here must match calcOverviewHeight, or scrolling stops too early or too late.
     */
    private void renderOverview(class_332 context, int startY) {
        int x = MARGIN;
        int y = startY;

        context.method_25303(field_22793,
            class_2561.method_43471("chattracker.stats.total").getString() + ": " + class_124.field_1060 + totalMessages, x, y, LABEL_COLOR);
        y += ROW_HEIGHT + 4;
        context.method_25303(field_22793,
            class_2561.method_43471("chattracker.stats.by_type").getString(), x, y, SECTION_TITLE_COLOR);
        y += ROW_HEIGHT;
        for (var entry : typeStats) {
            String typeName = getTypeDisplayName(entry.getKey());
            int typeColor = getTypeColor(entry.getKey());
            String line = "  " + typeName + ": " + class_124.field_1068 + entry.getValue();
            context.method_25303(field_22793, line, x, y, typeColor);
            y += ROW_HEIGHT;
        }
        y += 4;
        context.method_25303(field_22793,
            class_2561.method_43471("chattracker.stats.top_servers").getString(), x, y, SECTION_TITLE_COLOR);
        y += ROW_HEIGHT;
        int count = 0;
        for (var entry : serverStats) {
            // The post-increment lets exactly five entries through before breaking.
            if (count++ >= 5) break;
            String line = "  " + entry.getKey() + ": " + class_124.field_1068 + entry.getValue();
            context.method_25303(field_22793, line, x, y, VALUE_COLOR);
            y += ROW_HEIGHT;
        }

        y += 4;
        context.method_25303(field_22793,
            class_2561.method_43471("chattracker.stats.top_senders").getString(), x, y, SECTION_TITLE_COLOR);
        y += ROW_HEIGHT;
        count = 0;
        for (var entry : senderStats) {
            if (count++ >= 5) break;
            String line = "  " + entry.getKey() + ": " + class_124.field_1068 + entry.getValue();
            context.method_25303(field_22793, line, x, y, VALUE_COLOR);
            y += ROW_HEIGHT;
        }

        y += 4;
        context.method_25303(field_22793,
            class_2561.method_43471("chattracker.stats.recent_dates").getString(), x, y, SECTION_TITLE_COLOR);
        y += ROW_HEIGHT;
        count = 0;
        for (var entry : dateStats) {
            // The date section allows seven entries, matching the limit of 7 in
            // calcOverviewHeight.
            if (count++ >= 7) break;
            String line = "  " + entry.getKey() + ": " + class_124.field_1068 + entry.getValue();
            context.method_25303(field_22793, line, x, y, VALUE_COLOR);
            y += ROW_HEIGHT;
        }
    }

    private void renderBarChart(class_332 context, int startY, String title, List<Map.Entry<String, Integer>> data) {
        int x = MARGIN;
        int y = startY;

        // The title shows the full entry count, e.g. "Servers (12)".
        context.method_25303(field_22793, title + " (" + data.size() + ")", x, y, SECTION_TITLE_COLOR);
        y += ROW_HEIGHT + 2;

        if (data.isEmpty()) {
            context.method_25303(field_22793,
                class_2561.method_43471("chattracker.stats.no_data").getString(), x, y, VALUE_COLOR);
            return;
        }

        int maxValue = data.stream().mapToInt(Map.Entry::getValue).max().orElse(1);
        int labelWidth = 120;
        // Bars start after a fixed 120-pixel label column plus a 4-pixel gap.
        int barStartX = x + labelWidth + 4;
        // Cap bar+value area to not go past screen
        int barEndX = Math.min(barStartX + BAR_MAX_WIDTH, this.field_22789 - MARGIN - SCROLLBAR_WIDTH - 60);
        // For a width of 320: barStartX = 140 and barEndX = min(240, 238) = 238, leaving 98 pixels
        // for bars.
        int availBarWidth = barEndX - barStartX;

        for (var entry : data) {
            // Truncate label to fit
            String label = entry.getKey();
            // Drops one character at a time until the text plus ".." fits in the label column,
            // always keeping at least one character.
            if (field_22793.method_1727(label) > labelWidth) {
                while (field_22793.method_1727(label + "..") > labelWidth && label.length() > 1) {
                    label = label.substring(0, label.length() - 1);
                }
                label = label + "..";
            }
            context.method_25303(field_22793, label, x, y, LABEL_COLOR);

            // Scaled against the largest value: 25 of a maximum 50 with 98 pixels available gives
            // a 49-pixel bar.
            int barWidth = maxValue > 0 ? (int)((float)entry.getValue() / maxValue * availBarWidth) : 0;
            // Background bar
            context.method_25294(barStartX, y, barStartX + availBarWidth, y + 8, 0xFF333333);
            // Filled bar
            if (barWidth > 0) {
                context.method_25294(barStartX, y, barStartX + barWidth, y + 8, 0xFF55FF55);
            }
            // Value text after bar
            String valueStr = String.valueOf(entry.getValue());
            // Drawn after barEndX rather than after the filled part, so all values line up in one
            // column.
            context.method_25303(field_22793, valueStr, barEndX + 4, y, VALUE_COLOR);
            
            y += ROW_HEIGHT;
        }
    }

    /**
     * Known type ids get translated names; any other id is shown as it is.
     */
    private String getTypeDisplayName(String typeId) {
        return switch (typeId) {
            case "player" -> class_2561.method_43471("chattracker.screen.type_player").getString();
            case "whisper" -> class_2561.method_43471("chattracker.screen.type_whisper").getString();
            case "system" -> class_2561.method_43471("chattracker.screen.type_system").getString();
            default -> typeId;
        };
    }

    /**
     * Unknown ids use the same white as player messages.
     */
    private int getTypeColor(String typeId) {
        return switch (typeId) {
            case "player" -> 0xFFFFFF;
            case "whisper" -> 0xFFAA00;
            case "system" -> 0xAAAAAA;
            default -> 0xFFFFFF;
        };
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
