// Stand-in for blaze3d's GpuTexture: a texture on the graphics device, here its format and size.
package com.mojang.blaze3d.textures;

public abstract class GpuTexture implements AutoCloseable {
    private final TextureFormat format;
    private final int width;
    private final int height;
    private boolean closed;

    protected GpuTexture(String label, TextureFormat format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public TextureFormat getFormat() { return format; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isClosed() { return closed; }

    @Override public void close() { closed = true; }
}
