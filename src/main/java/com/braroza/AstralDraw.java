/*
 * Shared drawing helpers built on the GUI fill and pose stack: a rounded rectangle built from five
 * filled strips, scaled text drawn by translating and scaling the pose around AstralTypography,
 * and embossed text made of three stacked layers. Every pose change is pushed and then popped in a
 * finally block, so the stack is left as it was found.
 */
package com.braroza;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/** Small shared drawing helpers. */
public final class AstralDraw {
    private AstralDraw() {}

    public static void rounded(class_332 graphics, int x, int y, int width, int height, int color) {
        // Under 6 px on either side the 3-pixel corner strips would not fit, so a plain rectangle
        // is drawn.
        if (width < 6 || height < 6) { graphics.method_25294(x, y, x + width, y + height, color); return; }
        // Top strips are inset 3 px then 1 px, the middle is full width, and the bottom mirrors
        // the top, cutting each corner into small steps.
        graphics.method_25294(x + 3, y, x + width - 3, y + 1, color);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + 3, color);
        graphics.method_25294(x, y + 3, x + width, y + height - 3, color);
        graphics.method_25294(x + 1, y + height - 3, x + width - 1, y + height - 1, color);
        graphics.method_25294(x + 3, y + height - 1, x + width - 3, y + height, color);
    }

    public static void homeIcon(class_332 graphics, int which, int x, int y, int color) {
        AstralTypography.icon(graphics, which, x, y, color);
    }

    public static void displayText(class_332 graphics, String value, int x, int y, float scale, int color) {
        Matrix3x2fStack stack = graphics.method_51448();
        stack.pushMatrix();
        try { stack.translate(x, y); stack.scale(scale, scale); AstralTypography.drawScaled(graphics, value, 0, 0, color, scale); }
        finally { stack.popMatrix(); }
    }

    /** Embossed surface in the EvaTex visual language; the glyph mask remains crisp. */
    public static void wallpaperText(class_332 graphics, String value, int x, int y, float scale, int color) {
        // Two faint shadow layers, offset by fractions of one GUI pixel, beneath the main text.
        float guiStep = 1f / class_310.method_1551().method_22683().method_4495();
        // Shadow alphas scale with the text's own alpha: opaque text (255) gives layers of 32 and
        // 100, and alpha 128 gives 16 and 50.
        int alpha = (color >>> 24);
        wallpaperLayer(graphics, value, x + guiStep * 1.1f, y + guiStep * 1.25f, scale, (32 * alpha / 255 << 24) | 0x0017191D);
        wallpaperLayer(graphics, value, x + guiStep * .25f, y + guiStep * .55f, scale, (100 * alpha / 255 << 24) | 0x0024262C);
        wallpaperLayer(graphics, value, x, y, scale, color);
    }

    /**
     * Uses the same translate-then-scale as displayText, but with float origins so sub-pixel
     * shadow offsets are kept.
     */
    private static void wallpaperLayer(class_332 graphics, String value, float x, float y, float scale, int color) {
        Matrix3x2fStack stack = graphics.method_51448();
        stack.pushMatrix();
        try { stack.translate(x, y); stack.scale(scale, scale); AstralTypography.drawScaled(graphics, value, 0, 0, color, scale); }
        finally { stack.popMatrix(); }
    }
}
