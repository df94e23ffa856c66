package com.braroza;

/** Decides whether background playback may run. */
public final class MenuPlaybackPolicy {
    private MenuPlaybackPolicy() {}

    /**
     * Outside a world, any one of the three screen flags allows playback. In a world,
     * inGameMenuBackground is required, together with a decorated menu or a management screen.
     */
    public static boolean allows(boolean inWorld, boolean inGameMenuBackground, boolean titleOrServerList,
            boolean decoratedMenu, boolean managementScreen) {
        if (!inWorld) {
            return titleOrServerList || managementScreen || decoratedMenu;
        }
        return inGameMenuBackground && (decoratedMenu || managementScreen);
    }
}
