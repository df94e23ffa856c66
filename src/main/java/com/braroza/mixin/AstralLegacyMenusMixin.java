/*
 * Hooks the render method of three specific screen classes and hands each frame to
 * AstralMenus.render with the final flag true. When that call returns true, the screen's own
 * rendering is cancelled.
 */
package com.braroza.mixin;

import com.braroza.AstralMenus;

import net.minecraft.class_332;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_526;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_500.class, class_526.class, class_429.class})
public abstract class AstralLegacyMenusMixin {

    // With require = 0, a target class lacking this method is skipped. The cast goes through
    // Object because the mixin class does not itself extend class_437.
    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true, require = 0)
    private void evatex$render(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo info) {
        if (AstralMenus.render((class_437) (Object) this, graphics, mouseX, mouseY, delta, true)) info.cancel();
    }
}
