// Stand-in for Minecraft's Text (class_2561), written for this project; not the game's code.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public interface class_2561 {
    String getString();

    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(text, null);
    }

    /** translatable */
    static class_5250 method_43471(String key) {
        return new class_5250(key, new Object[0]);
    }

    /** translatable with %s arguments */
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(key, args);
    }

    /** empty */
    static class_5250 method_43473() {
        return method_43470("");
    }

    /** Serializer: the JSON form {"text":..,"extra":[..]}, written and read with Gson. */
    class class_2562 {
        private static final Gson GSON = new Gson();

        /** toJson */
        public static String method_10867(class_2561 text) {
            return GSON.toJson(toTree((class_5250) text));
        }

        /** fromJson */
        public static class_5250 method_10877(String json) {
            return fromTree(JsonParser.parseString(json));
        }

        private static JsonObject toTree(class_5250 text) {
            JsonObject object = new JsonObject();
            // Only text and extra are written, so styles are lost, unlike the game's serializer,
            // which writes them too.
            object.addProperty("text", text.content());
            if (!text.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                text.getSiblings().forEach(sibling -> extra.add(toTree((class_5250) sibling)));
                object.add("extra", extra);
            }
            return object;
        }

        private static class_5250 fromTree(JsonElement element) {
            if (element.isJsonPrimitive()) return method_43470(element.getAsString());
            class_5250 text = method_43473();
            JsonArray parts = element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                // Style and translate keys are ignored here, while the game reads them.
                text = method_43470(object.has("text") ? object.get("text").getAsString() : "");
                if (object.has("extra")) parts = object.getAsJsonArray("extra");
            }
            for (JsonElement part : parts) text.method_10852(fromTree(part));
            return text;
        }
    }
}
