// Stand-in for blaze3d's GpuSampler: how a texture is sampled, here its filter.
package com.mojang.blaze3d.textures;

public final class GpuSampler {
    private final FilterMode filter;

    public GpuSampler(FilterMode filter) { this.filter = filter; }

    public FilterMode filter() { return filter; }

    @Override public String toString() { return filter.name(); }
}
