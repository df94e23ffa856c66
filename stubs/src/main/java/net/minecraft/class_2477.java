// Stand-in for Minecraft's language table: en_us strings of the game and of every loaded mod.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class class_2477 {
    private static final Map<String, String> STRINGS = new ConcurrentHashMap<>();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private class_2477() {}

    /** Reads assets/NAMESPACE/lang/en_us.json for minecraft and then each given namespace (mod ids); later files win. */
    public static void load(Collection<String> namespaces) {
        // Only en_us is read, from the class path, unlike the game, which loads the chosen
        // language over en_us from resource packs.
        Set<String> all = new LinkedHashSet<>();
        all.add("minecraft");
        all.addAll(namespaces);
        try {
            for (String namespace : all) {
                Enumeration<URL> found = class_2477.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
                while (found.hasMoreElements()) {
                    try (InputStream input = found.nextElement().openStream()) {
                        JsonObject json = JsonParser.parseString(new String(input.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                        json.entrySet().forEach(entry -> STRINGS.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read translations", exception);
        }
    }

    /** The translation of key (the key itself when there is none), with %s, %1$s and %% filled in from args. */
    public static String format(String key, Object[] args) {
        String pattern = STRINGS.getOrDefault(key, key);
        Matcher matcher = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String value;
            if (matcher.group(2).equals("%")) value = "%";
            else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // A missing argument gives an empty string and %d is filled, where the game treats
                // both as format errors.
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                value = arg instanceof class_5348 text ? text.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
