package com.braroza;

/** Decides when the EVATEX menu may open without overriding a screen another mod took over. */
public final class MenuOwnership {
    public enum Kind {
        NONE,
        VANILLA,
        EVATEX,
        FOREIGN
    }

    private boolean enabledBefore;
    private boolean entered;
    private boolean yielded;
    private boolean away;

    /**
     * Called repeatedly with the current screen kind. Returns true only on the first sight of the
     * vanilla title, or on a return to it through NONE after the EVATEX menu was shown. Any
     * foreign screen, or the vanilla title reached directly from the EVATEX menu, stops reopening
     * until the next reset.
     */
    public boolean shouldOpen(boolean enabled, boolean inWorld, Kind current) {
        // A changed setting or a loaded world starts the tracking over.
        if (enabled != enabledBefore || inWorld) {
            entered = false;
            yielded = false;
            away = false;
            enabledBefore = enabled;
        }
        if (!enabled || inWorld) return false;
        if (current == Kind.EVATEX) {
            entered = true;
            away = false;
            return false;
        }
        if (current == Kind.NONE) {
            if (entered) away = true;
            return false;
        }
        // Must stay ahead of the yield check below, which also matches VANILLA with entered set.
        if (current == Kind.VANILLA && entered && away && !yielded) {
            // Returning to the vanilla title after leaving the EVATEX menu reopens it once.
            away = false;
            return true;
        }
        if (current == Kind.FOREIGN || current == Kind.VANILLA && entered) {
            yielded = true;
            return false;
        }
        if (current == Kind.VANILLA && !yielded) {
            // First sight of the vanilla title opens the EVATEX menu.
            entered = true;
            return true;
        }
        return false;
    }
}
