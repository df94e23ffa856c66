package com.braroza;

import net.fabricmc.loader.api.FabricLoader;

/** Detects the companion Atlas mod, which draws its own title UI. */
public final class AtlasCompatibility {
    /**
     * The set of loaded mods never changes while the game runs, so it is asked once.
     */
    private static final boolean ATLAS = FabricLoader.getInstance().isModLoaded("atlas");

    private AtlasCompatibility() {}

    public static boolean isCustomUi() {
        return ATLAS;
    }
}
