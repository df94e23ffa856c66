// Stand-in for Minecraft's TextWidget: a text label centred in its box.
package net.minecraft;

public class class_7842 extends class_339 {
    private final class_327 renderer;

    public class_7842(int x, int y, int width, int height, class_2561 message, class_327 renderer) {
        super(x, y, width, height, message);
        this.renderer = renderer;
        field_22763 = false;
    }

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        method_75796(context);
    }

    /** Draws the message; the label local is where a restyled text can be put in. */
    protected void method_75796(class_332 context) {
        class_2561 label = method_25369();
        int width = renderer.method_27525(label);
        context.method_51439(renderer, label, method_46426() + (method_25368() - width) / 2,
                method_46427() + (method_25364() - renderer.field_2000) / 2, 0xFFFFFFFF, true);
    }
}
