// Stand-in for Minecraft's MutableText (class_5250): a literal or translatable text whose style can be changed.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

public final class class_5250 implements class_2561 {
    private final String literal;
    private final String translationKey;
    private class_2583 style = class_2583.EMPTY;

    private class_5250(String literal, String translationKey) {
        this.literal = literal;
        this.translationKey = translationKey;
    }

    static class_5250 literal(String string) {
        return new class_5250(string == null ? "null" : string, null);
    }

    static class_5250 translatable(String key) {
        return new class_5250(null, key);
    }

    public class_5250 method_54663(int rgb) {
        style = style.withColor(rgb);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    public class_5250 setStyle(class_2583 style) {
        this.style = style == null ? class_2583.EMPTY : style;
        return this;
    }

    @Override
    public String getString() {
        return translationKey == null ? literal : Language.get(translationKey);
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public class_5250 method_27661() {
        // Copies only the content and style; this stub keeps no sibling texts, while Minecraft's
        // MutableText also copies its siblings.
        return new class_5250(literal, translationKey).setStyle(style);
    }

    @Override
    public String toString() {
        return translationKey == null ? "literal{" + literal + "}" : "translation{" + translationKey + "}";
    }

    // en_us translations from every assets/minecraft/lang/en_us.json on the class path, read once
    private static final class Language {
        /**
         * Loaded on the first lookup, from en_us files on the class path only, where Minecraft
         * loads the selected language through its resource manager.
         */
        private static final Map<String, String> TRANSLATIONS = load();

        static String get(String key) {
            return TRANSLATIONS.getOrDefault(key, key);
        }

        private static Map<String, String> load() {
            Map<String, String> translations = new HashMap<>();
            ClassLoader loader = class_5250.class.getClassLoader();
            try {
                Enumeration<URL> files = loader == null
                        ? ClassLoader.getSystemResources("assets/minecraft/lang/en_us.json")
                        : loader.getResources("assets/minecraft/lang/en_us.json");
                for (URL url : Collections.list(files)) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                            translations.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException | RuntimeException exception) {
                // A failed read keeps only the entries read before it, so any other key shows as
                // itself.
                System.err.println("Could not read en_us translations: " + exception);
            }
            return Map.copyOf(translations);
        }
    }
}
