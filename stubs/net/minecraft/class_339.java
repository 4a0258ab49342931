// Stand-in for Minecraft's ClickableWidget (class_339): a box on a screen that input can reach.
package net.minecraft;

public abstract class class_339 {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    boolean focused;

    protected class_339(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Unlike the game's widget, this ignores whether the widget is active or visible; only the box
     * decides.
     */
    protected boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** isFocused */
    public boolean method_25370() {
        return focused;
    }

    abstract void render(class_332 context, class_327 textRenderer);

    abstract boolean mouseClicked(double mouseX, double mouseY, int button);

    boolean keyPressed(int keyCode) {
        return false;
    }

    boolean charTyped(char chr) {
        return false;
    }
}
