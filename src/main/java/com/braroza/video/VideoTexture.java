package com.braroza.video;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import net.minecraft.class_1011;
import net.minecraft.class_1043;

/** Reuses one OpenGL texture with a linear sampler. */
final class VideoTexture extends class_1043 {
    VideoTexture(class_1011 image) {
        // The sampler can only be replaced after the superclass constructor has run.
        super(() -> "EVATEX video", image);
        // Linear filtering keeps scaled video visually smooth.
        field_63613 = RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR);
    }
}
