/*
 * Replaces method_25420 of class_437 with the video background when VideoBackground supports the
 * screen and renderMenu reports that it drew. It then draws AstralMenus chrome and cancels the
 * original. The priority value of 10000 orders this mixin relative to others targeting class_437.
 */
package com.braroza.mixin;

import com.braroza.AstralMenus;
import com.braroza.video.VideoBackground;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_437.class, priority = 10000)
public abstract class ServerBackgroundMixin {
    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
    private void evatex$serverVideo(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo info) {
        class_437 self = (class_437) (Object) this;
        // Short-circuiting means renderMenu runs only after supportsMenu passes; if renderMenu
        // returns false, nothing is cancelled and the vanilla background draws.
        if (!VideoBackground.INSTANCE.supportsMenu(self, class_310.method_1551().field_1687 != null)
            || !VideoBackground.INSTANCE.renderMenu(graphics, self.field_22789, self.field_22790, self)) return;
        AstralMenus.chrome(graphics, self);
        info.cancel();
    }
}
