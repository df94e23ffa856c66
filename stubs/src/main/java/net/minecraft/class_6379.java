// Stand-in for Minecraft's Selectable: marks an element that focus navigation may land on.
package net.minecraft;

public interface class_6379 {
}
