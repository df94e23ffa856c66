package com.braroza;

/** Implemented by screens that host the menu shortcut. */
public interface ShortcutHost {
    /**
     * Implementers must use these exact prefixed names.
     */
    void evatex$refreshShortcut();

    boolean evatex$isShortcut(Object button);
}
