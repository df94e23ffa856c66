/*
 * Finds a place for the menu shortcut button that avoids screen areas already in use. occupied
 * walks every visible widget reachable from the screen and adds fixed reserved bands. State.place
 * passes those rectangles to ShortcutLayout, recomputing only when the screen size, the button
 * width or the occupied set changes, then moves and reshapes the button, or hides and disables it.
 * The widget walk is bounded by a shared identity set, a depth limit and per-container child
 * limits, so cyclic or very large widget trees still finish.
 */
package com.braroza;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_4069;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_8021;

/** Keeps the menu shortcut clear of vanilla and addon-owned interface areas. */
public final class MenuShortcut {
    private MenuShortcut() {}

    public static boolean customUi() {
        return AtlasCompatibility.isCustomUi();
    }

    public static boolean optionsMenu(class_437 screen) { return screen instanceof class_429; }

    /**
     * True only when class_310.method_1551().field_1687 is null, the screen is not an
     * EvatexTitleScreen, and it is either a class_442 or has a lower-cased simple class name
     * ending in one of the listed names; for example, a class named CustomMainMenu matches.
     */
    public static boolean titleMenu(class_437 screen) {
        return screen != null && class_310.method_1551().field_1687 == null
                && !(screen instanceof EvatexTitleScreen)
                && (screen instanceof class_442 || screen.getClass().getSimpleName().toLowerCase(Locale.ROOT)
                .matches(".*(mainmenu|mainmenuscreen|titlescreen|titlemenuscreen|homescreen)$"));
    }

    public static List<ShortcutLayout.Rect> occupied(class_437 screen, Object excluded) {
        List<ShortcutLayout.Rect> boxes = widgets(screen, excluded);
        int width = screen.field_22789, height = screen.field_22790;
        // On title menus the reserved block spans the middle three fifths of the width from y 4,
        // and its height is 85 or a third of the screen height, whichever is smaller; a 400x240
        // screen reserves x 80 to 320 with height 80.
        if (titleMenu(screen)) boxes.add(new ShortcutLayout.Rect(width / 5, 4, width * 3 / 5,
                Math.min(85, height / 3)));
        else boxes.add(new ShortcutLayout.Rect(0, 0, width, 32));
        // Math.max keeps the bottom strip at y 0 or below on screens shorter than 8 pixels.
        boxes.add(new ShortcutLayout.Rect(0, Math.max(0, height - 8), width, 8));
        return boxes;
    }

