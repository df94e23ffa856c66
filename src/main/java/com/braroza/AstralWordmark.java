package com.braroza;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/** The EVATEX wordmark texture for the title screen. */
public final class AstralWordmark {
    private static final class_2960 TEXTURE = class_2960.method_60655("evatexbackgroundvideo", "textures/gui/wordmark.png");
    /** Texture size read once; 0 when the texture is missing or unreadable. */
    private static int textureWidth = -1, textureHeight;

    private AstralWordmark() {}

    /**
     * Draws the wordmark height px tall with its width in the texture's proportions, for example
     * 128x32 drawn 24 tall is 96 wide. False when there is nothing to draw.
     */
    public static boolean draw(class_332 graphics, int x, int y, int height) {
        if (textureWidth < 0) probe();
        if (textureWidth == 0 || height <= 0) return false;
        int width = Math.round(height * textureWidth / (float) textureHeight);
        graphics.method_25302(class_10799.field_56883, TEXTURE, x, y, 0, 0, width, height,
                textureWidth, textureHeight, textureWidth, textureHeight);
        return true;
    }

    private static void probe() {
        textureWidth = 0;
        try (InputStream input = AstralWordmark.class.getResourceAsStream("/assets/evatexbackgroundvideo/textures/gui/wordmark.png")) {
            BufferedImage image = input == null ? null : ImageIO.read(input);
            if (image != null) { textureWidth = image.getWidth(); textureHeight = image.getHeight(); }
        } catch (Exception error) {
            VideoMenuClient.LOGGER.warn("EVATEX wordmark unavailable; drawing text instead", error);
        }
    }
}
