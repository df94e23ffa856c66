// Stand-in for Minecraft's AbstractTexture: a device texture and the sampler it is drawn with.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public abstract class class_1044 implements AutoCloseable {
    /** The sampler; NEAREST until a texture asks for another. */
    protected GpuSampler field_63613 = RenderSystem.getSamplerCache().method_75294(FilterMode.NEAREST);
    private final GpuTexture texture;
    /** What the device would hold, as the stand-in's drawing reads it. */
    private final BufferedImage standin;

    protected class_1044(GpuTexture texture) {
        this.texture = texture;
        standin = new BufferedImage(texture.getWidth(), texture.getHeight(), BufferedImage.TYPE_INT_ARGB);
    }

    /** getGlTexture */
    public GpuTexture method_68004() { return texture; }

    public GpuSampler sampler() { return field_63613; }

    /** The texture's current pixels as an ARGB image, null once closed. */
    public BufferedImage standinImage() { return texture.isClosed() ? null : standin; }

    /** The ARGB pixels behind standinImage(), for uploads. */
    protected int[] standinPixels() { return ((DataBufferInt) standin.getRaster().getDataBuffer()).getData(); }

    @Override
    public void close() { texture.close(); }
}
