// Stand-in for Minecraft's InputUtil (class_3675), written for this project; not the game's code.
package net.minecraft;

public class class_3675 {
    /** InputUtil.Type */
    public enum class_307 {
        /**
         * Only KEYSYM here; the game also has scancode and mouse types.
         */
        field_1668 // KEYSYM
    }
}
