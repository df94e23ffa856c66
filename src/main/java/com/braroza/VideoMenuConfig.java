package com.braroza;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

/** The mod's settings, kept as JSON in the config folder. */
public final class VideoMenuConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "evatexbackgroundvideo.json";

    public boolean enabled = true;
    public boolean audioEnabled = false;
    public double audioVolume = 0.5;
    public boolean fillScreen = true;
    public boolean showVignette = true;
    public boolean themeTransitions = true;
    public boolean worldMenuBackground = true;
    public boolean optionsMenuBackground = true;
    public boolean menuMeteors = true;
    public boolean customMainMenu = true;
    public boolean inGameMenuBackground = false;
    public boolean discordPresence = true;
    public boolean hardwareAcceleration = true;
    public boolean libraryOnlinePreviews = true;
    // Each default is an entry of the matching option table in VideoSelectScreen.
    public double scale = 1.0;
    public double darkening = 0.25;
    public int maxDecodeHeight = 1080;
    public int fps = 30;
    public String videoPath = "";
    // Blank means the library's own catalogue address.
    public String libraryCatalogUrl = "";
    public Set<String> libraryFavorites = new LinkedHashSet<>();

    /**
     * A missing file gives the defaults; so does a broken one, after a warning. Fields absent from
     * the file keep their defaults.
     */
    public static VideoMenuConfig load() {
        Path file = EvatexPlatform.configDir().resolve(FILE);
        if (!Files.isRegularFile(file)) return new VideoMenuConfig();
        try {
            VideoMenuConfig loaded = GSON.fromJson(Files.readString(file), VideoMenuConfig.class);
            return loaded == null ? new VideoMenuConfig() : loaded;
        } catch (Exception broken) {
            VideoMenuClient.LOGGER.warn("Cannot read EVATEX settings {}; using defaults ({})", file, broken.toString());
            return new VideoMenuConfig();
        }
    }

    /** Failures are logged, not thrown. */
    public void save() {
        Path file = EvatexPlatform.configDir().resolve(FILE);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(this));
        } catch (Exception error) {
            VideoMenuClient.LOGGER.warn("Cannot save EVATEX settings {}", file, error);
        }
    }

    /** A deep copy through JSON, so the favourites collection is not shared. */
    public VideoMenuConfig copy() {
        return GSON.fromJson(GSON.toJsonTree(this), VideoMenuConfig.class);
    }
}
