/*
 * Checks on a booted game with two saves and one server that AstralMenus lays the multiplayer,
 * world-select and options screens out in fixed boxes, that widgets it moved get their own bounds
 * back once the screen is left, and that it stays off for foreign widgets, an open world, GUI
 * scale 2 and unknown option pages. Screens are reached with game.run commands and read back
 * through field_1755 and method_25396. widget finds a child by exact label and assertBox compares
 * its x, y and width. layoutOf checks AstralLayout.of on its own, without the game.
 */
package com.braroza;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_350;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4667;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Astral restyle of the multiplayer, world-select and options screens, and AstralLayout. */
class AstralMenusTest {
    @TempDir static Path dir;
    static Main game;

    @BeforeAll static void boot() throws Exception {
        System.setProperty("standin.gameDir", dir.toString());
        // Two save folders and a servers.txt entry give the world and server lists real rows
        // before boot reads them.
        Files.createDirectories(dir.resolve("saves/alpha"));
        Files.createDirectories(dir.resolve("saves/beta"));
        Files.writeString(dir.resolve("servers.txt"), "Home=127.0.0.1:1\n");
        game = Main.boot();
        game.run("wait 0.05");
        // Every expected box below is computed for an 854 by 480 window at GUI scale 1.
        game.run("size 854 480 1");
    }

    static class_437 screen() { return game.client().field_1755; }

    static class_339 widget(String label) {
        // Only class_339 children whose label text equals the given one match; the first wins, and
        // orElseThrow fails the test when the label is absent.
        return (class_339) screen().method_25396().stream().filter(c -> c instanceof class_339 w && w.method_25369().getString().equals(label)).findFirst().orElseThrow();
    }

    static void assertBox(String label, int x, int y, int width) {
        class_339 w = widget(label);
        // The three values are compared as one list so a failure shows x, y and width together,
        // labelled by the widget text.
        assertEquals(List.of(x, y, width), List.of(w.method_46426(), w.method_46427(), w.method_25368()), label);
    }

    static class_350<?> list() {
        return (class_350<?>) screen().method_25396().stream().filter(c -> c instanceof class_350).findFirst().orElseThrow();
    }

    @Test
    void browsersAreLaidOutAndLeavingGivesBackTheFirstBounds() {
        game.run("open multiplayer");
        game.run("wait 0.05");
        assertTrue(AstralMenus.active(screen()) && AstralMenus.ownsList(list()));
        // Expected list bounds are x, y, width and height, in that order.
        assertEquals(List.of(25, 92, 495, 335), List.of(list().method_46426(), list().method_46427(), list().method_25368(), list().method_25364()));
        assertEquals(List.of(463, 514), List.of(AstralMenus.rowWidth(), AstralMenus.scrollbarX()));
        assertBox("Join Server", 25, 62, 161);
        assertBox("Delete", 359, 62, 161);
        assertBox("Back", 631, 441, 196);

        game.run("open worlds");
        assertEquals(List.of(25, 82, 495, 326), List.of(list().method_46426(), list().method_46427(), list().method_25368(), list().method_25364()));
        assertBox("search for worlds", 33, 59, 479);
        assertBox("Delete", 631, 421, 196);
        assertBox("Re-Create", 25, 448, 196);

        game.run("open options");
        // The options screen object is kept so its widgets can be inspected after leaving it.
        class_437 options = screen();
        game.run("wait 0.1");
        assertTrue(AstralMenus.active(options));
        assertBox("Skin Customization...", 147, 76, 274);
        assertBox("Controls...", 433, 108, 274);
        assertBox("Telemetry Data...", 147, 204, 274);
        assertBox("Done", 317, 248, 220);
        // The children are copied before leaving, so the later check reads these same widget
        // objects rather than the next screen's.
        List<? extends class_364> children = List.copyOf(options.method_25396());

        game.run("click Video Settings...");
        // On Video Settings the restyle is active but its Done button is flagged native.
        assertTrue(AstralMenus.active(screen()) && AstralMenus.nativeButton(widget("Done")));
        assertBox("VSync: OFF", 272, 32, 150);
        assertBox("Done", 327, 453, 200);
        class_339 skin = (class_339) children.get(0), done = (class_339) children.get(9);
        // Child 0 (Skin Customization...) and child 9 (Done) now report 272, 92, 150 and 327, 224,
        // 200 instead of the restyled 147, 76, 274 and 317, 248, 220, so leaving restores the
        // bounds.
        assertEquals(List.of(272, 92, 150, 327, 224, 200), List.of(skin.method_46426(), skin.method_46427(), skin.method_25368(),
                done.method_46426(), done.method_46427(), done.method_25368()));
    }

    /**
     * A button subclass AstralMenus has no knowledge of, used to show that a foreign widget
     * switches the restyle off.
     */
    public static class ForeignButton extends class_4185 {
        public ForeignButton() { super(0, 0, 20, 20, class_2561.method_43470("?"), b -> {}, class_4185.field_40754); }
    }

    @Test
    void foreignWidgetsWorldsSmallScreensAndForeignPagesAreLeftNative() throws Exception {
        game.run("open options");
        // method_37063 is not public, so reflection is needed to add the foreign button to the
        // open options screen.
        var add = class_437.class.getDeclaredMethod("method_37063", class_364.class);
        add.setAccessible(true);
        add.invoke(screen(), new ForeignButton());
        game.run("wait 0.05");
        assertFalse(AstralMenus.active(screen()));
        // With the foreign button present, Skin Customization... is back at its unrestyled box.
        assertBox("Skin Customization...", 272, 92, 150);

        // An open world disables the restyle; so does GUI scale 2, and returning to scale 1 brings
        // it back.
        game.run("world on");
        game.run("open options");
        assertFalse(AstralMenus.active(screen()));
        game.run("world off");
        game.run("size 854 480 2");
        assertFalse(AstralMenus.active(screen()));
        game.run("size 854 480 1");
        assertTrue(AstralMenus.active(screen()));
        // An anonymous class_4667 subclass is a page the restyle does not know, so it stays
        // native.
        game.client().method_1507(new class_4667(screen(), class_2561.method_43470("page")) {});
        assertFalse(AstralMenus.active(screen()));
    }

    @Test
    void layoutOf() {
        // The same 200 height gives false in the last field at width 504 and true at width 300,
        // and a 10 by 50 window still yields a record, with negative values, instead of failing.
        assertEquals(new AstralLayout(107, 433, 314, 49, 62, 24, 14, 408, 430, 450, false), AstralLayout.of(854, 480));
        assertEquals(new AstralLayout(12, 12, 276, 63, 76, 18, 2, 128, 150, 170, true), AstralLayout.of(300, 200));
        assertEquals(new AstralLayout(12, 258, 234, 39, 52, 18, 4, 128, 150, 170, false), AstralLayout.of(504, 200));
        assertEquals(new AstralLayout(-7, -7, 24, 63, 76, 18, 1, -22, 0, 20, true), AstralLayout.of(10, 50));
    }
}
