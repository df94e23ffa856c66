/*
 * Boots the game once into a temporary game directory and checks, through the mixins, how the
 * evatexbackgroundvideo fonts are sampled and which pipeline their glyphs carry, and that restyled
 * screens measure and draw text with AstralTypography and no shadow. The first test reads sampler
 * filters from the class_1060 returned by method_1531 and pipelines from StandinFonts glyphs. The
 * second drives the game with run commands, then renders into a small BufferedImage between
 * AstralMenus.beginFrame and endFrame. Both tests share the one booted game, and the second leaves
 * the client on the mods screen.
 */
package com.braroza;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.*;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Font smoothing and native text on restyled screens, through the mixins. */
class AstralFontTest {
    /**
     * Filled by JUnit before boot runs; boot hands it to the game as standin.gameDir so every file
     * lands in a fresh folder.
     */
    @TempDir static Path dir;
    static Main game;

    @BeforeAll
    static void boot() {
        System.setProperty("standin.gameDir", dir.toString());
        // Main.boot reads the property, so the property has to be set on the line before.
        game = Main.boot();
    }

    private static class_2960 id(String path) { return class_2960.method_60654(path); }

    /**
     * Ids in the evatexbackgroundvideo namespace, where the assertions below expect the mod's
     * atlases and pipeline copies.
     */
    private static class_2960 mod(String path) { return class_2960.method_60655("evatexbackgroundvideo", path); }

    @Test
    void modAtlasesSampleLinearWithTheCoveragePipeline() {
        class_1060 textures = game.client().method_1531();
        // Both mod atlases must sample LINEAR while the vanilla default atlas stays NEAREST; the
        // atlas name doubles as the failure message.
        for (String atlas : new String[]{"ui/0", "brand/0"}) assertEquals(FilterMode.LINEAR, textures.method_4619(mod(atlas)).sampler().filter(), atlas);
        assertEquals(FilterMode.NEAREST, textures.method_4619(id("minecraft:default/0")).sampler().filter());
        class_11243 ui = StandinFonts.glyph(mod("ui"), 'A'), vanilla = StandinFonts.glyph(id("minecraft:default"), 'A');
        // For the ui font, comp_4055 gives a copied pipeline named pipeline/ui_text_0 that uses
        // the mod's core/ui_text fragment shader.
        RenderPipeline coverage = ui.comp_4055();
        assertEquals(mod("pipeline/ui_text_0"), coverage.getLocation());
        assertEquals(mod("core/ui_text"), coverage.getFragmentShader());
        // A brand glyph such as 0xE000 must get the very same object, so copies are cached per
        // source pipeline rather than made per font.
        assertSame(coverage, StandinFonts.glyph(mod("brand"), 0xE000).comp_4055(), "one copy per source pipeline");
        assertEquals(FilterMode.LINEAR, ui.comp_4056().sampler().filter());
        // The vanilla glyph keeps TEXT_INTENSITY itself, not a copy.
        assertSame(class_10799.TEXT_INTENSITY, vanilla.comp_4055());
        assertEquals(FilterMode.NEAREST, vanilla.comp_4056().sampler().filter());
        // A different source pipeline, TEXT, yields a separate copy whose name ends in 1 instead
        // of 0.
        assertEquals(mod("pipeline/ui_text_1"), FontCoverage.pipeline(class_10799.TEXT).getLocation());
        // An owned colour texture keeps its pipeline but samples linear.
        class_1043 colour = new class_1043(() -> "colour", new class_1011(class_1011.class_1012.field_4997, 4, 4, false));
        // Registering the texture under a path in the mod namespace is what makes it count as
        // owned; the glyph then keeps the plain TEXT pipeline rather than a coverage copy.
        textures.method_4616(mod("ui_medium/9"), colour);
        class_11243 glyph = new class_11243(new class_11767(new GpuTextureView(colour.method_68004())));
        assertSame(class_10799.TEXT, glyph.comp_4055());
        assertEquals(FilterMode.LINEAR, glyph.comp_4056().sampler().filter());
    }

    /** Draws white text onto a clear image in a frame of the screen; true when a pixel is not white (a shadow). */
    private static boolean shadowed(Consumer<class_332> draw) {
        // A new 60 by 12 ARGB image is all zero pixels, so only pixels the draw touches pass the
        // alpha test below.
        BufferedImage image = new BufferedImage(60, 12, BufferedImage.TYPE_INT_ARGB);
        // beginFrame with the current screen makes the restyle rules apply to the draw; the
        // finally block closes the frame even if drawing throws, so no frame stays open for later
        // checks.
        AstralMenus.beginFrame(game.client().field_1755);
        try {
            draw.accept(new class_332(image, 1));
        } finally {
            AstralMenus.endFrame();
        }
        // pixel >>> 24 is the alpha byte; for example 0xFFFFFFFF (opaque white) passes, 0x00000000
        // is skipped as untouched, and an opaque 0xFF3F3F3F counts as shadow.
        for (int pixel : image.getRGB(0, 0, 60, 12, null, 0, 60)) if (pixel >>> 24 != 0 && (pixel & 0xFFFFFF) != 0xFFFFFF) return true;
        return false;
    }

    @Test
    void restyledScreensDrawVanillaTextInTheUiFontWithoutShadow() {
        class_327 renderer = game.client().field_1772;
        class_2561 done = class_2561.method_43470("Done");
        // The Video Settings screen reached at 1280 by 720, GUI scale 1, must be one AstralMenus
        // restyles.
        game.run("size 1280 720 1");
        game.run("open options");
        game.run("click Video Settings...");
        assertTrue(AstralMenus.active(game.client().field_1755));
        game.client().render();
        // One render makes StandinFonts.lastPipeline hold the pipeline of the last glyph drawn on
        // that screen.
        assertEquals(mod("pipeline/ui_text_0"), StandinFonts.lastPipeline.getLocation());
        AstralMenus.beginFrame(game.client().field_1755);
        // Inside a frame, method_1727 must report AstralTypography's width for the same string.
        assertEquals(AstralTypography.width("iiii"), renderer.method_1727("iiii"));
        AstralMenus.endFrame();
        // Each draw asks for a shadow (true) in opaque white (-1), yet none appears; the
        // Component, String and class_7842 widget paths are each covered.
        assertFalse(shadowed(g -> g.method_51439(renderer, done, 0, 0, -1, true)));
        assertFalse(shadowed(g -> g.method_51433(renderer, "Done", 0, 0, -1, true)));
        assertFalse(shadowed(g -> new class_7842(0, 0, 60, 12, done, renderer).method_25394(g, 0, 0, 0)));
        assertEquals(mod("pipeline/ui_text_0"), StandinFonts.lastPipeline.getLocation());
        // The mods screen is not restyled, so the same shadowed call leaves non-white pixels, the
        // vanilla TEXT_INTENSITY pipeline is used, and the width no longer matches
        // AstralTypography.
        game.run("open mods");
        assertTrue(shadowed(g -> g.method_51439(renderer, done, 0, 0, -1, true)));
        assertSame(class_10799.TEXT_INTENSITY, StandinFonts.lastPipeline);
        assertNotEquals(AstralTypography.width("iiii"), renderer.method_1727("iiii"));
    }
}
