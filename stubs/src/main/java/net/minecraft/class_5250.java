// Stand-in for Minecraft's MutableText: the one Text implementation, its style can be replaced.
package net.minecraft;

public final class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override public class_2583 method_10866() { return style; }

    @Override public class_5250 method_27661() { return new class_5250(literal, key, args).method_10862(style); }

    /** The literal, or the translation of the key in the loaded language with its arguments put in. */
    @Override public String getString() {
        return literal != null ? literal : class_2477.format(key, args);
    }

    @Override public String toString() { return getString(); }
}
