// Stand-in for Minecraft's ResourceManager; the stand-in reads its resources from the class path instead.
package net.minecraft;

public interface class_3300 {
}
