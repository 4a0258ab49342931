// Stand-in for Fabric Loader: reads each fabric.mod.json on the class path, loads the language its
// mod ships and creates the entrypoint classes it lists. Written for this project; not Fabric's code.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_5250;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The working directory the game runs in. */
    public Path getGameDir() {
        return Path.of(System.getProperty("user.dir"));
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        ClassLoader loader = FabricLoader.class.getClassLoader();
        List<T> entrypoints = new ArrayList<>();
        try {
            for (URL modJson : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonObject mod = read(modJson).getAsJsonObject();
                // Reading each mod's English language file is this stub's own step; Fabric Loader
                // leaves language files to the game.
                URL language = loader.getResource("assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
                if (language != null) {
                    read(language).getAsJsonObject().entrySet()
                            .forEach(entry -> class_5250.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString()));
                }
                JsonObject lists = mod.getAsJsonObject("entrypoints");
                if (lists == null || !lists.has(key)) continue;
                for (JsonElement name : lists.getAsJsonArray(key)) {
                    // Only plain class-name strings are handled here, while Fabric also accepts
                    // objects naming a language adapter.
                    Object entrypoint = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                    entrypoints.add(type.cast(entrypoint));
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mods' entrypoints", e);
        }
        return entrypoints;
    }

    private static JsonElement read(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }
}
