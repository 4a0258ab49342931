// Stand-in for Minecraft's MinecraftClient (class_310): no game, only what a mod sees of the client.
package net.minecraft;

public class class_310 {
    /**
     * Fixed size; the game derives it from the window and GUI scale.
     */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static class_310 instance;

    /** currentScreen */
    public class_437 field_1755;
    /** keyboard */
    public final class_309 field_1774 = new class_309();
    /** The server entry the client is connected to, or null; set by the launcher. */
    public class_642 serverEntry;
    /** Whether an integrated server runs; set by the launcher. */
    public boolean singleplayer;

    public class_310() {
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** setScreen: opens the screen at the window's GUI size and initialises it */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.init(GUI_WIDTH, GUI_HEIGHT);
    }

    /** getCurrentServerEntry */
    public class_642 method_1558() {
        return serverEntry;
    }

    /** isInSingleplayer */
    public boolean method_1542() {
        return singleplayer;
    }
}
