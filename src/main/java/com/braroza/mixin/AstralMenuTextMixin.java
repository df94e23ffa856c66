/*
 * While AstralMenus.nativeText() is true, routes text drawing on class_332 through
 * AstralTypography. The two string overloads of method_51433, one returning void and one returning
 * int, are replaced outright by AstralTypography.draw. method_51430 and method_51439 still run,
 * but their first boolean is forced to false and their text argument is swapped for a styled copy.
 * When nativeText() is false, every hook leaves both the arguments and the original method as they
 * were.
 */
package com.braroza.mixin;

import com.braroza.AstralMenus;
import com.braroza.AstralTypography;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_332.class)
public abstract class AstralMenuTextMixin {

    /**
     * The full descriptor selects the void overload. The renderer and the shadow flag are not
     * passed to draw, so this path never uses the caller's shadow setting.
     */
    @Inject(method = "method_51433(Lnet/minecraft/class_327;Ljava/lang/String;IIIZ)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void evatex$text(class_327 renderer, String text, int x, int y, int color, boolean shadow, CallbackInfo info) {
        if (!AstralMenus.nativeText()) return;
        AstralTypography.draw((class_332) (Object) this, text, x, y, color);
        info.cancel();
    }

    /**
     * The int overload returns an end x position, computed here as x plus
     * AstralTypography.width(text); for example, x = 10 and a width of 42 give 52. setReturnValue
     * also cancels the original method.
     */
    @Inject(method = "method_51433(Lnet/minecraft/class_327;Ljava/lang/String;IIIZ)I", at = @At("HEAD"), cancellable = true, require = 0)
    private void evatex$oldText(class_327 renderer, String text, int x, int y, int color, boolean shadow, CallbackInfoReturnable<Integer> info) {
        if (!AstralMenus.nativeText()) return;
        AstralTypography.draw((class_332) (Object) this, text, x, y, color);
        info.setReturnValue(x + AstralTypography.width(text));
    }

    /**
     * ordinal = 0 picks the first boolean parameter of each method, which is forced to false while
     * native text is on.
     */
    @ModifyVariable(method = {"method_51430", "method_51439"}, at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0)
    private boolean evatex$shadow(boolean shadow) {
        return AstralMenus.nativeText() ? false : shadow;
    }

    @ModifyVariable(method = "method_51430", at = @At("HEAD"), argsOnly = true, require = 0)
    private class_5481 evatex$ordered(class_5481 text) {
        return AstralMenus.nativeText() ? AstralTypography.styled(text) : text;
    }

    @ModifyVariable(method = "method_51439", at = @At("HEAD"), argsOnly = true, require = 0)
    private class_2561 evatex$component(class_2561 text) {
        return AstralMenus.nativeText() ? AstralTypography.styled(text) : text;
    }
}
