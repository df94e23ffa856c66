// Stand-in for Minecraft's SliderWidget: a 0..1 value set by clicking or the arrow keys.
package net.minecraft;

public abstract class class_357 extends class_339 {
    /** value, 0..1 */
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    /** updateMessage */
    protected abstract void method_25346();

    /** applyValue */
    protected abstract void method_25344();

    /** Draws the vanilla slider: a dark track, an 8 px handle at the value and the message. */
    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        boolean lit = field_22763 && (field_22762 || method_25370());
        context.method_25294(x, y, x + w, y + h, lit ? 0xFFFFFFFF : 0xFF000000);
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF2B2B2B);
        int handle = x + (int) (field_22753 * (w - 8));
        context.method_25294(handle, y, handle + 8, y + h, 0xFF000000);
        context.method_25294(handle + 1, y + 1, handle + 7, y + h - 1, field_22763 ? 0xFF8B8B8B : 0xFF555555);
        drawMessage(context, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override public void method_25348(double mouseX, double mouseY) { valueAt(mouseX); }


    private void valueAt(double mouseX) { setValue((mouseX - (method_46426() + 4)) / (method_25368() - 8)); }

    /**
     * Only a click or the arrow keys move the value here; unlike Minecraft's slider, which follows
     * the mouse while the handle is dragged, this stub has no drag handling.
     */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || keyCode != KEY_LEFT && keyCode != KEY_RIGHT) return false;
        setValue(field_22753 + (keyCode == KEY_LEFT ? -1.0 : 1.0) / (method_25368() - 8));
        return true;
    }

    private void setValue(double value) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (old != field_22753) method_25344();
        method_25346();
    }
}
