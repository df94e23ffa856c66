/*
 * Tests the shortcut button MenuShortcut adds to menus and the geometry it relies on. A shared
 * booted client opens the options screen and a foreign title screen at several window sizes. It
 * checks there is exactly one AstralButton, clear of every other widget, or hidden when the window
 * is too small or a world is on. Direct calls to ShortcutLayout, MenuShortcut.occupied and
 * titleMenu, and CustomWidgetBounds check rectangles and rules with hand-made screens and records.
 */
package com.braroza;

import static org.junit.jupiter.api.Assertions.*;

import com.braroza.ShortcutLayout.Rect;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The menu shortcut job and the placement rules it rests on. */
class MenuShortcutTest {
    @TempDir static Path dir;
    static Main game;

    @BeforeAll static void boot() {
        System.setProperty("standin.gameDir", dir.toString());
        game = Main.boot();
        game.run("wait 0.05");
    }

    /**
     * A bare screen with an empty title; the subclasses differ only in class name, and the
     * titleMenu assertions give them different answers.
     */
    static class Named extends class_437 { Named() { super(class_2561.method_43470("")); } }
    static class OtherModTitleScreen extends Named {}
    static class MainMenu extends Named {}
    static class TitleScreenHelper extends Named {}

    /**
     * The first AstralButton among the current screen's children, or null when it has none.
     */
    static class_339 shortcut() {
        return (class_339) game.client().field_1755.method_25396().stream().filter(c -> c instanceof AstralButton).findFirst().orElse(null);
    }

    static Rect box(class_339 w) { return new Rect(w.method_46426(), w.method_46427(), w.method_25368(), w.method_25364()); }

    @Test
    void optionsAndForeignTitleMenusGetOneShortcutClearOfTheirWidgets() {
        game.run("open options");
        // 427x240 and 320x240 below Done, 800x200 upright at the right edge, 200x100 none.
        for (String size : List.of("854 480 2", "640 480 2", "800 200 1", "200 100 1")) {
            game.run("size " + size);
            game.run("wait 0.05");
            class_339 button = shortcut();
            assertEquals("Wallpaper settings", button.method_25369().getString());
            assertEquals(1, game.client().field_1755.method_25396().stream().filter(c -> c instanceof AstralButton).count());
            // At 200x100 the button still exists, but with both flags false.
            if (size.startsWith("200")) { assertFalse(button.field_22764 || button.field_22763); continue; }
            assertTrue(button.field_22764 && button.field_22763);
            // Height exceeds width only in the 800-wide case.
            assertEquals(size.startsWith("800"), button.method_25364() > button.method_25368(), size);
            for (var child : game.client().field_1755.method_25396())
                if (child != button && child instanceof class_339 w) assertFalse(box(button).overlaps(box(w), 0), size);
        }
        game.run("size 854 480 2");
        assertTrue(game.run("click Wallpaper settings").contains("com.braroza.VideoSelectScreen"));
        assertTrue(game.run("click Back").contains("class_429"));

        // A screen named like another mod's title menu gets the shortcut labelled EVATEX, leading
        // to the background library; with a world on it is absent or hidden, and it returns once
        // the world is off.
        game.client().method_1507(new OtherModTitleScreen());
        game.run("wait 0.05");
        assertEquals("EVATEX", shortcut().method_25369().getString());
        assertTrue(shortcut().field_22764);
        assertTrue(game.run("click EVATEX").contains("BackgroundLibraryScreen"));
        game.run("world on");
        game.client().method_1507(new OtherModTitleScreen());
        game.run("wait 0.05");
        assertTrue(shortcut() == null || !shortcut().field_22764);
        game.run("world off");
        game.run("wait 0.05");
        assertTrue(shortcut().field_22764);
    }

    @Test
    void occupiedBandsAndTitleMenuNames() {
        Named title = new OtherModTitleScreen(), other = new Named() {};
        title.field_22789 = 400;
        title.field_22790 = 240;
        other.field_22789 = 300;
        other.field_22790 = 5;
        // With a null second argument, the 400x240 title yields a 240x80 band centred at 80 = (400
        // - 240) / 2 from y 4, plus an 8-high strip at 232 = 240 - 8. The 5-high screen yields
        // full-width bands of 32 and 8, both at y 0.
        assertEquals(List.of(new Rect(80, 4, 240, 80), new Rect(0, 232, 400, 8)), MenuShortcut.occupied(title, null));
        assertEquals(List.of(new Rect(0, 0, 300, 32), new Rect(0, 0, 300, 8)), MenuShortcut.occupied(other, null));

        assertTrue(MenuShortcut.titleMenu(new MainMenu()) && MenuShortcut.titleMenu(new class_442()));
        assertFalse(MenuShortcut.titleMenu(new TitleScreenHelper()) || MenuShortcut.titleMenu(new class_429(null))
                || MenuShortcut.titleMenu(new EvatexTitleScreen()) || MenuShortcut.titleMenu(null));
        game.run("world on");
        assertFalse(MenuShortcut.titleMenu(title));
        game.run("world off");
    }

