// Stand-in for Fabric Loader's public API, answered by the stand-in loader.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.standin.StandinLoader;

/**
 * Fabric's own interface also has environment type, mapping resolver and more.
 */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return StandinLoader.INSTANCE;
    }

    Path getGameDir();

    Path getConfigDir();

    Optional<ModContainer> getModContainer(String id);

    Collection<ModContainer> getAllMods();

    boolean isModLoaded(String id);

    <T> List<T> getEntrypoints(String key, Class<T> type);

    <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type);
}
