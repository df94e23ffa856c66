// Stand-in for Minecraft's Session: who is playing.
package net.minecraft;

public final class class_320 {
    private final String username;

    public class_320(String username) { this.username = username; }

    /** getUsername */
    public String method_1676() { return username; }
}
