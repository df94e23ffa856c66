/*
 * Computes a centred content area from the screen size: up to 640 px wide (480 when narrow), split
 * into two columns with a 12 px gap unless the screen is under 320 px wide, plus fixed vertical
 * anchors measured from the top and bottom.
 */
package com.braroza;

/** Shared Astral canvas rectangles and deterministic row capacity. */
public record AstralLayout(int left, int right, int colWidth, int headerY, int top, int step, int rows, int pagerY, int statusY, int footerY, boolean singleColumn) {
    public static AstralLayout of(int screenWidth, int screenHeight) {
        boolean compact = screenWidth < 320;
        int width = Math.max(24, Math.min(compact ? 480 : 640, screenWidth - 24));
        int colWidth = compact ? width : (width - 12) / 2, left = (screenWidth - width) / 2;
        int top = compact ? 76 : screenHeight < 210 ? 52 : 62, step = screenHeight < 280 ? 18 : 24, pagerY = screenHeight - 72;
        // Rows fit between top and pager; height 300 gives top 62, step 24, pager 228 and (228 - 4
        // - 62) / 24 = 6.
        int rows = Math.max(1, (pagerY - 4 - top) / step);
        return new AstralLayout(left, compact ? left : left + colWidth + 12, colWidth, top - 13, top, step, rows, pagerY, screenHeight - 50, screenHeight - 30, compact);
    }
}
