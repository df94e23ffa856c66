/*
 * Boots a client, makes the next draw of EvatexTitleScreen fail, and follows what happens.
 * EvatexRecoveryScreen appears, Copy diagnostics puts the operation and cause on the clipboard,
 * and Continue leads to class_442. While suspended, no AstralButton appears on menus, and
 * VideoSelectScreen and BackgroundLibraryScreen open with no children.
 */
package com.braroza;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The recovery job: a failing draw on the mod's title screen pauses the mod for the session. */
class RecoveryScreenTest {
    @TempDir static Path game;

    @BeforeAll
    static void folder() {
        System.setProperty("standin.gameDir", game.toString());
    }

    @Test
    void failingDrawShowsRecoveryThenVanillaMenus() {
        Main game = Main.boot();
        game.run("wait 0.05");
        assertInstanceOf(EvatexTitleScreen.class, game.client().field_1755);
        game.run("fail-next-draw");
        game.run("wait 0.1");
        assertInstanceOf(EvatexRecoveryScreen.class, game.client().field_1755);
        game.run("click Copy diagnostics");
        String copied = game.run("clipboard");
        assertTrue(copied.contains("\nOperation: EvatexTitleScreen\nCause: java.lang.RuntimeException\n"), copied);
        game.run("click Continue");
        game.run("wait 0.1");
        // getClass is compared exactly, so no subclass of class_442 would pass.
        assertEquals(class_442.class, game.client().field_1755.getClass());
        assertFalse(game.client().field_1755.method_25396().stream().anyMatch(AstralButton.class::isInstance));
        game.run("open options");
        assertFalse(game.client().field_1755.method_25396().stream().anyMatch(AstralButton.class::isInstance));
        for (class_437 screen : new class_437[] {new VideoSelectScreen(null, 0), new BackgroundLibraryScreen(null, true)}) {
            game.client().method_1507(screen);
            assertEquals(0, screen.method_25396().size());
        }
        // With a world on, Continue closes the screen and leaves field_1755 null rather than
        // opening a menu.
        game.client().method_1507(new EvatexRecoveryScreen());
        game.run("world on");
        game.run("click Continue");
        assertNull(game.client().field_1755);
    }
}