    @Test
    void chooseChooseSideAndClear() {
        Rect box = new Rect(0, 50, 10, 10);
        // The gap from the box ending at x 10 to the candidate at 12 is 2, so a margin of 2 passes
        // and 3 fails; a zero-width rect does not block, and x 1 is too close to the left edge for
        // a margin of 2.
        assertTrue(ShortcutLayout.clear(new Rect(12, 50, 10, 10), 100, 100, List.of(box), 2));
        assertFalse(ShortcutLayout.clear(new Rect(12, 50, 10, 10), 100, 100, List.of(box), 3));
        assertTrue(ShortcutLayout.clear(new Rect(2, 2, 96, 96), 100, 100, List.of(new Rect(0, 0, 0, 50)), 2));
        assertFalse(ShortcutLayout.clear(new Rect(1, 2, 10, 10), 100, 100, List.of(), 2));

        // The 100x14 button centres at 150 = (400 - 100) / 2; a band from y 214 pushes it to 198 =
        // 214 - 14 - 2, and true puts it at 298 = 400 - 100 - 2 and 224 = 240 - 14 - 2. A width of
        // 103 cannot fit 100 plus 2 on each side, and a full band leaves no room, so both give
        // null.
        assertEquals(new Rect(150, 214, 100, 14), ShortcutLayout.choose(400, 240, 100, 14, 2, false, List.of(), null));
        assertEquals(new Rect(150, 198, 100, 14), ShortcutLayout.choose(400, 240, 100, 14, 2, false, List.of(new Rect(0, 214, 400, 26)), null));
        assertEquals(new Rect(298, 224, 100, 14), ShortcutLayout.choose(400, 240, 100, 14, 2, true, List.of(), null));
        assertNull(ShortcutLayout.choose(103, 240, 100, 14, 2, false, List.of(), null));
        assertNull(ShortcutLayout.choose(400, 240, 100, 14, 2, false, List.of(new Rect(0, 0, 400, 240)), null));

        // The strip sits at 380 = 400 - 18 - 2 and a length of 400 is cut to 146; it moves to x 2
        // when the right edge is taken and down to 128 below a band ending at 120, and a 90-high
        // window gives null.
        assertEquals(new Rect(380, 82, 18, 100), ShortcutLayout.chooseSide(400, 240, 100, 2, List.of()));
        assertEquals(new Rect(380, 82, 18, 146), ShortcutLayout.chooseSide(400, 240, 400, 2, List.of()));
        assertEquals(new Rect(2, 82, 18, 100), ShortcutLayout.chooseSide(400, 240, 100, 2, List.of(new Rect(370, 0, 30, 200))));
        assertEquals(new Rect(380, 128, 18, 100), ShortcutLayout.chooseSide(400, 240, 100, 2, List.of(new Rect(0, 0, 400, 120))));
        assertNull(ShortcutLayout.chooseSide(400, 90, 100, 2, List.of()));
    }

    /**
     * Accessors named like getters let these records stand for widgets of unknown type, and Object
     * components let tests pass doubles, null or strings.
     */
    public record Box(Object getX, Object getY, Object getWidth, Object getHeight) {}
    public record Hidden(int getX, int getY, int getWidth, int getHeight, Object isVisible, Object getChildren) {}
    public record Point(int getX, int getY) {}

    @Test
    void customWidgetBoundsRoundOutAndFallBack() throws Exception {
        // Bounds round outward: x 1.5 to 1 and the right edge 1.5 + 2.2 = 3.7 to 4, so width 3; y
        // 0.5 to 0 and the bottom 1.5 to 2, so height 2.
        assertEquals(new Rect(1, 0, 3, 2), CustomWidgetBounds.bounds(new Box(1.5, 0.5, 2.2, 1)));
        // No size accessors or a zero width give null, while NaN, null, a string or a 1 << 30
        // width give the UNKNOWN marker, checked by identity.
        assertNull(CustomWidgetBounds.bounds(new Point(1, 2)));
        assertNull(CustomWidgetBounds.bounds(new Box(1, 2, 0, 5)));
        for (Box bad : List.of(new Box(Double.NaN, 0, 1, 1),
                new Box(null, 0, 1, 1), new Box("1", 0, 1, 1), new Box(0, 0, 1 << 30, 1)))
            assertSame(CustomWidgetBounds.UNKNOWN, CustomWidgetBounds.bounds(bad), bad.toString());

        // An explicit false hides a widget; null or no isVisible counts as visible, and a children
        // value that is not a list reads as empty.
        assertFalse(CustomWidgetBounds.visible(new Hidden(0, 0, 1, 1, false, null)));
        assertTrue(CustomWidgetBounds.visible(new Hidden(0, 0, 1, 1, null, null)) && CustomWidgetBounds.visible(new Point(0, 0)));
        assertEquals(List.of(), CustomWidgetBounds.children(new Hidden(0, 0, 1, 1, true, "not a list")));
    }
}
