// Stand-in for Minecraft's Keyboard: here only the clipboard, kept in memory as the window would.
package net.minecraft;

public final class class_309 {
    private volatile String clipboard = "";

    /** setClipboard */
    public void method_1455(String text) { clipboard = text; }

    /** getClipboard */
    public String method_1460() { return clipboard; }
}
