/*
 * Drives one booted client through the settings screen opened from the mods list, then reads
 * VideoMenuConfig back from disk to see what each click stored. boot points standin.gameDir at a
 * temporary folder before Main.boot. All tests share that game and that config file, so a test
 * that needs known values deletes or rewrites the file first. openSettings rebuilds the screen
 * each time, so it shows what is on disk; shown and category read its children to check paging and
 * the highlighted tab.
 */
package com.braroza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_339;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings job: VideoSelectScreen from Mod Menu's config button, VideoMenuConfig on disk, the diagnostics report. */
class SettingsScreenTest {
    @TempDir static Path dir;
    static Main game;
    static Path file;

    @BeforeAll static void boot() {
        System.setProperty("standin.gameDir", dir.toString());
        game = Main.boot();
        file = dir.resolve("config/evatexbackgroundvideo.json");
    }

    static void openSettings(String size) {
        // The size command decides how many cards fit on a page: 1920 1080 2 gives 2 x 3, and 480
        // 270 1 gives 1 x 2.
        game.run("size " + size);
        game.run("open mods");
        click("Configure EVATEX Background");
        assertTrue(game.client().field_1755 instanceof VideoSelectScreen);
    }

    static void click(String label) {
        String answer = game.run("click " + label);
        // Fails with the game's own answer when a label matches nothing or the click was not
        // taken, so a misnamed label cannot pass unnoticed.
        assertTrue(answer.startsWith("clicked") && !answer.contains("nothing took it"), answer);
    }

    /** The label of each visible widget, with " off" after an inactive one. */
    static List<String> shown() {
        // field_22764 drops hidden widgets, and a false field_22763 adds the suffix, so the first
        // page lists "‹ off".
        return game.client().field_1755.method_25396().stream().filter(c -> c instanceof class_339 w && w.field_22764)
                .map(c -> ((class_339) c).method_25369().getString() + (((class_339) c).field_22763 ? "" : " off")).toList();
    }

    /** The highlighted category tab. */
    static String category() throws Exception {
        // selected is private, so it is read by reflection; two highlighted categories fail, and
        // none returns null.
        Field selected = AstralButton.class.getDeclaredField("selected");
        selected.setAccessible(true);
        String found = null;
        for (var child : game.client().field_1755.method_25396())
            if (child instanceof AstralButton b && selected.getBoolean(b) && List.of("Playback", "Appearance", "Menus").contains(b.method_25369().getString())) {
                assertEquals(null, found);
                found = b.method_25369().getString();
            }
        return found;
    }

    @Test void changesAreSavedLoadedBackAndReported() throws Exception {
        // Deleting the file starts from the defaults: 30 FPS and volume 0.5.
        Files.deleteIfExists(file);
        openSettings("1920 1080 2");
        click("Frame rate: 30 FPS");
        click("Background: ON");
        // From this point to 367 192, 114 pixels cover 60 points of volume.
        click("481 192"); // the volume slider at 80%
        // Right after the click the file still holds 0.5.
        assertEquals(0.5, VideoMenuConfig.load().audioVolume);
        game.run("wait 0.35"); // saved once it rests
        assertEquals(0.8, VideoMenuConfig.load().audioVolume, 1e-9);
        click("Menus");
        click("Discord activity: ON");
        click("Appearance");
        click("Fit: Fill");
        VideoMenuConfig saved = VideoMenuConfig.load();
        assertEquals(45, saved.fps);
        // The Background, activity and Fit clicks each cleared one of these flags.
        assertFalse(saved.enabled || saved.discordPresence || saved.fillScreen);

        openSettings("1920 1080 2");
        assertTrue(shown().containsAll(List.of("Frame rate: 45 FPS", "Background: OFF", "Volume: 80%")), shown().toString());
        click("367 192"); // 20%, and Back saves it at once
        click("Back");
        assertEquals("Mods", game.client().field_1755.method_25440().getString());
        assertEquals(0.2, VideoMenuConfig.load().audioVolume, 1e-9);

        openSettings("1920 1080 2");
        click("Menus");
        click("›");
        click("Copy diagnostics");
        assertTrue(shown().contains("Report copied"), shown().toString());
        String report = game.run("clipboard");
        // Each line must follow a newline, so it matches at a line start; keys ending in ": " only
        // need to be present, and FPS 45 is the value saved earlier in this test.
        for (String line : List.of("EVATEX: 1.8.2", "Minecraft: ", "Fabric Loader: ", "OS: ", "Java: ", "GPU renderer: ", "Playback: idle",
                "Discord activity: ", "Video engine distribution: external", "Video engine setup: ", "Configured FPS: 45",
                "Decode height limit: 1080", "Resolution scale: 1.0", "Hardware acceleration requested: true", "Installed mod count: 3"))
            assertTrue(report.contains("\n" + line), line + " missing from\n" + report);
    }

