// Stand-in for Minecraft's TextColor (class_5251), written for this project; not the game's code.
package net.minecraft;

public record class_5251(int rgb) {
    /** fromRgb */
    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb);
    }
}
