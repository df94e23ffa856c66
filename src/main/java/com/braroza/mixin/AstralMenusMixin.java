/*
 * Ties AstralMenus into the lifecycle of class_437. Around method_25423, beforeInit runs at HEAD
 * and prepare runs with the screen at TAIL, so state is reset before the body executes and applied
 * after it. method_47413 is bracketed by beginFrame and endFrame. method_25394 is handed to
 * AstralMenus.render with the final flag false, and the original is cancelled whenever render
 * returns true.
 */
package com.braroza.mixin;

import com.braroza.AstralMenus;

import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public abstract class AstralMenusMixin {

    @Inject(method = "method_25423", at = @At("HEAD"))
    private void evatex$restoreBeforeInit(CallbackInfo info) {
        AstralMenus.beforeInit();
    }

    @Inject(method = "method_25423", at = @At("TAIL"))
    private void evatex$layout(CallbackInfo info) {
        AstralMenus.prepare((class_437) (Object) this);
    }

    @Inject(method = "method_47413", at = @At("HEAD"))
    private void evatex$frameStart(CallbackInfo info) {
        AstralMenus.beginFrame((class_437) (Object) this);
    }

    /**
     * RETURN fires at every return point of the method, unlike TAIL, so endFrame still pairs with
     * beginFrame when the method exits early.
     */
    @Inject(method = "method_47413", at = @At("RETURN"))
    private void evatex$frameEnd(CallbackInfo info) {
        AstralMenus.endFrame();
    }

    /**
     * The three subclasses hooked in AstralLegacyMenusMixin pass true for the same flag; this
     * base-class hook passes false.
     */
    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void evatex$render(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo info) {
        if (AstralMenus.render((class_437) (Object) this, graphics, mouseX, mouseY, delta, false)) info.cancel();
    }
}
