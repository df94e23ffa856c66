// Stand-in for blaze3d's RenderSystem: here only its shared sampler cache, as there is no GL device.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

import java.util.EnumMap;
import java.util.Map;

public final class RenderSystem {
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {}

    public static SamplerCache getSamplerCache() { return SAMPLERS; }

    /**
     * Keeps one sampler per filter in each of its two families, so textures share them. Fonts and
     * plain textures take the first family, the video and previews the second; the stand-in's
     * samplers carry only their filter, so the families differ in identity alone.
     */
    public static final class SamplerCache {
        private final Map<FilterMode, GpuSampler> first = new EnumMap<>(FilterMode.class);
        private final Map<FilterMode, GpuSampler> second = new EnumMap<>(FilterMode.class);

        public synchronized GpuSampler method_75294(FilterMode filter) { return first.computeIfAbsent(filter, GpuSampler::new); }

        public synchronized GpuSampler method_75297(FilterMode filter) { return second.computeIfAbsent(filter, GpuSampler::new); }
    }
}
