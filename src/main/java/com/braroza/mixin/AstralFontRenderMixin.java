/*
 * Rewrites the style argument at the start of the font renderer's method_27516 and method_72731,
 * substituting AstralTypography's styled version while AstralMenus reports native text is on.
 */
package com.braroza.mixin;

import com.braroza.AstralMenus;
import com.braroza.AstralTypography;

import net.minecraft.class_2583;
import net.minecraft.class_327;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_327.class)
public abstract class AstralFontRenderMixin {

    /**
     * With require = 0, a missing target method skips this hook instead of failing mixin
     * application.
     */
    @ModifyVariable(method = {"method_27516", "method_72731"}, at = @At("HEAD"), argsOnly = true, require = 0)
    private class_2583 evatex$font(class_2583 style) {
        return AstralMenus.nativeText() ? AstralTypography.styled(style) : style;
    }
}
