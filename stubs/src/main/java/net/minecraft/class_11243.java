// Stand-in for the text renderer's glyph draw entry: the glyph, and the pipeline and texture setup its draw uses.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

public record class_11243(class_11767 comp_4637) {
    public RenderPipeline comp_4055() { return comp_4637.method_73400(); }

    /** The glyph's atlas, sampled NEAREST. */
    public class_11231 comp_4056() {
        return class_11231.method_70902(comp_4637.comp_4629(), RenderSystem.getSamplerCache().method_75294(FilterMode.NEAREST));
    }
}
