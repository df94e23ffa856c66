/*
 * For three classes, replaces the results of method_25322 and method_25329 with
 * AstralMenus.rowWidth() and AstralMenus.scrollbarX() whenever AstralMenus.ownsList claims the
 * instance. Unclaimed instances keep their vanilla values.
 */
package com.braroza.mixin;

import com.braroza.AstralMenus;

import net.minecraft.class_350;
import net.minecraft.class_4267;
import net.minecraft.class_528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({class_350.class, class_4267.class, class_528.class})
public abstract class AstralListGeometryMixin {

    // Ownership is tested on every call, so an instance reverts to vanilla geometry as soon as
    // ownsList returns false for it.
    @Inject(method = "method_25322", at = @At("HEAD"), cancellable = true, require = 0)
    private void evatex$row(CallbackInfoReturnable<Integer> info) {
        if (AstralMenus.ownsList(this)) info.setReturnValue(AstralMenus.rowWidth());
    }

    @Inject(method = "method_25329", at = @At("HEAD"), cancellable = true, require = 0)
    private void evatex$scrollbar(CallbackInfoReturnable<Integer> info) {
        if (AstralMenus.ownsList(this)) info.setReturnValue(AstralMenus.scrollbarX());
    }
}
