/*
 * Checks the mod's title screen in one booted client: when it replaces class_442, how its More
 * list pages, and how class_4008 merges the mod's splashes. customMainMenu flips the flag on a
 * loaded config and hands it to VideoBackground.INSTANCE.reload without saving it, so the file on
 * disk stays as it was. screen waits 0.05 s before reading field_1755, so any replacement has
 * already happened. labels lists the visible widgets of whatever is open.
 */
package com.braroza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braroza.video.VideoBackground;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_4008;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_526;
import net.minecraft.client.main.Main;
import net.minecraft.standin.CustomTitleScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's own title screen: replacing the vanilla one, its More list, and the splash texts. */
class TitleScreenTest {
    @TempDir static Path gameDir;
    static Main game;

    @BeforeAll
    static void boot() {
        System.setProperty("standin.gameDir", gameDir.toString());
        game = Main.boot();
    }

    private static class_437 screen() {
        game.run("wait 0.05");
        return game.client().field_1755;
    }

    private static void customMainMenu(boolean on) {
        VideoMenuConfig config = VideoMenuConfig.load();
        config.customMainMenu = on;
        VideoBackground.INSTANCE.reload(config);
        screen();
    }

    /** The visible labels of the screen's widgets, in order. */
    private static List<String> labels() {
        List<String> labels = new ArrayList<>();
        game.client().field_1755.method_25396().forEach(child -> {
            if (child instanceof class_339 widget && widget.field_22764) labels.add(widget.method_25369().getString());
        });
        return labels;
    }

    @Test
    void replacesTheVanillaTitleAndPressesItsButtons() {
        game.run("size 854 480 2");
        customMainMenu(false);
        // With the flag off, even a screen set directly turns back into class_442 after the wait.
        game.client().method_1507(new EvatexTitleScreen());
        assertEquals(class_442.class, screen().getClass(), "with customMainMenu off the vanilla title comes back");
        customMainMenu(true);
        assertInstanceOf(EvatexTitleScreen.class, screen());

        // The result is dropped; the call after the click must then return only the click sound.
        game.run("sounds");
        game.run("click Singleplayer");
        assertInstanceOf(class_526.class, screen());
        assertEquals("evatexbackgroundvideo:ui.astral_click", game.run("sounds"));
        game.run("key escape");
        game.run("click © Mojang Studios");
        assertEquals("Credits", screen().method_25440().getString());
        game.run("click Back");
        game.run("click EVATEX");
        assertInstanceOf(BackgroundLibraryScreen.class, screen());

        // Leaving through the mod's library and coming back reopens the mod's screen; asking for
        // title again straight from it keeps class_442.
        game.run("open title");
        assertInstanceOf(EvatexTitleScreen.class, screen(), "a return through another screen reopens it");
        game.run("open title");
        assertEquals(class_442.class, screen().getClass(), "a direct return yields");
        game.run("open options");
        screen();
        game.run("open title");
        assertEquals(class_442.class, screen().getClass(), "it reopens only once");

        game.run("open custom-title");
        customMainMenu(false);
        customMainMenu(true);
        // A title screen of another class, opened before the flag toggles, keeps its place.
        assertInstanceOf(CustomTitleScreen.class, screen(), "another mod's title screen is left alone");
    }

    @Test
    void moreListsTheRemainingButtonsAndPagesThem() {
        game.run("size 320 200 1");
        game.client().method_1507(new EvatexTitleScreen());
        class_339 more = (class_339) game.client().field_1755.method_25396().stream()
                .filter(child -> child instanceof class_339 widget && widget.method_25369().getString().equals("More")).findFirst().orElseThrow();
        // The sum of method_46427 and method_25364 for More must stay at or below 190, ten below
        // the 200 given to size.
        assertTrue(more.method_46427() + more.method_25364() <= 190, "More clears the version line");
        game.run("click More");
        assertEquals(List.of("© Mojang Studios", "Back", "Realms", "Language...", "Accessibility Settings..."), labels());
        game.run("click Back");
        assertEquals(List.of("Singleplayer", "Multiplayer", "EVATEX", "Options...", "Quit Game", "© Mojang Studios", "More"), labels());

        game.run("size 320 150 1");
        game.run("click More");
        // At height 150 only two entries fit on a page, so › appears and Accessibility Settings
        // moves to page two.
        assertEquals(List.of("© Mojang Studios", "Back", "Realms", "Language...", "›"), labels());
        game.run("click ›");
        assertEquals(List.of("© Mojang Studios", "Back", "Accessibility Settings...", "›"), labels());
        game.run("click ›");
        // From the last page, › wraps back to the first.
        assertEquals(List.of("© Mojang Studios", "Back", "Realms", "Language...", "›"), labels());
        // The first escape closes the More list; the second finds nothing to handle, and the title
        // screen stays.
        game.run("key escape");
        assertTrue(labels().contains("More"));
        assertEquals("key escape not handled", game.run("key escape"));
        assertInstanceOf(EvatexTitleScreen.class, screen());
    }

    @Test
    void splashesKeepTheGamesOrderAndAddEachOfTheModsOnce() {
        class_4008 splashes = new class_4008();
        List<String> vanilla = List.of("Made of blocks!", "Meteors included!");
        List<String> mod = new ArrayList<>(SplashMessages.all());
        // The mod also lists Meteors included!, which vanilla already has, so it is dropped from
        // the expected additions; remove must succeed, which shows the mod lists it.
        assertTrue(mod.remove("Meteors included!"));
        // Loading twice shows that a reload neither repeats the mod's splashes nor duplicates the
        // vanilla ones.
        for (int reload = 0; reload < 2; reload++) {
            splashes.method_18175(vanilla, null, null);
            List<String> merged = splashes.splashes().stream().map(class_2561::getString).toList();
            assertEquals(vanilla, merged.subList(0, 2));
            assertEquals(mod, merged.subList(2, merged.size()));
        }
    }
}
