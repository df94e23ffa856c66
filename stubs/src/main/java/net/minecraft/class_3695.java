// Stand-in for Minecraft's Profiler; nothing is profiled.
package net.minecraft;

public interface class_3695 {
}
