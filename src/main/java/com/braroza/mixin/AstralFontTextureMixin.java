/*
 * After method_4616 of class_1060 runs with an identifier and a texture, applies FontSmoothing to
 * that texture when the identifier falls under one of seven folders of the evatexbackgroundvideo
 * namespace; every other texture is left untouched.
 */
package com.braroza.mixin;

import com.braroza.FontSmoothing;

import net.minecraft.class_1044;
import net.minecraft.class_1060;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1060.class)
public abstract class AstralFontTextureMixin {

    @Inject(method = "method_4616", at = @At("TAIL"))
    private void evatex$font(class_2960 id, class_1044 texture, CallbackInfo info) {
        // The test works on the full namespace:path string, so the namespace and folder are
        // matched together in one prefix check.
        String value = id.toString();
        // Each prefix ends with a slash, so ui/ cannot match ui_medium/, ui_large/ or ui_display/;
        // that is why those folders are listed separately.
        if (
            value.startsWith("evatexbackgroundvideo:brand/")
                || value.startsWith("evatexbackgroundvideo:ui/")
                || value.startsWith("evatexbackgroundvideo:ui_medium/")
                || value.startsWith("evatexbackgroundvideo:ui_large/")
                || value.startsWith("evatexbackgroundvideo:ui_display/")
                || value.startsWith("evatexbackgroundvideo:home_icons/")
                || value.startsWith("evatexbackgroundvideo:meteor/")
        ) FontSmoothing.apply(texture);
    }
}