    /** The tables step to the next value above, wrap after the last, and count a value within 0.001 below a step as that step. */
    @Test void cycledSettingsWrap() throws Exception {
        // save writes this fresh config so the reopened screen reads it.
        VideoMenuConfig config = new VideoMenuConfig();
        config.fps = 120;
        config.darkening = 0.1499;
        config.save();
        openSettings("1920 1080 2");
        // 120 is the last frame rate, so the click wraps to 15.
        click("Frame rate: 120 FPS");
        click("Appearance");
        // 0.1499 is 0.0001 below 0.15, inside the 0.001 margin, so it reads as 15% and steps to
        // 0.25.
        click("Darkening: 15%");
        assertEquals(0.25, VideoMenuConfig.load().darkening);
        assertEquals(15, VideoMenuConfig.load().fps);

        // 0.7995 counts as the last step, 0.80, so the click wraps to 0.0.
        config.darkening = 0.7995;
        config.save();
        openSettings("1920 1080 2");
        click("Appearance");
        click("Darkening: 80%");
        assertEquals(0.0, VideoMenuConfig.load().darkening);
    }

    /** Pages never mix categories; the page's first setting names its category; the arrows stop at the ends. */
    @Test void pagesAndTheirCategories() throws Exception {
        openSettings("1920 1080 2"); // 2 x 3 cards: 6+1, 4, 6+1 = 5 pages
        assertTrue(shown().contains("‹ off"));
        click("›");
        // Slicing off the 6 leading and 3 trailing visible widgets leaves the page's setting
        // cards; Playback's second page holds only Video engine.
        assertEquals(List.of("Video engine"), shown().subList(6, shown().size() - 3));
        assertEquals("Playback", category());
        click("›");
        assertEquals("Appearance", category());
        click("›");
        click("›");
        assertTrue(shown().containsAll(List.of("Copy diagnostics", "› off")), shown().toString());
        assertEquals("Menus", category());

        openSettings("480 270 1"); // 1 x 2 cards: 10 pages
        assertEquals("Playback", category());
        // A category tab jumps to that category's first page, here page 7 of 10 after 4 Playback
        // and 2 Appearance pages.
        click("Menus");
        assertEquals(List.of("World lists: ON", "Options menus: ON"), shown().subList(6, 8));
        click("‹");
        assertEquals(List.of("Vignette: ON", "Animations: ON"), shown().subList(6, 8));
        assertEquals("Appearance", category());
        // From page 6, four clicks reach page 10, the last.
        for (int page = 6; page < 10; page++) click("›");
        assertTrue(shown().containsAll(List.of("Copy diagnostics", "› off")), shown().toString());
        assertEquals("Menus", category());
    }

    @Test void missingOrBrokenFileGivesTheDefaults() throws Exception {
        Files.deleteIfExists(file);
        VideoMenuConfig missing = VideoMenuConfig.load();
        assertTrue(missing.enabled && !missing.audioEnabled && !missing.inGameMenuBackground && missing.discordPresence);
        assertEquals(List.of(1.0, 30.0, 1080.0, 0.25, 0.5), List.of(missing.scale, (double) missing.fps, (double) missing.maxDecodeHeight, missing.darkening, missing.audioVolume));

        Files.createDirectories(file.getParent());
        // Truncated JSON loads as the defaults, and the next save replaces it with a file that
        // loads.
        Files.writeString(file, "{\"enabled\": fals");
        VideoMenuConfig broken = VideoMenuConfig.load();
        assertTrue(broken.enabled);
        broken.fps = 60;
        broken.save();
        assertEquals(60, VideoMenuConfig.load().fps);

        // Keys left out of the file keep their defaults, as darkening 0.25 shows.
        Files.writeString(file, "{\"fps\": 60, \"audioEnabled\": true}");
        VideoMenuConfig partial = VideoMenuConfig.load();
        assertEquals(List.of(60.0, 0.25), List.of((double) partial.fps, partial.darkening));
        assertTrue(partial.audioEnabled);
    }
}
