// Stand-in for Minecraft's Text: a literal or translated string with one style.
package net.minecraft;

public interface class_2561 extends class_5348 {
    /** literal */
    static class_5250 method_43470(String text) { return new class_5250(text, null, new Object[0]); }

    /** translatable */
    static class_5250 method_43471(String key) { return new class_5250(null, key, new Object[0]); }

    /** translatable with %s arguments (texts or plain values) */
    static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, args.clone()); }

    /** getStyle */
    class_2583 method_10866();

    /** asOrderedText */
    default class_5481 method_30937() { return class_5481.styled(getString(), method_10866()); }

    /** copy */
    class_5250 method_27661();
}
