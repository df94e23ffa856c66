// Stand-in for Minecraft's Screen: a titled GUI page with child widgets, input dispatch and a background.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4069, class_4068 {
    /** title */
    protected final class_2561 field_22785;
    /** client, width, height and text renderer, set by method_25423 */
    protected class_310 field_22787;
    public int field_22789, field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init(client, width, height): drops the old children and builds the screen at that size */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        field_22793 = client.field_1772;
        method_37067();
        method_25426();
    }

    /** init: adds the widgets */
    protected void method_25426() {}

    /** renderWithTooltip: background, then the screen, then the tooltip of the hovered widget */
    public void method_47413(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        method_25394(context, mouseX, mouseY, delta);
        for (class_364 child : children) {
            if (child instanceof class_339 widget && widget.field_22764 && widget.tooltip() != null && widget.method_25405(mouseX, mouseY)) {
                class_2561 text = widget.tooltip().message();
                int x = mouseX + 12, y = mouseY - 12, w = field_22793.method_27525(text);
                context.method_25294(x - 3, y - 3, x + w + 3, y + 12, 0xF0100010);
                context.method_51439(field_22793, text, x, y, 0xFFFFFFFF, true);
                break;
            }
        }
    }

    /** render: draws the drawable children in the order they were added */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : List.copyOf(drawables)) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground: a plain dark backdrop, see-through over a world */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22787 != null && field_22787.field_1687 != null) context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
        else context.method_25296(0, 0, field_22789, field_22790, 0xFF1B1D24, 0xFF0B0C10);
    }

    /** addDrawableChild */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    /** remove */
    protected void method_37066(class_364 child) {
        if (child instanceof class_4068 drawable) drawables.remove(drawable);
        children.remove(child);
        if (focused == child) method_25395(null);
    }

    /** clearChildren */
    protected void method_37067() {
        drawables.clear();
        children.clear();
        method_25395(null);
    }

    @Override public List<? extends class_364> method_25396() { return children; }

    @Override public class_364 method_25399() { return focused; }

    @Override public void method_25395(class_364 focused) {
        if (this.focused == focused) return;
        if (this.focused != null) this.focused.method_25365(false);
        this.focused = focused;
        if (focused != null) focused.method_25365(true);
    }

    /** focusOn */
    protected void method_48265(class_364 element) { method_25395(element); }

    @Override public void method_25365(boolean focused) {}

    @Override public boolean method_25370() { return true; }

    /** Escape closes when the screen allows it, Tab moves the focus, other keys go to the focused child. */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        if (class_4069.super.method_25404(keyCode, scanCode, modifiers)) return true;
        if (keyCode == KEY_TAB) {
            List<class_339> stops = children.stream().filter(child -> child instanceof class_339 widget && widget.field_22763 && widget.field_22764)
                    .map(child -> (class_339) child).toList();
            if (stops.isEmpty()) return false;
            method_25395(stops.get((stops.indexOf(focused) + 1) % stops.size()));
            return true;
        }
        return false;
    }

    /** close: leaves the screen */
    public void method_25419() { field_22787.method_1507(null); }

    /** shouldPause */
    public boolean method_25421() { return true; }

    /** shouldCloseOnEsc */
    public boolean method_25422() { return true; }

    /** tick */
    public void method_25393() {}

    /** removed: the screen is no longer shown */
    public void method_25432() {}

    /** getTitle */
    public class_2561 method_25440() { return field_22785; }
}
