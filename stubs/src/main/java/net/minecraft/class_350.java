// Stand-in for Minecraft's EntryListWidget: a box of equal-height rows, scrolled a row at a time, one of them selected.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class class_350<E extends class_350.Entry> extends class_339 {
    protected final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;
    /** Index of the top row shown; rows are shown whole, so nothing is drawn outside the box. */
    private int first;
    private Runnable selectionListener = () -> {};

    public class_350(int width, int height, int y, int itemHeight) {
        super(0, y, width, height, class_2561.method_43470(""));
        this.itemHeight = itemHeight;
    }

    /** getSelectedOrNull */
    public E method_25334() { return selected; }

    public void setSelected(E entry) {
        selected = entry;
        int index = entries.indexOf(entry);
        if (index >= 0) first = Math.max(Math.min(first, index), index - visibleRows() + 1);
        selectionListener.run();
    }

    /** Runs the listener now and after each change of the selection. */
    public void onSelectionChanged(Runnable listener) {
        selectionListener = listener;
        listener.run();
    }

    public List<E> entries() { return entries; }

    protected void replaceEntries(Collection<? extends E> next) {
        entries.clear();
        entries.addAll(next);
        if (!entries.contains(selected)) selected = null;
        first = 0;
        selectionListener.run();
    }

    /** getRowWidth */
    public int method_25322() { return 220; }

    /** getScrollbarX: just right of the rows */
    public int method_25329() { return rowLeft() + method_25322() + 6; }

    private int rowLeft() { return method_46426() + (method_25368() - method_25322()) / 2; }

    private int visibleRows() { return Math.max(1, (method_25364() - 4) / itemHeight); }

    /** Moves and resizes the list: width, height, x, y. */
    public void method_73369(int width, int height, int x, int y) {
        field_22758 = width;
        field_22759 = height;
        method_46421(x);
        method_46419(y);
        first = Math.max(0, Math.min(first, entries.size() - visibleRows()));
    }

    /** drawMenuListBackground: darkens the box */
    protected void method_57713(class_332 context) {
        context.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), 0x80000000);
    }

    /** drawHeaderAndFooterSeparators: a light line above and below the box */
    protected void method_57715(class_332 context) {
        int x = method_46426(), right = x + method_25368();
        context.method_25294(x, method_46427() - 1, right, method_46427(), 0x60FFFFFF);
        context.method_25294(x, method_46427() + method_25364(), right, method_46427() + method_25364() + 1, 0x60FFFFFF);
    }

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        method_57713(context);
        int left = rowLeft(), width = method_25322(), rows = visibleRows();
        for (int row = 0; row < rows && first + row < entries.size(); row++) {
            E entry = entries.get(first + row);
            int top = method_46427() + 4 + row * itemHeight;
            boolean hovered = field_22762 && mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + itemHeight;
            if (entry == selected) {
                context.method_25294(left - 2, top - 2, left + width + 2, top + itemHeight - 2, method_25370() ? 0xFFFFFFFF : 0xFF808080);
                context.method_25294(left - 1, top - 1, left + width + 1, top + itemHeight - 3, 0xFF000000);
            }
            entry.render(context, left, top, width, itemHeight - 4, hovered);
        }
        if (entries.size() > rows) {
            int bar = method_25329(), top = method_46427(), height = method_25364();
            int thumb = Math.max(16, height * rows / entries.size());
            int thumbTop = top + (height - thumb) * first / (entries.size() - rows);
            context.method_25294(bar, top, bar + 6, top + height, 0xFF000000);
            context.method_25294(bar, thumbTop, bar + 6, thumbTop + thumb, 0xFF9A9A9A);
        }
        method_57715(context);
    }

    /** A left click on a row selects it; on the scrollbar it scrolls there. */
    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        int rows = visibleRows();
        if (entries.size() > rows && mouseX >= method_25329() && mouseX < method_25329() + 6) {
            first = (int) ((mouseY - method_46427()) / method_25364() * (entries.size() - rows + 1));
            first = Math.max(0, Math.min(first, entries.size() - rows));
            return true;
        }
        int index = first + (int) Math.floor((mouseY - method_46427() - 4) / itemHeight);
        if (mouseX >= rowLeft() && mouseX < rowLeft() + method_25322() && index >= first && index < Math.min(entries.size(), first + rows))
            setSelected(entries.get(index));
        return true;
    }

    /** Up and down move the selection while the list has the focus. */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (entries.isEmpty() || keyCode != KEY_UP && keyCode != KEY_DOWN) return false;
        int index = entries.indexOf(selected) + (keyCode == KEY_UP ? -1 : 1);
        setSelected(entries.get(Math.max(0, Math.min(entries.size() - 1, index))));
        return true;
    }

    /** One row of the list. */
    public abstract static class Entry {
        /** Draws the row in its box (x, y, width, height). */
        protected abstract void render(class_332 context, int x, int y, int width, int height, boolean hovered);

        /** The longest start of text that fits in width, marked as cut. */
        protected static String fit(class_327 font, String text, int width) {
            if (font.method_1727(text) <= width) return text;
            while (text.length() > 1 && font.method_1727(text + "...") > width) text = text.substring(0, text.length() - 1);
            return text + "...";
        }
    }
}
