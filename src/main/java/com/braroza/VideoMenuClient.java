package com.braroza;

import com.braroza.video.VideoBackground;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's client entrypoint: loads the settings once and hands them to each part. */
public final class VideoMenuClient implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("evatexbackgroundvideo");

    @Override
    public void onInitializeClient() {
        // The background keeps its own copy; Discord and the theme only read what they need.
        VideoMenuConfig config = VideoMenuConfig.load();
        VideoBackground.INSTANCE.init(config);
        EvatexDiscord.configure(config);
        AstralTheme.animations(config.themeTransitions);
    }
}
