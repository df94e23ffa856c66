/*
 * Replaces method_48579 of class_4264 with AstralMenus.button whenever AstralMenus.nativeButton
 * accepts the widget; otherwise the vanilla body runs.
 */
package com.braroza.mixin;

import com.braroza.AstralMenus;

import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4264;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4264.class)
public abstract class AstralNativeButtonMixin {

    @Inject(method = "method_48579", at = @At("HEAD"), cancellable = true)
    private void evatex$button(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo info) {
        // The instance is cast through Object because, at compile time, the mixin class has no
        // type relation to class_339.
        class_339 button = (class_339) (Object) this;
        if (!AstralMenus.nativeButton(button)) return;
        AstralMenus.button(graphics, button, mouseX, mouseY);
        info.cancel();
    }
}
