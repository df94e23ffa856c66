// Stand-in for Minecraft's Window: framebuffer size and GUI scale, no real window.
package net.minecraft;

public final class class_1041 {
    private int width = 854, height = 480;
    private int scale = 2;

    /** Sets the framebuffer size and GUI scale. */
    public void resize(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    /** getFramebufferWidth */
    public int method_4489() { return width; }

    /** getFramebufferHeight */
    public int method_4506() { return height; }

    /** getScaleFactor */
    public int method_4495() { return scale; }

    /** getScaledWidth: rounded up */
    public int method_4486() { return (width + scale - 1) / scale; }

    /** getScaledHeight: rounded up */
    public int method_4502() { return (height + scale - 1) / scale; }
}
