// Stand-in for Minecraft's ClickableWidget: a box with a message that can be drawn, hovered, focused and clicked.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021, class_6379 {
    /** width, height */
    protected int field_22758, field_22759;
    private int x, y;
    private class_2561 message;
    private boolean focused;
    private class_7919 tooltip;
    /** active: takes clicks and keys */
    public boolean field_22763 = true;
    /** visible */
    public boolean field_22764 = true;
    /** hovered, as of the last render */
    protected boolean field_22762;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** render: sets hovered and draws the widget while visible */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        field_22762 = inside(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** A left click on an active, visible widget plays the down sound and calls onClick. */
    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764 || button != 0 || !inside(mouseX, mouseY)) return false;
        method_25354(class_310.method_1551().method_1483());
        method_25348(mouseX, mouseY);
        return true;
    }

    /** onClick */
    public void method_25348(double mouseX, double mouseY) {}

    /** playDownSound: the vanilla button click */
    public void method_25354(class_1144 soundManager) {
        soundManager.method_4873(class_1109.method_4757(class_3414.method_47908(class_2960.method_60654("minecraft:ui.button.click")), 1.0F, 1.0F));
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    /** isMouseOver */
    @Override public boolean method_25405(double mouseX, double mouseY) { return field_22763 && field_22764 && inside(mouseX, mouseY); }

    @Override public void method_25365(boolean focused) { this.focused = focused; }

    @Override public boolean method_25370() { return focused; }

    @Override public int method_46426() { return x; }

    @Override public int method_46427() { return y; }

    @Override public int method_25368() { return field_22758; }

    @Override public int method_25364() { return field_22759; }

    @Override public void method_46421(int x) { this.x = x; }

    @Override public void method_46419(int y) { this.y = y; }

    /** setWidth */
    public void method_25358(int width) { this.field_22758 = width; }

    /** getMessage */
    public class_2561 method_25369() { return message; }

    /** setMessage */
    public void method_25355(class_2561 message) { this.message = message; }

    /** setTooltip */
    public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }

    /** The tooltip set with method_47400, or null. */
    public class_7919 tooltip() { return tooltip; }

    /** Draws the message centred in the box, clipped to it less 2 px a side. */
    protected void drawMessage(class_332 context, int color) {
        class_327 font = class_310.method_1551().field_1772;
        String text = method_25369().getString();
        while (text.length() > 1 && font.method_1727(text) > field_22758 - 4) text = text.substring(0, text.offsetByCodePoints(text.length(), -1));
        class_2561 shown = text.equals(method_25369().getString()) ? method_25369() : class_2561.method_43470(text).method_10862(method_25369().method_10866());
        context.method_51439(font, shown, x + (field_22758 - font.method_27525(shown)) / 2, y + (field_22759 - 8) / 2, color, true);
    }
}
