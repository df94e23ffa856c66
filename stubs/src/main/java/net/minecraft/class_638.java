// Stand-in for Minecraft's ClientWorld: only whether one is loaded matters, so it holds nothing.
package net.minecraft;

public final class class_638 {
}
