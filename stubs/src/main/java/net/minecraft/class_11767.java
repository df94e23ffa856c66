// Stand-in for a font glyph baked into an atlas: the atlas view it samples and its text pipeline.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

public record class_11767(GpuTextureView comp_4629) {
    /** The text pipeline for the atlas' format: one-channel coverage atlases take the intensity pipeline. */
    public RenderPipeline method_73400() {
        return comp_4629.texture().getFormat() == TextureFormat.RED8 ? class_10799.TEXT_INTENSITY : class_10799.TEXT;
    }
}
