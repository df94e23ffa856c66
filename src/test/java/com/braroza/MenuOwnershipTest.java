/*
 * Feeds MenuOwnership.shouldOpen one screen kind per tick and records which ticks answer true. One
 * instance keeps state across calls, so each sequence starts from a new one. The last test instead
 * continues one instance, to show that a false setting or a server switch resets it.
 */
package com.braroza;

import static com.braroza.MenuOwnership.Kind.EVATEX;
import static com.braroza.MenuOwnership.Kind.FOREIGN;
import static com.braroza.MenuOwnership.Kind.NONE;
import static com.braroza.MenuOwnership.Kind.VANILLA;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** When the mod's title screen may open: the screen kinds seen tick by tick and the answers. */
class MenuOwnershipTest {
    @TempDir static Path gameDir;

    @BeforeAll
    static void gameDir() {
        System.setProperty("standin.gameDir", gameDir.toString());
    }

    /** Feeds the kinds with the setting on and no server switch; the ticks that answered true. */
    private static List<Integer> opens(MenuOwnership ownership, MenuOwnership.Kind... kinds) {
        List<Integer> opened = new ArrayList<>();
        // Ticks are indexes into kinds, so List.of(0, 3) means the first and fourth kinds answered
        // true.
        for (int tick = 0; tick < kinds.length; tick++) if (ownership.shouldOpen(true, false, kinds[tick])) opened.add(tick);
        return opened;
    }

    @Test
    void firstSightOpensAndAReturnThroughNoneReopensOnce() {
        assertEquals(List.of(0, 3, 6), opens(new MenuOwnership(), VANILLA, EVATEX, NONE, VANILLA, EVATEX, NONE, VANILLA, EVATEX));
        // The VANILLA at 4 follows the one at 3 with no mod screen between them, and after that
        // even the return through NONE at 7 stays closed.
        assertEquals(List.of(0, 3), opens(new MenuOwnership(), VANILLA, EVATEX, NONE, VANILLA, VANILLA, EVATEX, NONE, VANILLA));
    }

    @Test
    void aForeignScreenOrADirectReturnYields() {
        assertEquals(List.of(), opens(new MenuOwnership(), FOREIGN, VANILLA, NONE, VANILLA));
        assertEquals(List.of(0), opens(new MenuOwnership(), VANILLA, EVATEX, FOREIGN, NONE, VANILLA));
        assertEquals(List.of(0), opens(new MenuOwnership(), VANILLA, EVATEX, VANILLA, NONE, VANILLA));
    }

    @Test
    void aChangedSettingOrAServerSwitchStartsOver() {
        MenuOwnership ownership = new MenuOwnership();
        assertEquals(List.of(), opens(ownership, FOREIGN, VANILLA));
        // A false setting here, and later a server switch, each answer false and let the next
        // VANILLA open again at tick 0.
        assertEquals(false, ownership.shouldOpen(false, false, VANILLA));
        assertEquals(List.of(0), opens(ownership, VANILLA, EVATEX, VANILLA));
        assertEquals(false, ownership.shouldOpen(true, true, VANILLA));
        assertEquals(List.of(0), opens(ownership, VANILLA));
    }
}
