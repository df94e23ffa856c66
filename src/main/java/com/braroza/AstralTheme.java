/*
 * Holds one fixed dark palette, a global animation switch and a colour blending helper. current
 * returns the same Palette instance on every call, and animations and animated write and read one
 * static flag that starts enabled.
 */
package com.braroza;

public final class AstralTheme {
    private static final Palette PALETTE = new Palette(
            0xFF080808, 0xFF161616, 0x88111111, 0xFFEAEAEA,
            0xFFAAAAAA, 0xFFEFEFEF, 0xFF999999
    );
    private static boolean animate = true;

    private AstralTheme() {
    }

    public static void animations(boolean enabled) {
        animate = enabled;
    }

    public static boolean animated() {
        return animate;
    }

    public static Palette current() {
        return PALETTE;
    }

    /**
     * Interpolates each 8-bit channel of a packed ARGB colour separately after clamping progress
     * to 0..1; blending 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0xFF808080, as 127.5 rounds to 128
     * and alpha stays 255.
     */
    public static int blend(int start, int end, double progress) {
        final double t = Math.max(0.0, Math.min(1.0, progress));
        int result = 0;
        for (var channel = 0; channel <= 24; channel += 8) {
            final int first = start >>> channel & 0xFF;
            final int last = end >>> channel & 0xFF;
            result |= (int) Math.round(first * (1.0 - t) + last * t) << channel;
        }
        return result;
    }

    public record Palette(int background, int backdrop, int panel, int accent, int secondary, int text, int muted) {
    }
}
