// Stand-in for Minecraft's PressableWidget: a widget that does its press action on click, Enter or Space.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** onPress */
    public abstract void method_25306();

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        method_75752(context, mouseX, mouseY, delta);
    }

    /** Draws the vanilla button: a grey plate with a dark edge (white when hovered or focused) and its label. */
    protected void method_75752(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        boolean lit = field_22763 && (field_22762 || method_25370());
        context.method_25294(x, y, x + w, y + h, lit ? 0xFFFFFFFF : 0xFF000000);
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, !field_22763 ? 0xFF3A3A3A : lit ? 0xFF7F86A8 : 0xFF6E6E6E);
        context.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, 0x40000000);
        drawMessage(context, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override public void method_25348(double mouseX, double mouseY) { method_25306(); }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764 || keyCode != KEY_ENTER && keyCode != 32) return false;
        method_25354(class_310.method_1551().method_1483());
        method_25306();
        return true;
    }
}
