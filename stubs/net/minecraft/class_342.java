// Stand-in for Minecraft's TextFieldWidget (class_342): typed characters append, Backspace deletes.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener = text -> {};

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height);
    }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        // Unlike the game, this does not cut existing text that is longer than the new limit.
        this.maxLength = maxLength;
    }

    /** setChangedListener */
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    /** setText */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changedListener.accept(this.text);
    }

    /** getText */
    public String method_1882() {
        return text;
    }

    /** keyPressed: Backspace (259) deletes the last character */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return keyPressed(keyCode);
    }

    @Override
    boolean keyPressed(int keyCode) {
        if (keyCode != 259) return false;
        if (!text.isEmpty()) method_1852(text.substring(0, text.length() - 1));
        return true;
    }

    @Override
    boolean charTyped(char chr) {
        // Appends every character at the end, while the game writes at the cursor and skips
        // characters it rejects.
        method_1852(text + chr);
        return true;
    }

    @Override
    boolean mouseClicked(double mouseX, double mouseY, int button) {
        return isMouseOver(mouseX, mouseY);
    }

    @Override
    void render(class_332 context, class_327 textRenderer) {
        context.method_25303(textRenderer, text, x + 4, y + (height - 8) / 2, 0xE0E0E0);
    }
}
