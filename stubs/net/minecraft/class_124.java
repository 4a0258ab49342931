// Stand-in for Minecraft's Formatting (class_124), the legacy section-sign codes; not the game's code.
package net.minecraft;

public enum class_124 {
    field_1074('0', 0x000000), // BLACK
    field_1058('1', 0x0000AA), // DARK_BLUE
    field_1077('2', 0x00AA00), // DARK_GREEN
    field_1062('3', 0x00AAAA), // DARK_AQUA
    field_1079('4', 0xAA0000), // DARK_RED
    field_1064('5', 0xAA00AA), // DARK_PURPLE
    field_1065('6', 0xFFAA00), // GOLD
    field_1080('7', 0xAAAAAA), // GRAY
    field_1063('8', 0x555555), // DARK_GRAY
    field_1078('9', 0x5555FF), // BLUE
    field_1060('a', 0x55FF55), // GREEN
    field_1075('b', 0x55FFFF), // AQUA
    field_1061('c', 0xFF5555), // RED
    field_1076('d', 0xFF55FF), // LIGHT_PURPLE
    field_1054('e', 0xFFFF55), // YELLOW
    field_1068('f', 0xFFFFFF), // WHITE
    field_1051('k', -1), // OBFUSCATED
    field_1067('l', -1), // BOLD
    field_1055('m', -1), // STRIKETHROUGH
    field_1073('n', -1), // UNDERLINE
    field_1056('o', -1), // ITALIC
    field_1070('r', -1); // RESET

    private final char code;
    final int rgb;

    class_124(char code, int rgb) {
        this.code = code;
        this.rgb = rgb;
    }

    /** byCode: null for a character that is no code */
    public static class_124 method_544(char code) {
        for (class_124 formatting : values()) {
            if (formatting.code == Character.toLowerCase(code)) return formatting;
        }
        return null;
    }

    /** isColor */
    public boolean method_543() {
        return rgb >= 0;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
