/*
 * Paints a full-screen backdrop: an optional dark vertical gradient when the surface is not
 * opaque, a flat dim fill over it, and, when animation is on, a few diagonal meteors placed and
 * faded by wall-clock time. Both public methods call paint; renderMenu forces opacity and a
 * translucent black dim.
 */
package com.braroza;

import net.minecraft.class_332;

/** Quiet behind-image layers for normal and translucent menu surfaces. */
public final class AstralBackdrop {
    private AstralBackdrop() {}

    public static void render(class_332 graphics, int width, int height, boolean opaque, boolean animated) {
        paint(graphics, width, height, opaque, animated, 0);
    }

    public static void renderMenu(class_332 graphics, int width, int height, boolean animated) {
        paint(graphics, width, height, true, animated, 0x30000000);
    }

    private static void paint(class_332 graphics, int width, int height, boolean opaque, boolean animated, int dim) {
        if (!opaque) graphics.method_25296(0, 0, width, height, 0xFF050505, 0xFF181818);
        graphics.method_25294(0, 0, width, height, dim);

        double seconds = System.nanoTime() / 1_000_000_000.0;
        if (!animated) return;

        // Screens whose shorter side is under 280 get two meteors instead of three.
        int falling = Math.min(width, height) < 280 ? 2 : 3;
        for (int index = 0; index < falling; index++) {
            double age = (seconds + index * 4.1) % 13.0;
            // Each meteor shows for 2 of every 13 seconds, staggered by 4.1 s; alpha follows sin
            // over that window, so age 1.0 gives t 0.5 and the peak alpha of 170.
            if (age > 2.0) continue;
            double t = age / 2.0;
            int x = (int) (width * (0.06 + index * 0.24) + height * 1.15 * t) - 41;
            int y = (int) (-height * (0.08 + index * 0.1) + height * 1.15 * t) - 41;
            int alpha = (int) (170 * Math.sin(t * Math.PI)) << 24;
            AstralTypography.meteor(graphics, x, y, alpha | 0x00FFFFFF);
        }
    }
}
