// Stand-in for Fabric Loader's mod discovery: reads each fabric.mod.json on the class path.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public record ModDescriptor(String id, String version, List<String> clientEntrypoints, List<String> mixinConfigs) {
    public static List<ModDescriptor> discover(ClassLoader loader) {
        List<ModDescriptor> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(parse(JsonParser.parseReader(reader).getAsJsonObject()));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not read fabric.mod.json", exception);
        }
        return mods;
    }

    private static ModDescriptor parse(JsonObject json) {
        List<String> client = new ArrayList<>();
        JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
        if (entrypoints.has("client")) {
            for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                client.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
        }
        List<String> mixins = new ArrayList<>();
        if (json.has("mixins")) {
            for (JsonElement entry : json.getAsJsonArray("mixins")) {
                // The object form's "environment" is ignored here, so a server-only config is
                // added too, while Fabric Loader skips configs for the other side.
                mixins.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
            }
        }
        return new ModDescriptor(json.get("id").getAsString(), json.get("version").getAsString(), client, mixins);
    }
}
