// Stand-in for Minecraft's Language (the game is not served here): en_us.json of the game and of every mod
// on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Language {
    private static Map<String, String> table;

    private static synchronized Map<String, String> table() {
        if (table == null) {
            table = new HashMap<>();
            try {
                ClassLoader cl = Language.class.getClassLoader();
                List<String> namespaces = new ArrayList<>(List.of("minecraft"));
                for (URL mod : Collections.list(cl.getResources("fabric.mod.json"))) {
                    try (var r = new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8)) {
                        namespaces.add(JsonParser.parseReader(r).getAsJsonObject().get("id").getAsString());
                    }
                }
                for (String ns : namespaces) {
                    for (URL lang : Collections.list(cl.getResources("assets/" + ns + "/lang/en_us.json"))) {
                        try (var r = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                            JsonParser.parseReader(r).getAsJsonObject().entrySet()
                                    .forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("language files not readable", e);
            }
        }
        return table;
    }

    /** The text for the key with its arguments filled in; a missing key shows itself. */
    public static String translate(String key, Object... args) {
        String format = table().get(key);
        if (format == null) {
            return key;
        }
        try {
            // Arguments are filled in by String.format here, so any Java conversion works and a
            // bad one gives the raw text, while the game's translated text only takes the %s, %n$s
            // and %% forms.
            return String.format(Locale.ROOT, format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    private Language() {
    }
}
