// Stand-in for Minecraft's TextRenderer (class_327): no font, every character counts 6 pixels.
package net.minecraft;

public class class_327 {
    /** getWidth */
    public int method_1727(String text) {
        // Counts formatting codes too, which the game's renderer skips.
        return text.length() * 6;
    }
}
