// Stand-in for Minecraft's DrawContext: paints GUI fills, gradients, textures and text into a BufferedImage with Java2D.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class class_332 {
    /** Set by the driver's fail-next-draw: the next draw call throws, as a broken graphics driver would. */
    public static volatile boolean failNextDraw;

    private final Graphics2D graphics;
    private final double scale;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    /** Draws into target, scaled from GUI pixels to its pixels by the GUI scale. */
    public class_332(BufferedImage target, double guiScale) {
        this.graphics = target.createGraphics();
        this.scale = guiScale;
        graphics.setComposite(AlphaComposite.SrcOver);
    }

    /** getMatrices */
    public Matrix3x2fStack method_51448() { return matrices; }

    /** Ends this frame's drawing. */
    public void dispose() { graphics.dispose(); }

    private Graphics2D begin() {
        if (failNextDraw) {
            failNextDraw = false;
            throw new RuntimeException("GPU draw call failed (stand-in fail-next-draw)");
        }
        Matrix3x2f m = matrices;
        AffineTransform transform = AffineTransform.getScaleInstance(scale, scale);
        transform.concatenate(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
        graphics.setTransform(transform);
        return graphics;
    }

    /** fill(x1, y1, x2, y2, argb) */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Graphics2D g = begin();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setColor(new Color(color, true));
        g.fill(box(x1, y1, x2, y2));
    }

    /** fillGradient(x1, y1, x2, y2, top argb, bottom argb) */
    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
        Graphics2D g = begin();
        Rectangle2D box = box(x1, y1, x2, y2);
        g.setPaint(new GradientPaint(0, (float) box.getMinY(), new Color(top, true), 0, (float) box.getMaxY(), new Color(bottom, true)));
        g.fill(box);
    }

    /**
     * drawTexture: the region (u, v, regionWidth, regionHeight) of a textureWidth x textureHeight texture,
     * stretched over (x, y, width, height). Unknown or empty textures draw nothing.
     */
    public void method_25302(RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        Graphics2D g = begin();
        class_1044 texture = class_310.method_1551().method_1531().method_4619(id);
        BufferedImage image = texture == null ? null : texture.standinImage();
        if (image == null || width <= 0 || height <= 0) return;
        double sx = image.getWidth() / (double) textureWidth, sy = image.getHeight() / (double) textureHeight;
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, x, y, x + width, y + height, (int) Math.round(u * sx), (int) Math.round(v * sy),
                (int) Math.round((u + regionWidth) * sx), (int) Math.round((v + regionHeight) * sy), null);
    }

    /** drawText(renderer, String, x, y, argb, shadow) */
    public void method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        renderer.draw(begin(), class_5481.styled(text, class_2583.field_24360), x, y, color, shadow);
    }

    /** drawText(renderer, Text, x, y, argb, shadow) */
    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        renderer.draw(begin(), text.method_30937(), x, y, color, shadow);
    }

    /** drawText(renderer, OrderedText, x, y, argb, shadow) */
    public void method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        renderer.draw(begin(), text, x, y, color, shadow);
    }

    /** drawCenteredTextWithShadow(renderer, Text, centreX, y, argb) */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_51439(renderer, text, centerX - renderer.method_27525(text) / 2, y, color, true);
    }

    private static Rectangle2D box(int x1, int y1, int x2, int y2) {
        return new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }
}
