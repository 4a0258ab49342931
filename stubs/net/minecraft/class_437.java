// Stand-in for Minecraft's Screen (class_437): children, focus and the game's default input handling.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 title;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Called by setScreen: sizes the screen, drops the old children and runs init. */
    public final void init(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        field_22793 = new class_327();
        children.clear();
        focused = null;
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** addDrawableChild */
    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** close */
    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    /** renderBackground: nothing to draw without a renderer */
    public void method_25420(class_332 context) {
    }

    /** render: draws the children */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        children.forEach(child -> child.render(context, field_22793));
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** mouseClicked: the child under the pointer takes the click and the focus */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : children) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                if (focused != null) focused.focused = false;
                focused = child;
                child.focused = true;
                return true;
            }
        }
        return false;
    }

    /** mouseReleased: no stand-in widget takes a release */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseDragged: no stand-in widget takes a drag */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    /** mouseScrolled: no stand-in widget takes the wheel */
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        return false;
    }

    /** keyPressed: Escape closes, any other key goes to the focused child */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Closes on Escape without asking shouldCloseOnEsc, as the game's Screen does; Tab moves
        // no focus here.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode);
    }

    /** charTyped: to the focused child */
    public boolean charTyped(char chr, int modifiers) {
        return focused != null && focused.charTyped(chr);
    }
}
