/*
 * Geometry for placing a fixed-size control on a screen without touching any occupied rectangle.
 * clear tests one candidate against the screen edges and every occupied box, using a margin for
 * both. choose returns a preferred spot if it is free, and otherwise scores many candidate spots
 * by their distance from it. chooseSide scans for vertical bands at the right and left edges. Each
 * method depends only on its arguments.
 */
package com.braroza;

import java.util.ArrayList;
import java.util.List;

/** Pure placement rules for the menu shortcut. */
public final class ShortcutLayout {
    private ShortcutLayout() {}

    public record Rect(int x, int y, int width, int height) {
        public int right() { return x + width; }
        public int bottom() { return y + height; }

        /**
         * The margin widens each comparison, so boxes closer than margin count as overlapping:
         * with margin 2 and equal y ranges, a box ending at x 50 overlaps one starting at 51 but
         * not one starting at 52.
         */
        public boolean overlaps(Rect other, int margin) {
            return x < other.right() + margin && right() + margin > other.x
                    && y < other.bottom() + margin && bottom() + margin > other.y;
        }
    }

    public static boolean clear(Rect box, int width, int height, List<Rect> occupied, int margin) {
        // The box must also lie inside the screen at least margin away from every edge.
        if (box == null || box.width <= 0 || box.height <= 0 || box.x < margin || box.y < margin
                || box.right() > width - margin || box.bottom() > height - margin) return false;
        // Occupied boxes with zero or negative size never block.
        for (Rect rect : occupied) if (rect.width > 0 && rect.height > 0 && box.overlaps(rect, margin)) return false;
        return true;
    }

    public static Rect choose(int width, int height, int controlWidth, int controlHeight, int margin,
            boolean corner, List<Rect> occupied, Rect previous) {
        // Null when the screen cannot fit the control plus a margin on both sides.
        if (width < controlWidth + margin * 2 || height < controlHeight + margin * 2) return null;
        int preferredX = corner ? width - controlWidth - margin : (width - controlWidth) / 2;
        // For a 400x240 screen and a 100x14 control, not in the corner, the preferred spot is
        // (150, 214); screens under 220 tall use y margin + 2 instead.
        int preferredY = corner ? height - controlHeight - margin
                : height >= 220 ? height - controlHeight - 12 : margin + 2;
        Rect preferred = new Rect(preferredX, preferredY, controlWidth, controlHeight);
        if (clear(preferred, width, height, occupied, margin)) return preferred;

        // Try the edges, the spots next to each occupied box and a coarse grid; the free spot
        // closest to the preferred one wins.
        List<Rect> candidates = new ArrayList<>();
        int edgeX = width - controlWidth - margin, edgeY = height - controlHeight - margin;
        for (int x : new int[] { preferred.x, margin, edgeX }) {
            // Three x values by four y values give 12 edge and centre candidates.
            for (int y : new int[] { preferred.y, edgeY, margin, (height - controlHeight) / 2 })
                candidates.add(new Rect(x, y, controlWidth, controlHeight));
        }
        for (Rect rect : occupied) {
            int above = rect.y - controlHeight - margin, below = rect.bottom() + margin;
            int left = rect.x - controlWidth - margin, right = rect.right() + margin;
            // For each occupied box: spots above and below it, aligned with the preferred x and
            // with the box's left and right edges, then spots to its left and right, aligned with
            // the preferred y and with its top and bottom.
            for (int x : new int[] { preferred.x, rect.x, rect.right() - controlWidth }) {
                candidates.add(new Rect(x, above, controlWidth, controlHeight));
                candidates.add(new Rect(x, below, controlWidth, controlHeight));
            }
            for (int y : new int[] { preferred.y, rect.y, rect.bottom() - controlHeight }) {
                candidates.add(new Rect(left, y, controlWidth, controlHeight));
                candidates.add(new Rect(right, y, controlWidth, controlHeight));
            }
        }
        // A 9x9 grid that reaches from the margin to both far edges inclusive.
        for (int row = 0; row <= 8; row++)
            for (int column = 0; column <= 8; column++)
                candidates.add(new Rect(margin + (edgeX - margin) * column / 8,
                        margin + (edgeY - margin) * row / 8, controlWidth, controlHeight));

        Rect best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        for (Rect candidate : candidates) {
            if (!clear(candidate, width, height, occupied, margin)) continue;
            double dx = (double) (candidate.x - preferred.x) / Math.max(1, width);
            double dy = (double) (candidate.y - preferred.y) / Math.max(1, height);
            // Offsets are taken as fractions of the screen size, and vertical distance weighs 1.5
            // times as much as horizontal: dx 0.1 and dy 0.1 score 0.01 + 0.015 = 0.025. Because
            // only strictly lower scores replace the best, the earliest candidate wins a tie.
            double score = dx * dx + dy * dy * 1.5D;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        // Null if no candidate is clear.
        return best;
    }

    /**
     * Places a vertical shortcut in a free band along the right or left edge, below the top third
     * of the screen.
     */
    public static Rect chooseSide(int width, int height, int buttonHeight, int margin, List<Rect> occupied) {
        // The bar is 18 wide and runs in a band from a third of the height plus margin down to 12
        // above the bottom. The caller passes its button width as buttonHeight, which becomes the
        // bar length.
        int controlWidth = 18, top = height / 3 + margin, bottom = height - 12;
        // With height 240 and margin 2 the band is 82 to 228, so a 120 button gives a 120-long
        // bar, while a 200 button is cut to 146.
        int controlHeight = Math.min(buttonHeight, bottom - top);
        if (controlHeight < 52 || width < controlWidth + margin * 2) return null;
        // For 240 high and 120 long, (240 - 120) / 2 = 60 lies above the band, so the bar is moved
        // to 82.
        int centered = Math.max(top, (height - controlHeight) / 2);
        int bottomY = height - controlHeight - 12;
        List<Integer> preferredYs = new ArrayList<>();
        preferredYs.add(centered);
        preferredYs.add(bottomY);
        for (Rect rect : occupied) {
            preferredYs.add(rect.y - controlHeight - margin);
            preferredYs.add(rect.bottom() + margin);
        }
        for (int y : preferredYs) {
            if (y < top || y + controlHeight > height - 12) continue;
            // At each height the right edge is tried before the left. Heights are tried centred
            // first, then at the bottom, then next to each occupied box, and the first clear spot
            // is returned.
            for (int x : new int[] { width - controlWidth - margin, margin }) {
                Rect side = new Rect(x, y, controlWidth, controlHeight);
                if (clear(side, width, height, occupied, margin)) return side;
            }
        }
        return null;
    }
}
