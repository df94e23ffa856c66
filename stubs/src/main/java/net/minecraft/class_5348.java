// Stand-in for Minecraft's StringVisitable: anything that has plain text.
package net.minecraft;

public interface class_5348 {
    String getString();
}
