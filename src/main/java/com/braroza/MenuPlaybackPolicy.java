package com.braroza;

/** Decides whether background playback may run. */
public final class MenuPlaybackPolicy {
    private MenuPlaybackPolicy() {}

    /**
     * Off the menu, any one of the three flags allows playback. On the menu, muteEnabled is
     * required, together with an open game or background play.
     */
    public static boolean allows(boolean menuScreen, boolean muteEnabled, boolean muteForced, boolean gameOpen,
            boolean playInBackgroundOnUnfocus) {
        if (!menuScreen) {
            return muteForced || playInBackgroundOnUnfocus || gameOpen;
        }
        return muteEnabled && (gameOpen || playInBackgroundOnUnfocus);
    }
}
