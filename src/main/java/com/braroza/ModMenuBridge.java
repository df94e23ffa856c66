package com.braroza;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Opens the video selection screen from Mod Menu. */
public final class ModMenuBridge implements ModMenuApi {
    @Override
    public ConfigScreenFactory<VideoSelectScreen> getModConfigScreenFactory() {
        // A new screen is built on every call, with the Mod Menu screen as parent.
        return parent -> new VideoSelectScreen(parent, 0);
    }
}
