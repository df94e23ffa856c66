// Stand-in for Minecraft's OpenGL texture (GlTexture): there is no GL here, so its id is a counter, one per texture.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import java.util.concurrent.atomic.AtomicInteger;

public class class_10868 extends GpuTexture {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final int id = IDS.incrementAndGet();

    public class_10868(String label, TextureFormat format, int width, int height) { super(label, format, width, height); }

    /** getGlId */
    public int method_68427() { return id; }
}
