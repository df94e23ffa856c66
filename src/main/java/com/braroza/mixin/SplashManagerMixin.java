/*
 * After method_18175 finishes, extends the shadowed message list field_17906 with each
 * SplashMessages entry whose text is not already present.
 */
package com.braroza.mixin;

import com.braroza.SplashMessages;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_4008;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4008.class)
public abstract class SplashManagerMixin {
    @Shadow private List<class_2561> field_17906;

    @Inject(method = "method_18175(Ljava/util/List;Lnet/minecraft/class_3300;Lnet/minecraft/class_3695;)V", at = @At("TAIL"))
    private void evatex$appendMessages(CallbackInfo info) {
        // A new list is built and assigned rather than adding in place, so the list object the
        // field held before is not modified.
        ArrayList<class_2561> merged = new ArrayList<>(field_17906);
        for (String message : SplashMessages.all()) {
            // Duplicates are judged by getString() text, and the check also sees entries added
            // earlier in this loop, so a message repeated in SplashMessages.all() is added only
            // once.
            if (merged.stream().noneMatch(existing -> existing.getString().equals(message))) merged.add(class_2561.method_43470(message));
        }
        field_17906 = merged;
    }
}
