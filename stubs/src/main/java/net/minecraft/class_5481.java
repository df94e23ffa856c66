// Stand-in for Minecraft's OrderedText: styled code points handed to a visitor in display order.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** Returns false when the visitor stopped early. */
    boolean accept(class_5224 visitor);

    /** The code points of a string, all in one style. */
    static class_5481 styled(String text, class_2583 style) {
        return visitor -> {
            for (int index = 0; index < text.length(); index += Character.charCount(text.codePointAt(index)))
                if (!visitor.accept(index, style, text.codePointAt(index))) return false;
            return true;
        };
    }
}
