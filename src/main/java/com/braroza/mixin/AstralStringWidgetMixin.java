/*
 * Swaps the label that method_75796 of class_7842 stores into its first class_2561 local for
 * AstralTypography's styled version while native text is on.
 */
package com.braroza.mixin;

import com.braroza.AstralMenus;
import com.braroza.AstralTypography;

import net.minecraft.class_2561;
import net.minecraft.class_7842;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_7842.class)
public abstract class AstralStringWidgetMixin {

    /**
     * STORE with ordinal 0 hooks the assignment to that local, so the rest of the method sees the
     * styled label.
     */
    @ModifyVariable(method = "method_75796", at = @At("STORE"), ordinal = 0, require = 0)
    private class_2561 evatex$label(class_2561 label) {
        return AstralMenus.nativeText() ? AstralTypography.styled(label) : label;
    }
}
