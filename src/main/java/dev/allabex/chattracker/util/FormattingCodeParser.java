/*
 * Turns a string containing 0x00A7 formatting codes into one composite text value made of styled
 * segments. parse walks the string once, collecting plain characters in a buffer while tracking
 * the style that applies to them. Whenever a valid code appears, it appends the buffered text with
 * the style in force and then changes the style. applyFormatting layers single flags onto the
 * current style.
 */
package dev.allabex.chattracker.util;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

public class FormattingCodeParser {

    /**
     * True only for non-null text that holds at least one 0x00A7 character.
     */
    public static boolean containsFormattingCodes(String text) {
        return text != null && text.indexOf(0x00A7) != -1;
    }

    public static class_5250 parse(String text) {
        if (text == null || text.isEmpty()) {
            return class_2561.method_43473();
        }

        // Text with no marker skips the loop and becomes a single unstyled segment.
        if (!containsFormattingCodes(text)) {
            return class_2561.method_43470(text);
        }

        class_5250 result = class_2561.method_43473();
        class_2583 currentStyle = class_2583.field_24360;
        StringBuilder buffer = new StringBuilder();

        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);

            // A marker in the last position has no code after it, so it falls through and is kept
            // as an ordinary character.
            if (c == 0x00A7 && i + 1 < text.length()) {
                // Flushing before the code is read keeps the earlier text in the style it had
                // before this code.
                if (buffer.length() > 0) {
                    result.method_10852(class_2561.method_43470(buffer.toString()).method_10862(currentStyle));
                    buffer.setLength(0);
                }

                // Lower-casing makes upper-case codes behave like their lower-case forms.
                char formatCode = Character.toLowerCase(text.charAt(i + 1));

                // hex colour in the form §x§r§r§g§g§b§b
                if (formatCode == 'x' && i + 13 <= text.length()) {
                    StringBuilder hex = new StringBuilder();
                    boolean validHex = true;
                    // Each of the six digits must sit directly after its own marker; a gap or a
                    // non-hex digit stops the scan, and x is then looked up like any other code.
                    for (int h = 0; h < 6; h++) {
                        int pos = i + 2 + h * 2;
                        if (pos + 1 < text.length() && text.charAt(pos) == 0x00A7) {
                            char hc = Character.toLowerCase(text.charAt(pos + 1));
                            if ((hc >= '0' && hc <= '9') || (hc >= 'a' && hc <= 'f')) {
                                hex.append(hc);
                            } else {
                                validHex = false;
                                break;
                            }
                        } else {
                            validHex = false;
                            break;
                        }
                    }
                    if (validHex && hex.length() == 6) {
                        try {
                            int colorValue = Integer.parseInt(hex.toString(), 16);
                            // The colour starts a fresh style from field_24360, which drops any
                            // earlier flags.
                            currentStyle = class_2583.field_24360.method_27703(class_5251.method_27717(colorValue));
                            // Skips the marker, the x and the six marker-digit pairs, 14
                            // characters in all.
                            i += 14;
                            continue;
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }

                class_124 formatting = class_124.method_544(formatCode);
                // An unknown code leaves both of its characters in the text as written.
                if (formatting != null) {
                    if (formatting == class_124.field_1070) {
                        currentStyle = class_2583.field_24360;
                    } else if (formatting.method_543()) {
                        currentStyle = class_2583.field_24360.method_10977(formatting);
                    } else {
                        currentStyle = applyFormatting(currentStyle, formatting);
                    }
                    i += 2;
                    continue;
                }

                buffer.append((char) 0x00A7).append(text.charAt(i + 1));
                i += 2;
                continue;
            }

            buffer.append(c);
            i++;
        }

        // Text after the last code still has to be appended.
        if (buffer.length() > 0) {
            result.method_10852(class_2561.method_43470(buffer.toString()).method_10862(currentStyle));
        }

        return result;
    }

    /**
     * Each of the five listed constants turns on one flag of the given style; any other formatting
     * returns the style unchanged.
     */
    private static class_2583 applyFormatting(class_2583 style, class_124 formatting) {
        return switch (formatting) {
            case field_1067 -> style.method_10982(true);
            case field_1056 -> style.method_10978(true);
            case field_1073 -> style.method_30938(true);
            case field_1055 -> style.method_36140(true);
            case field_1051 -> style.method_36141(true);
            default -> style;
        };
    }
}
