// Stand-in for Minecraft's NativeImage: an RGBA image in native memory (LWJGL MemoryUtil), pixels as ints in ABGR order.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;

import javax.imageio.ImageIO;

import org.lwjgl.system.MemoryUtil;

public final class class_1011 implements AutoCloseable {
    /** The pixel formats; the stand-in has RGBA alone. */
    public enum class_1012 { field_4997 }

    private final int width;
    private final int height;
    /** The native memory: width * height ints, R in the low byte (bytes R, G, B, A); 0 once closed. */
    private long field_4988;

    /** The flag picks the game's allocator; here the memory always comes from MemoryUtil, zeroed. */
    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Bad image size " + width + "x" + height);
        this.width = width;
        this.height = height;
        field_4988 = MemoryUtil.nmemCalloc(1, (long) width * height * 4);
        if (field_4988 == 0) throw new OutOfMemoryError("No native memory for a " + width + "x" + height + " image");
    }

    /** read: decodes a PNG (or any image ImageIO reads) into a new image. */
    public static class_1011 method_4309(InputStream input) throws IOException {
        BufferedImage read = ImageIO.read(input);
        if (read == null) throw new IOException("Not a readable image");
        int w = read.getWidth(), h = read.getHeight();
        int[] argb = read.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < argb.length; i++) argb[i] = swapRedBlue(argb[i]);
        class_1011 image = new class_1011(class_1012.field_4997, w, h, false);
        image.pixels().put(argb);
        return image;
    }

    /** ARGB to ABGR and back: red and blue change places. */
    static int swapRedBlue(int pixel) {
        return pixel & 0xFF00FF00 | pixel >> 16 & 0xFF | (pixel & 0xFF) << 16;
    }

    /** The pixels over the native memory. */
    IntBuffer pixels() {
        if (field_4988 == 0) throw new IllegalStateException("Image is closed");
        return MemoryUtil.memIntBuffer(field_4988, width * height);
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    @Override
    public void close() {
        if (field_4988 != 0) MemoryUtil.nmemFree(field_4988);
        field_4988 = 0;
    }
}
