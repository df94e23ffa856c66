/*
 * Thin wrappers over Fabric Loader for the game and config directories, mod versions and the mod
 * count. modVersion gives "unavailable" for a mod id that is not loaded. The loader's own version
 * uses the same lookup with the id "fabricloader".
 */
package com.braroza;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class EvatexPlatform {
	private EvatexPlatform() {}

	public static Path gameDir() { return FabricLoader.getInstance().getGameDir(); }
	public static Path configDir() { return FabricLoader.getInstance().getConfigDir(); }

	public static String modVersion(String modId) {
		return FabricLoader.getInstance().getModContainer(modId)
			.map(container -> container.getMetadata().getVersion().getFriendlyString())
			.orElse("unavailable");
	}

	public static int modCount() { return FabricLoader.getInstance().getAllMods().size(); }
	public static String loaderName() { return "Fabric Loader"; }
	public static String loaderVersion() {
		return modVersion("fabricloader");
	}
}