    /**
     * Collects the bounds of the visible widgets on the screen, except the excluded one. Parts whose
     * bounds or children cannot be read are reported as {@link CustomWidgetBounds#UNKNOWN}.
     */
    public static List<ShortcutLayout.Rect> widgets(class_437 screen, Object excluded) {
        List<ShortcutLayout.Rect> found = new ArrayList<>();
        // The identity set keeps equal but distinct widgets apart and stops an object reached
        // twice from being visited again.
        collect(screen, excluded, found, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
        return found;
    }

    private static void collect(Object value, Object excluded, List<ShortcutLayout.Rect> found, Set<Object> seen, int depth) {
        // State.place passes the shortcut as excluded, so the button and its children never block
        // its own placement.
        if (value == null || value == excluded || !seen.add(value)) return;
        // After 512 visited objects or below depth 8, the walk reports a rectangle covering the
        // screen, so that space counts as taken rather than unchecked. Halving MAX_VALUE keeps
        // right() and bottom() from overflowing.
        if (seen.size() > 512 || depth > 8) { found.add(new ShortcutLayout.Rect(0, 0, Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2)); return; }
        // A class_339 with field_22764 false is skipped together with all its children.
        if (value instanceof class_339 widget && !widget.field_22764) return;
        // Objects that are class_8021 add their own bounds when both sides are positive. Other
        // objects that are not screens go through CustomWidgetBounds, and screens add no box of
        // their own.
        if (value instanceof class_8021 positioned) {
            if (positioned.method_25368() > 0 && positioned.method_25364() > 0)
                found.add(new ShortcutLayout.Rect(positioned.method_46426(), positioned.method_46427(),
                        positioned.method_25368(), positioned.method_25364()));
        } else if (!(value instanceof class_437)) {
            if (!CustomWidgetBounds.visible(value)) return;
            ShortcutLayout.Rect bounds = CustomWidgetBounds.bounds(value);
            if (bounds != null) found.add(bounds);
        }
        if (value instanceof class_4069 container) {
            int children = 0;
            for (Object child : container.method_25396()) {
                if (++children > 512) { found.add(CustomWidgetBounds.UNKNOWN); return; }
                collect(child, excluded, found, seen, depth + 1);
                // Once the shared set passes 512, the deeper call has already added the
                // full-screen rectangle, so the remaining siblings are skipped.
                if (seen.size() > 512) return;
            }
        } else if (!(value instanceof class_437)) {
            try {
                int children = 0;
                for (Object child : CustomWidgetBounds.children(value)) {
                    if (++children > 512) { found.add(CustomWidgetBounds.UNKNOWN); return; }
                    collect(child, excluded, found, seen, depth + 1);
                    if (seen.size() > 512) return;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // The catch also covers the recursive calls, so a failure anywhere below this
                // object adds UNKNOWN instead of escaping from place.
                found.add(CustomWidgetBounds.UNKNOWN);
            }
        }
    }

    /** Remembers the last placement so the shortcut moves only when the layout changes. */
    public static final class State {
        private List<ShortcutLayout.Rect> lastOccupied;
        /**
         * The starting value of -1, together with a null lastOccupied, makes the first call always
         * compute a placement.
         */
        private int lastWidth = -1;
        private int lastHeight = -1;
        private int lastButtonWidth = -1;
        private ShortcutLayout.Rect previous;

        public void place(class_437 screen, AstralButton shortcut) {
            List<ShortcutLayout.Rect> occupied = occupied(screen, shortcut);
            int width = screen.field_22789, height = screen.field_22790;
            // Label width plus 20, clamped to 100..144: a 60-pixel label gives 100 and a 130-pixel
            // label gives 144.
            int buttonWidth = Math.max(100, Math.min(144, class_310.method_1551().field_1772
                    .method_1727(shortcut.method_25369().getString()) + 20));
            if (width != lastWidth || height != lastHeight || buttonWidth != lastButtonWidth
                    || !occupied.equals(lastOccupied)) {
                lastOccupied = occupied;
                lastWidth = width;
                lastHeight = height;
                lastButtonWidth = buttonWidth;
                previous = ShortcutLayout.choose(width, height, buttonWidth, 14, 2, false, occupied, previous);
                // Prefer a vertical side band when the chosen spot sits in the upper part of the screen.
                ShortcutLayout.Rect side = ShortcutLayout.chooseSide(width, height, buttonWidth, 2, occupied);
                // On a 240-high screen the cut-off is y 96, so a bottom-area result at y 214 is
                // kept, while one at y 50 is replaced by the side band when a side band exists.
                if (side != null && (previous == null || previous.y() < height * 0.4D)) previous = side;
                // As a last resort a narrower 72-pixel button is tried.
                if (previous == null) previous = ShortcutLayout.choose(width, height, 72, 14, 2, false, occupied, null);
            }
            // Without a free spot the shortcut is hidden and inactive.
            shortcut.field_22764 = previous != null;
            shortcut.field_22763 = previous != null;
            if (previous != null) {
                // The shape is vertical when the spot is taller than it is wide, and right-aligned
                // when its x is past the middle of the screen.
                shortcut.shortcutShape(previous.width(), previous.height(),
                        previous.height() > previous.width(), previous.x() > width / 2);
                shortcut.method_46421(previous.x());
                shortcut.method_46419(previous.y());
            }
        }
    }
}
