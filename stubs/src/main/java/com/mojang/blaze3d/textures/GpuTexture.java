// Stand-in for blaze3d's GpuTexture: a texture on the graphics device, here its label, format and size.
package com.mojang.blaze3d.textures;

public abstract class GpuTexture implements AutoCloseable {
    private final String label;
    private final TextureFormat format;
    private final int width;
    private final int height;
    private boolean closed;

    protected GpuTexture(String label, TextureFormat format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public String getLabel() { return label; }
    public TextureFormat getFormat() { return format; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isClosed() { return closed; }

    @Override public void close() { closed = true; }
}
