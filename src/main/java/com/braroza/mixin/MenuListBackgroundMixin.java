/*
 * Cancels method_57713 and method_57715 of class_350, leaving the list without those drawings.
 * This happens either when AstralMenus owns the list, or when VideoBackground supports the current
 * screen, is active and decorates that screen.
 */
package com.braroza.mixin;

import com.braroza.AstralMenus;
import com.braroza.video.VideoBackground;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_350;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_350.class)
public abstract class MenuListBackgroundMixin {
    @Inject(method = { "method_57713", "method_57715" }, at = @At("HEAD"), cancellable = true)
    private void evatex$transparentMenu(class_332 graphics, CallbackInfo info) {
        // The screen comes from the client rather than from the list, and supportsMenu receives
        // whether field_1687 is set.
        class_310 client = class_310.method_1551();
        class_437 screen = client.field_1755;
        // && binds tighter than ||, so ownership alone is enough, while the video route needs all
        // three checks to pass.
        if (AstralMenus.ownsList(this)
            || VideoBackground.INSTANCE.supportsMenu(screen, client.field_1687 != null) && VideoBackground.INSTANCE.isActive() && VideoBackground.INSTANCE.decoratesMenu(screen)) {
            info.cancel();
        }
    }
}
