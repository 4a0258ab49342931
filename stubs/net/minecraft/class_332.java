// Stand-in for Minecraft's DrawContext (class_332): not a renderer. It keeps each text drawn inside
// the scissor with its position, so a run can print the screen.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** A text as drawn: legacy formatting codes applied, so only the characters are kept. */
    public record Drawn(int x, int y, String text) {}

    private final List<Drawn> drawn = new ArrayList<>();
    private int[] scissor;

    public List<Drawn> drawn() {
        return drawn;
    }

    /** drawCenteredTextWithShadow */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }

    /** drawTextWithShadow(String) */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        String shown = text.replaceAll("\u00a7.", "");
        // Whole texts are kept or dropped, never clipped, and the left edge is not tested.
        boolean visible = scissor == null
                || (x < scissor[2] && y + 9 > scissor[1] && y < scissor[3]);
        if (visible && !shown.isEmpty()) drawn.add(new Drawn(x, y, shown));
        return x + textRenderer.method_1727(shown);
    }

    /** drawTextWithShadow(Text) */
    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_25303(textRenderer, text.getString(), x, y, color);
    }

    /** fill: nothing to draw without a renderer */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /** enableScissor */
    public void method_44379(int x1, int y1, int x2, int y2) {
        scissor = new int[] {x1, y1, x2, y2};
    }

    /** disableScissor */
    public void method_44380() {
        scissor = null;
    }
}
