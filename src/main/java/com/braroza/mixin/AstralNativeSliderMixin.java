/*
 * For class_357 widgets accepted by AstralMenus.nativeButton, draws the AstralMenus button body
 * and then a track, filled segment and handle just inside the bottom edge, cancelling the vanilla
 * method_48579. The handle position comes from the shadowed field_22753, scaled across the track
 * length.
 */
package com.braroza.mixin;

import com.braroza.AstralMenus;

import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_357.class)
public abstract class AstralNativeSliderMixin {

    /**
     * Read on every call and multiplied by the track length, so it acts as the fraction of the
     * track the handle has travelled.
     */
    @Shadow protected double field_22753;

    @Inject(method = "method_48579", at = @At("HEAD"), cancellable = true)
    private void evatex$slider(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo info) {
        class_339 slider = (class_339) (Object) this;
        if (!AstralMenus.nativeButton(slider)) return;
        AstralMenus.button(graphics, slider, mouseX, mouseY);
        int x = slider.method_46426();
        int y = slider.method_46427();
        int width = slider.method_25368();
        int height = slider.method_25364();
        // The track runs from x + 4 to x + width - 4, so the handle sits at x + 4 + round((width -
        // 8) * value). For x = 0, width = 108 and value 0.5, that is 4 + 50 = 54.
        int handle = x + 4 + (int) Math.round((width - 8) * field_22753);
        // Track, filled part and handle along the bottom edge
        graphics.method_25294(x + 4, y + height - 4, x + width - 4, y + height - 3, 0xFF555555);
        graphics.method_25294(x + 4, y + height - 4, handle, y + height - 3, 0xFFCCCCCC);
        // The handle is 2 pixels wide and 3 tall, and its ends are clamped to x + 2 and x + width
        // - 2 so it stays inside the widget at both extremes.
        graphics.method_25294(Math.max(x + 2, handle - 1), y + height - 5, Math.min(x + width - 2, handle + 1), y + height - 2, 0xFFF0F0F0);
        info.cancel();
    }
}
