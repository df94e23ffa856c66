// Stand-in for Minecraft's PressableTextWidget: a button drawn as its text alone, underlined while hovered.
package net.minecraft;

public class class_7077 extends class_4185 {
    private final class_327 renderer;

    public class_7077(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_327 renderer) {
        super(x, y, width, height, message, onPress, field_40754);
        this.renderer = renderer;
    }

    @Override protected void method_75752(class_332 context, int mouseX, int mouseY, float delta) {
        int color = field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0;
        context.method_51439(renderer, method_25369(), method_46426(), method_46427(), color, true);
        if (field_22762 || method_25370())
            context.method_25294(method_46426(), method_46427() + renderer.field_2000, method_46426() + renderer.method_27525(method_25369()), method_46427() + renderer.field_2000 + 1, color);
    }
}
