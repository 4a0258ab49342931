// Stand-in for Minecraft's MutableText (class_5250), written for this project; not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class class_5250 implements class_2561 {
    /** The game's language: key to text, filled from the loaded mods' en_us.json. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String text;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    /** A literal when args is null, else a translation key with its arguments. */
    class_5250(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    /** This text's own part, without its siblings. */
    String content() {
        if (args == null) return text;
        String translated = LANGUAGE.getOrDefault(text, text);
        // Arguments go through toString, so a text argument is not shown as its string, unlike the
        // game.
        return args.length == 0 ? translated : String.format(translated, args);
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(content());
        siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    public List<class_2561> getSiblings() {
        return siblings;
    }

    public class_2583 getStyle() {
        return style;
    }

    /** append */
    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /** formatted: this stand-in applies colours only */
    public class_5250 method_27692(class_124 formatting) {
        return formatting.method_543() ? method_10862(style.method_10977(formatting)) : this;
    }
}
