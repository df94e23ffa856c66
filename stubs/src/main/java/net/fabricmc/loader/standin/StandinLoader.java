// Stand-in for Fabric Loader itself: finds every fabric.mod.json on the class path and serves the loader API.
package net.fabricmc.loader.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class StandinLoader implements FabricLoader {
    public static final StandinLoader INSTANCE = new StandinLoader();

    /** The loader's own metadata travels with it, beside the class path's fabric.mod.json files. */
    private static final String OWN_METADATA = "net/fabricmc/loader/fabric.mod.json";

    private final Map<String, Mod> mods = new LinkedHashMap<>();

    private StandinLoader() {
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            read(loader.getResource(OWN_METADATA));
            for (Enumeration<URL> found = loader.getResources("fabric.mod.json"); found.hasMoreElements();) read(found.nextElement());
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read fabric.mod.json", exception);
        }
    }

    private void read(URL url) throws IOException {
        try (InputStream input = url.openStream()) {
            JsonObject json = JsonParser.parseString(new String(input.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            Mod mod = new Mod(json);
            // The first file with an id wins, as the class path order decides.
            mods.putIfAbsent(mod.id, mod);
        }
    }

    /** The mixin configs that the mods list, in mod order. */
    public List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (Mod mod : mods.values()) {
            if (!mod.json.has("mixins")) continue;
            // An object entry's environment is ignored, so server-only configs are added too,
            // unlike Fabric, which applies each only on its side.
            for (JsonElement entry : mod.json.getAsJsonArray("mixins"))
                configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
        }
        return configs;
    }

    @Override
    public Path getGameDir() {
        return Path.of(System.getProperty("standin.gameDir", System.getProperty("user.dir"))).toAbsolutePath().normalize();
    }

    @Override
    public Path getConfigDir() {
        Path config = getGameDir().resolve("config");
        try {
            Files.createDirectories(config);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return config;
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods.values());
    }

    @Override
    public boolean isModLoaded(String id) {
        // Only mods with a fabric.mod.json count, while Fabric also reports built-in mods such as
        // minecraft and java as loaded.
        return mods.containsKey(id);
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (EntrypointContainer<T> container : getEntrypointContainers(key, type)) result.add(container.getEntrypoint());
        return result;
    }

    /** Each entrypoint class is made anew with its no-argument constructor, as the loader does once per start. */
    @Override
    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> result = new ArrayList<>();
        for (Mod mod : mods.values()) {
            if (!mod.json.has("entrypoints") || !mod.json.getAsJsonObject("entrypoints").has(key)) continue;
            for (JsonElement entry : mod.json.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                // Only a plain class name is handled and an object's adapter is ignored, while
                // Fabric's default adapter also accepts a static field or method reference after
                // "::".
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                T instance;
                try {
                    // Every call builds new instances, so each opening of the mod list makes fresh
                    // ModMenuApi objects, whereas Fabric keeps one instance per entrypoint and
                    // hands it out again.
                    instance = type.cast(Class.forName(name, true, ClassLoader.getSystemClassLoader()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Cannot create entrypoint " + name + " of " + mod.id, exception);
                }
                result.add(new EntrypointContainer<>() {
                    @Override public T getEntrypoint() { return instance; }
                    @Override public ModContainer getProvider() { return mod; }
                });
            }
        }
        return result;
    }

    private static final class Mod implements ModContainer, ModMetadata, Version {
        final JsonObject json;
        final String id;

        Mod(JsonObject json) {
            this.json = json;
            this.id = json.get("id").getAsString();
        }

        @Override public ModMetadata getMetadata() { return this; }
        @Override public String getId() { return id; }
        @Override public String getName() { return json.has("name") ? json.get("name").getAsString() : id; }
        @Override public Version getVersion() { return this; }
        @Override public String getFriendlyString() { return json.get("version").getAsString(); }
    }
}
