package com.braroza;

import java.util.function.DoubleConsumer;

import net.minecraft.class_1144;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;

/** Volume slider in the Astral surface style; reports each new 0..1 value. */
public final class AstralVolumeSlider extends class_357 {
    private final DoubleConsumer onChange;

    public AstralVolumeSlider(int x, int y, int width, int height, double volume, DoubleConsumer onChange) {
        super(x, y, width, height, label(volume), volume);
        this.onChange = onChange;
    }

    /** For example, 0.456 reads "Volume: 46%". */
    private static class_2561 label(double volume) {
        return class_2561.method_43469("evatex.volume", Math.round(volume * 100.0));
    }

    @Override protected void method_25346() { method_25355(label(field_22753)); }

    @Override protected void method_25344() { onChange.accept(field_22753); }

    @Override public void method_25354(class_1144 soundManager) { AstralSound.click(soundManager); }

    @Override
    public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        // The surface of AstralButton: a lighter border and tile while hovered, white when focused.
        boolean hovered = field_22762 || method_25370();
        AstralDraw.rounded(graphics, x, y, w, h, method_25370() ? 0xFFF1F1F1 : hovered ? 0xFF72757B : 0xFF292B2F);
        AstralDraw.rounded(graphics, x + 1, y + 1, w - 2, h - 2, hovered ? 0xFF2A2D32 : 0xFF17191C);
        // The track runs from x + 4 to x + width - 4, where clicks map to 0 and 1; the part below
        // the value is lit and a 2 px handle marks it.
        int handle = x + 4 + (int) Math.round((w - 8) * field_22753);
        graphics.method_25294(x + 4, y + h - 5, x + w - 4, y + h - 4, 0xFF3A3D42);
        graphics.method_25294(x + 4, y + h - 5, handle, y + h - 4, field_22763 ? 0xFFE5E5E5 : 0xFF777777);
        graphics.method_25294(Math.max(x + 2, handle - 1), y + h - 7, Math.min(x + w - 2, handle + 1), y + h - 2, 0xFFF2F2F2);
        int color = field_22763 ? AstralTheme.current().text() : 0xFF777777;
        int fontHeight = class_310.method_1551().field_1772.field_2000;
        AstralTypography.centered(graphics, AstralTypography.fit(method_25369().getString(), Math.max(0, w - 14)), x + w / 2, y + (h - fontHeight) / 2 - 1, color);
    }
}
