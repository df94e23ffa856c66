/*
 * Overrides two value accessors of class_11243 so that textures owned by FontSmoothing draw with
 * their own pipeline and sampler. Both hooks read the texture view from comp_4637().comp_4629().
 * They fall through to the vanilla result when that view is null or FontSmoothing does not own its
 * texture. The pipeline hook also requires the RED8 format and returns FontCoverage's pipeline for
 * the value of method_73400. The sampler hook pairs the view with a LINEAR-filtered sampler from
 * the render system's cache.
 */
package com.braroza.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import com.braroza.FontCoverage;
import com.braroza.FontSmoothing;

import net.minecraft.class_11231;
import net.minecraft.class_11243;
import net.minecraft.class_11767;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_11243.class)
public abstract class AstralGlyphSamplingMixin {

    @Shadow public abstract class_11767 comp_4637();

    @Inject(method = "comp_4055", at = @At("HEAD"), cancellable = true)
    private void evatex$coverage(CallbackInfoReturnable<RenderPipeline> info) {
        GpuTextureView view = comp_4637().comp_4629();
        // The format test applies only to the pipeline, so an owned texture in another format
        // keeps the vanilla pipeline but still gets the linear sampler below.
        if (view == null || !FontSmoothing.owns(view.texture()) || view.texture().getFormat() != TextureFormat.RED8) return;
        info.setReturnValue(FontCoverage.pipeline(comp_4637().method_73400()));
    }

    @Inject(method = "comp_4056", at = @At("HEAD"), cancellable = true)
    private void evatex$sample(CallbackInfoReturnable<class_11231> info) {
        GpuTextureView view = comp_4637().comp_4629();
        // Returning without setting a value lets the original method build its own sampler.
        if (view == null || !FontSmoothing.owns(view.texture())) return;
        info.setReturnValue(class_11231.method_70902(
            view,
            RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR)
        ));
    }
}
