package com.braroza.library;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public final class OriginalBackground {
    private OriginalBackground() {}
    public static BufferedImage render(LibraryCatalog.Entry entry, int width, int height) {
        // The seed is 0 to 12 and rotates the pattern by seed × 0.19 radians, so the same id
        // always renders the same image.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB); int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData(); int seed = Math.floorMod(entry.id().hashCode(), 13); double a = seed * .19; double ca = Math.cos(a), sa = Math.sin(a);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) {
            // Coordinates are centred and divided by height, so the pattern keeps its proportions
            // at any aspect ratio.
            double u = (x - width * .5) / height, v = (y - height * .5) / height, q = u * ca - v * sa, p = u * sa + v * ca, r = Math.hypot(q, p); double brightness;
            if (entry.category().equals("astral")) {
                double ring = Math.exp(-Math.pow((Math.hypot(q, p * (2.6 + seed * .1)) - .27) * 31, 2)), glow = Math.exp(-Math.pow((r - .24) * 8, 2)) * .24, dust = Math.exp(-Math.pow((p - .035 * Math.sin(q * 12)) * 38, 2)) * Math.exp(-q * q * 1.6);
                // Inside radius 0.155 the brightness falls off as (r/0.155)^12, floored at 1.5 %,
                // which leaves a dark core within the ring.
                brightness = .035 + glow + ring * (.48 + .22 * Math.sin(Math.atan2(p, q) * 3 + seed)) + dust * .16; if (r < .155) brightness *= Math.max(.015, Math.pow(r / .155, 12));
            } else {
                // Non-astral categories mix two interfering sine bands with a faint bright centre.
                double a1 = Math.sin(q * (3 + seed * .6) + Math.sin(p * 4) * .8), a2 = Math.sin(p * 9 + a1 * 2), pupil = Math.exp(-r * r * 1.9); brightness = .06 + pupil * .15 + (a2 * .5 + .5) * .2 + (a1 * .5 + .5) * .12;
            }
            // The value is clamped to 0–255 and written into all three channels, which makes the
            // pixel gray.
            int c = (int) Math.max(0, Math.min(255, brightness * 255)); pixels[y * width + x] = c << 16 | c << 8 | c;
        }
        return image;
    }
}
