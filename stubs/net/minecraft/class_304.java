// Stand-in for Minecraft's KeyBinding (class_304), written for this project; not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** The bindings the game's key handling presses; Fabric API's KeyBindingHelper adds to it. */
    public static final List<class_304> REGISTERED = new ArrayList<>();

    private final String translationKey;
    private final int code;
    private final String category;
    private int timesPressed;

    /**
     * Not added to REGISTERED here; the game's constructor registers each binding itself.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
    }

    /** The game's key handling: a key press with no screen open presses each binding on that key. */
    public static void onKeyPressed(int code) {
        for (class_304 binding : REGISTERED) {
            if (binding.code == code) binding.timesPressed++;
        }
    }

    /** wasPressed: true once for each press not yet consumed */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
