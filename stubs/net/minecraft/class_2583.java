// Stand-in for Minecraft's Style (class_2583), written for this project; not the game's code.
package net.minecraft;

/**
 * Unlike the game's Style, this keeps no click or hover event, insertion or font, and its flags
 * are plain booleans that cannot be left unset.
 */
public record class_2583(class_5251 color, boolean bold, boolean italic, boolean underlined,
                         boolean strikethrough, boolean obfuscated) {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null, false, false, false, false, false);

    /** withColor(TextColor) */
    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    /** withColor(Formatting): a formatting that is no colour clears it */
    public class_2583 method_10977(class_124 formatting) {
        return method_27703(formatting.method_543() ? class_5251.method_27717(formatting.rgb) : null);
    }

    /** withBold */
    public class_2583 method_10982(boolean value) {
        return new class_2583(color, value, italic, underlined, strikethrough, obfuscated);
    }

    /** withItalic */
    public class_2583 method_10978(boolean value) {
        return new class_2583(color, bold, value, underlined, strikethrough, obfuscated);
    }

    /** withUnderline */
    public class_2583 method_30938(boolean value) {
        return new class_2583(color, bold, italic, value, strikethrough, obfuscated);
    }

    /** withStrikethrough */
    public class_2583 method_36140(boolean value) {
        return new class_2583(color, bold, italic, underlined, value, obfuscated);
    }

    /** withObfuscated */
    public class_2583 method_36141(boolean value) {
        return new class_2583(color, bold, italic, underlined, strikethrough, value);
    }
}
