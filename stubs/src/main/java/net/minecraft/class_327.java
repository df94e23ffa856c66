// Stand-in for Minecraft's TextRenderer: measures and draws text with a plain Java2D font, 9 GUI pixels a line; a character
// that font lacks but the style's font has as a bitmap glyph is drawn from its atlas cell.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public static final class_2960 DEFAULT_FONT = class_2960.method_60655("minecraft", "default");
    /** The vanilla font looks monospaced here, every other font (the mods' own) proportional. */
    private static final Font VANILLA = new Font("DejaVu Sans Mono", Font.PLAIN, 1).deriveFont(8.5F);
    private static final Font OTHER = new Font("DejaVu Sans", Font.PLAIN, 1).deriveFont(8.5F);
    private static final FontRenderContext MEASURE = new FontRenderContext(null, true, true);
    /** Baseline below the top of a line. */
    private static final float ASCENT = 7F;

    /** fontHeight */
    public final int field_2000 = 9;

    /** The font a style is drawn in; every run of text, measured or drawn, passes its style through here. */
    private Face method_27516(class_2583 style) {
        class_2960 font = style.method_27708();
        return new Face(font, DEFAULT_FONT.equals(font) ? VANILLA : OTHER);
    }

    /** getWidth(String) */
    public int method_1727(String text) { return method_30880(class_5481.styled(text, class_2583.field_24360)); }

    /** getWidth(StringVisitable) */
    public int method_27525(class_5348 text) {
        return method_30880(text instanceof class_2561 styled ? styled.method_30937() : class_5481.styled(text.getString(), class_2583.field_24360));
    }

    /** getWidth(OrderedText) */
    public int method_30880(class_5481 text) {
        float width = 0;
        for (Run run : runs(text))
            for (Object part : parts(run))
                width += part instanceof StandinFonts.Glyph glyph ? glyph.advance() : run.face.awt.getStringBounds((String) part, MEASURE).getWidth();
        return (int) Math.ceil(width);
    }

    /** Draws at (x, y), top-left of the line, in graphics already transformed to GUI pixels; alpha 0 draws nothing. */
    void draw(Graphics2D graphics, class_5481 text, float x, float y, int argb, boolean shadow) {
        if (argb >>> 24 == 0) return;
        List<Run> runs = runs(text);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        if (shadow) paint(graphics, runs, x + 1, y + 1, argb, true);
        paint(graphics, runs, x, y, argb, false);
    }

    private static void paint(Graphics2D graphics, List<Run> runs, float x, float y, int argb, boolean shadow) {
        for (Run run : runs) {
            int color = run.style.color() == null ? argb : argb & 0xFF000000 | run.style.color();
            // A shadow is the colour at a quarter of its brightness.
            if (shadow) color = color & 0xFF000000 | (color & 0xFCFCFC) >> 2;
            graphics.setColor(new Color(color, true));
            graphics.setFont(run.face.awt);
            // Each glyph asks its record for the pipeline and sampler it draws with (StandinFonts keeps the answers).
            if (!shadow) run.text.codePoints().forEach(codePoint -> StandinFonts.glyph(run.face.id, codePoint));
            for (Object part : parts(run)) {
                if (part instanceof StandinFonts.Glyph glyph) {
                    drawGlyph(graphics, glyph, x, y, color);
                    x += glyph.advance();
                    continue;
                }
                graphics.drawString((String) part, x, y + ASCENT);
                x += (float) run.face.awt.getStringBounds((String) part, MEASURE).getWidth();
            }
        }
    }

    /** The run split into text the Java font draws and the bitmap glyphs of characters it lacks. */
    private static List<Object> parts(Run run) {
        List<Object> parts = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        run.text.codePoints().forEach(codePoint -> {
            StandinFonts.Glyph glyph = run.face.awt.canDisplay(codePoint) ? null : StandinFonts.cell(run.face.id, codePoint);
            if (glyph == null) { text.appendCodePoint(codePoint); return; }
            if (!text.isEmpty()) parts.add(text.toString());
            text.setLength(0);
            parts.add(glyph);
        });
        if (!text.isEmpty()) parts.add(text.toString());
        return parts;
    }

    /** The glyph's atlas cell in the colour, at the cell's coverage, scaled to its height. */
    private static void drawGlyph(Graphics2D graphics, StandinFonts.Glyph glyph, float x, float y, int color) {
        BufferedImage atlas = glyph.page().standinImage();
        if (atlas == null) return;
        BufferedImage tinted = new BufferedImage(glyph.width(), glyph.height(), BufferedImage.TYPE_INT_ARGB);
        for (int dy = 0; dy < glyph.height(); dy++)
            for (int dx = 0; dx < glyph.width(); dx++)
                tinted.setRGB(dx, dy, (atlas.getRGB(glyph.x() + dx, glyph.y() + dy) >>> 24) * (color >>> 24) / 255 << 24 | color & 0xFFFFFF);
        AffineTransform place = AffineTransform.getTranslateInstance(x, y + ASCENT - glyph.ascent());
        place.scale(glyph.scale(), glyph.scale());
        graphics.drawImage(tinted, place, null);
    }

    private List<Run> runs(class_5481 text) {
        List<Run> runs = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        class_2583[] style = {null};
        text.accept((index, glyphStyle, codePoint) -> {
            if (style[0] != null && !style[0].equals(glyphStyle)) {
                runs.add(new Run(current.toString(), style[0], method_27516(style[0])));
                current.setLength(0);
            }
            style[0] = glyphStyle;
            current.appendCodePoint(codePoint);
            return true;
        });
        if (style[0] != null) runs.add(new Run(current.toString(), style[0], method_27516(style[0])));
        return runs;
    }

    private record Run(String text, class_2583 style, Face face) {}

    private record Face(class_2960 id, Font awt) {}
}
