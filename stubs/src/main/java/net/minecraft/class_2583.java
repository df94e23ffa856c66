// Stand-in for Minecraft's text Style: here only the font (null for the default font) and a colour.
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null, null);

    private final class_2960 font;
    private final Integer color;

    private class_2583(class_2960 font, Integer color) {
        this.font = font;
        this.color = color;
    }

    /** withFont */
    public class_2583 method_27704(class_2960 font) { return new class_2583(font, color); }

    /** getFont: the default font is minecraft:default */
    public class_2960 method_27708() { return font == null ? class_327.DEFAULT_FONT : font; }

    /** The RGB colour of the text, or null to keep the colour it is drawn with. */
    public Integer color() { return color; }

    @Override public boolean equals(Object other) {
        return other instanceof class_2583 style && Objects.equals(style.font, font) && Objects.equals(style.color, color);
    }

    @Override public int hashCode() { return Objects.hash(font, color); }

    @Override public String toString() { return "Style{font=" + method_27708() + ", color=" + color + "}"; }
}
