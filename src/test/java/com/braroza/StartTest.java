package com.braroza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.class_442;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** The start job: the stand-in client, with the loader agent, runs the mod's entrypoint and its mixins. */
class StartTest {
    @Test
    void firstTickReplacesTheVanillaTitleScreen() {
        Main game = Main.boot();
        assertEquals(class_442.class, game.client().field_1755.getClass());
        game.run("wait 0.05");
        assertInstanceOf(EvatexTitleScreen.class, game.client().field_1755);
    }
}
