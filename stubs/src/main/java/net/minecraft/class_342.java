// Stand-in for Minecraft's TextFieldWidget: one line of editable text with a cursor.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 renderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private class_2561 placeholder;
    private BiFunction<String, Integer, class_5481> formatter = (line, start) -> class_5481.styled(line, class_2583.field_24360);
    private Consumer<String> changedListener;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.renderer = renderer;
    }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) change(text.substring(0, maxLength));
    }

    /** setText */
    public void method_1852(String text) {
        change(text.length() > maxLength ? text.substring(0, maxLength) : text);
        cursor = this.text.length();
    }

    /** getText */
    public String method_1882() { return text; }

    /** setPlaceholder: shown while the field is empty */
    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    /** Sets how the visible text (and the index it starts at) is turned into styled text. */
    public void method_73210(BiFunction<String, Integer, class_5481> formatter) { this.formatter = formatter; }

    /** setChangedListener */
    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }

    /** getCursor */
    public int method_1881() { return cursor; }

    /** setCursor */
    public void method_1875(int cursor) { this.cursor = Math.max(0, Math.min(text.length(), cursor)); }

    /** A click only focuses the field, so no click sound. */
    @Override public void method_25354(class_1144 soundManager) {}

    private void change(String value) {
        if (value.equals(text)) return;
        text = value;
        cursor = Math.min(cursor, text.length());
        if (changedListener != null) changedListener.accept(text);
    }

    @Override public boolean method_25400(char chr, int modifiers) {
        if (!field_22763 || !method_25370() || chr < ' ' || chr == 127 || text.length() >= maxLength) return false;
        int at = cursor;
        cursor = at + 1;
        change(text.substring(0, at) + chr + text.substring(at));
        return true;
    }

    /**
     * Only Backspace, Left and Right are handled here, with no selection, so the cursor is a
     * single point; unlike Minecraft's text field, Delete, Home, End, Ctrl word moves and
     * select-all, copy, cut and paste do nothing in this stub.
     */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !method_25370()) return false;
        switch (keyCode) {
            case KEY_BACKSPACE -> {
                if (cursor > 0) {
                    int at = cursor;
                    cursor = at - 1;
                    change(text.substring(0, at - 1) + text.substring(at));
                }
            }
            case KEY_LEFT -> method_1875(cursor - 1);
            case KEY_RIGHT -> method_1875(cursor + 1);
            default -> { return false; }
        }
        return true;
    }

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        context.method_25294(x, y, x + w, y + h, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF000000);
        int textY = y + (h - 8) / 2;
        if (text.isEmpty() && placeholder != null) context.method_51439(renderer, placeholder, x + 4, textY, 0xFF707070, false);
        // The visible part starts where the rest up to the cursor still fits.
        int start = 0;
        while (start < cursor && renderer.method_1727(text.substring(start, cursor)) > w - 10) start++;
        String shown = text.substring(start);
        while (!shown.isEmpty() && renderer.method_1727(shown) > w - 8) shown = shown.substring(0, shown.length() - 1);
        int color = field_22763 ? 0xFFE0E0E0 : 0xFF707070;
        if (!shown.isEmpty()) context.method_51430(renderer, formatter.apply(shown, start), x + 4, textY, color, true);
        if (method_25370()) {
            int caret = x + 4 + renderer.method_30880(formatter.apply(text.substring(start, Math.min(cursor, start + shown.length())), start));
            context.method_25294(caret, textY - 1, caret + 1, textY + 10, 0xFFD0D0D0);
        }
    }
}
