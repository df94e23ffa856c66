// Stand-in for Minecraft's NativeImageBackedTexture: a texture filled from a class_1011 image.
package net.minecraft;

import com.mojang.blaze3d.textures.TextureFormat;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    private final class_1011 image;

    /** Uploads the image once; later changes show after method_4524. */
    public class_1043(Supplier<String> label, class_1011 image) {
        super(new class_10868(label.get(), TextureFormat.RGBA8, image.getWidth(), image.getHeight()));
        this.image = image;
        method_4524();
    }

    /** upload: copies the image's native pixels into the texture. */
    public void method_4524() {
        int[] target = standinPixels();
        image.pixels().get(target);
        for (int i = 0; i < target.length; i++) target[i] = class_1011.swapRedBlue(target[i]);
    }

    /** Frees the image with the texture. */
    @Override
    public void close() {
        image.close();
        super.close();
    }
}
