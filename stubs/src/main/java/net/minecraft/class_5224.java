// Stand-in for Minecraft's CharacterVisitor: receives styled text one code point at a time.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    /** Returns false to stop the visit. */
    boolean accept(int index, class_2583 style, int codePoint);
}
