// Stand-in for Minecraft's font loading (font manager and bitmap providers): bakes each assets/<ns>/font/<name>.json on the
// class path into one-channel glyph atlases registered as "<font>/<n>", and looks glyphs up for the text renderer.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public final class StandinFonts {
    /** The side of an atlas page; a font whose glyphs do not fit goes on to the next page. */
    private static final int PAGE = 256;

    private static volatile Map<class_2960, Map<Integer, Glyph>> fonts = Map.of();
    /** What the last looked-up glyph's record answered, so a run or test can see how text was drawn. */
    public static volatile RenderPipeline lastPipeline;

    private StandinFonts() {}

    /** Reads every font on the class path, the first of an id winning, and registers its atlases with the manager. */
    public static void load(class_1060 textures) {
        Map<class_2960, Map<Integer, Glyph>> loaded = new HashMap<>();
        try {
            for (URL url : Collections.list(StandinFonts.class.getClassLoader().getResources("assets"))) {
                if (url.getProtocol().equals("jar")) {
                    String spec = url.getPath();
                    try (FileSystem jar = FileSystems.newFileSystem(Path.of(new URI(spec.substring(0, spec.indexOf("!/")))))) {
                        scan(jar.getPath("assets"), textures, loaded);
                    }
                } else {
                    scan(Path.of(url.toURI()), textures, loaded);
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Cannot read the fonts", exception);
        }
        fonts = loaded;
    }

    private static void scan(Path assets, class_1060 textures, Map<class_2960, Map<Integer, Glyph>> loaded) throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                Path folder = namespace.resolve("font");
                if (!Files.isDirectory(folder)) continue;
                try (Stream<Path> files = Files.list(folder)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = file.getFileName().toString();
                        if (!name.endsWith(".json")) continue;
                        class_2960 id = class_2960.method_60655(namespace.getFileName().toString().replace("/", ""), name.substring(0, name.length() - 5));
                        if (loaded.containsKey(id)) continue;
                        try {
                            loaded.put(id, bake(id, JsonParser.parseString(Files.readString(file)).getAsJsonObject(), textures));
                        } catch (IOException | RuntimeException broken) {
                            // As in the game, a broken font is left out and the others load.
                            System.err.println("Skipping font " + id + ": " + broken);
                        }
                    }
                }
            }
        }
    }

    /** Packs the glyph cells of the font's bitmap providers row by row onto pages, coverage from the PNG's alpha. */
    private static Map<Integer, Glyph> bake(class_2960 font, JsonObject json, class_1060 textures) throws IOException {
        Map<Integer, Glyph> glyphs = new HashMap<>();
        List<Atlas> pages = new ArrayList<>();
        Atlas page = null;
        int x = 0, y = 0, rowHeight = 0;
        for (JsonObject provider : providers(json, 0)) {
            if (!provider.get("type").getAsString().equals("bitmap")) continue;
            BufferedImage png = texture(class_2960.method_60654(provider.get("file").getAsString()));
            List<JsonElement> rows = provider.getAsJsonArray("chars").asList();
            int cellHeight = png.getHeight() / rows.size();
            int height = provider.has("height") ? provider.get("height").getAsInt() : 8, ascent = provider.get("ascent").getAsInt();
            for (int row = 0; row < rows.size(); row++) {
                int[] chars = rows.get(row).getAsString().codePoints().toArray();
                int cellWidth = png.getWidth() / chars.length;
                for (int column = 0; column < chars.length; column++) {
                    // U+0000 marks an unused cell.
                    if (chars[column] == 0 || glyphs.containsKey(chars[column])) continue;
                    if (page != null && x + cellWidth > page.size) { x = 0; y += rowHeight; rowHeight = 0; }
                    if (page == null || y + cellHeight > page.size) {
                        page = new Atlas(font + "/" + pages.size(), Math.max(PAGE, Math.max(cellWidth, cellHeight)));
                        pages.add(page);
                        x = 0; y = 0; rowHeight = 0;
                    }
                    int[] pixels = page.pixels();
                    for (int dy = 0; dy < cellHeight; dy++)
                        for (int dx = 0; dx < cellWidth; dx++) {
                            int coverage = png.getRGB(column * cellWidth + dx, row * cellHeight + dy) >>> 24;
                            pixels[(y + dy) * page.size + x + dx] = coverage << 24 | 0xFFFFFF;
                        }
                    glyphs.put(chars[column], new Glyph(new class_11243(new class_11767(page.view)), page, x, y, cellWidth, cellHeight, height / (float) cellHeight, ascent));
                    x += cellWidth;
                    rowHeight = Math.max(rowHeight, cellHeight);
                }
            }
        }
        for (int n = 0; n < pages.size(); n++) textures.method_4616(class_2960.method_60655(font.method_12836(), font.method_12832() + "/" + n), pages.get(n));
        return glyphs;
    }

    /** The font's providers, each "reference" replaced by the referenced font's own, whose glyphs go on this font's pages. */
    private static List<JsonObject> providers(JsonObject json, int depth) throws IOException {
        if (depth > 8) throw new IOException("Font references loop");
        List<JsonObject> providers = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("providers")) {
            JsonObject provider = element.getAsJsonObject();
            if (!provider.get("type").getAsString().equals("reference")) {
                providers.add(provider);
                continue;
            }
            class_2960 id = class_2960.method_60654(provider.get("id").getAsString());
            String path = "assets/" + id.method_12836() + "/font/" + id.method_12832() + ".json";
            try (InputStream input = StandinFonts.class.getClassLoader().getResourceAsStream(path)) {
                if (input == null) throw new IOException("Missing font " + path);
                providers.addAll(providers(JsonParser.parseString(new String(input.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject(), depth + 1));
            }
        }
        return providers;
    }

    /** A bitmap's file "ns:font/x.png" lives at assets/ns/textures/font/x.png. */
    private static BufferedImage texture(class_2960 file) throws IOException {
        String path = "assets/" + file.method_12836() + "/textures/" + file.method_12832();
        try (InputStream input = StandinFonts.class.getClassLoader().getResourceAsStream(path)) {
            BufferedImage image = input == null ? null : ImageIO.read(input);
            if (image == null) throw new IOException("Missing font image " + path);
            return image;
        }
    }

    /**
     * The glyph of a font's character, or null when the font lacks it. Like the text renderer per drawn glyph, asks
     * the glyph's record for its pipeline, kept in lastPipeline.
     */
    public static class_11243 glyph(class_2960 font, int codePoint) {
        Glyph glyph = cell(font, codePoint);
        if (glyph == null) return null;
        lastPipeline = glyph.record.comp_4055();
        return glyph.record;
    }

    /** The baked glyph of a font's character, with its atlas cell, or null when the font lacks it. */
    static Glyph cell(class_2960 font, int codePoint) {
        Map<Integer, Glyph> glyphs = fonts.get(font);
        return glyphs == null ? null : glyphs.get(codePoint);
    }

    /** Every baked glyph's record, font by font, for the driver's texture listing. */
    public static List<class_11243> records() {
        return fonts.values().stream().flatMap(glyphs -> glyphs.values().stream()).map(Glyph::record).toList();
    }

    /**
     * A glyph's record and its cell on an atlas page: drawn scale times the cell's size, its top ascent above the
     * baseline, advancing its drawn width and one pixel, as bitmap glyphs do.
     */
    record Glyph(class_11243 record, class_1044 page, int x, int y, int width, int height, float scale, int ascent) {
        float advance() { return Math.round(width * scale) + 1; }
    }

    /** A page of one-channel coverage, shown to the stand-in's drawing as white at that alpha. */
    private static final class Atlas extends class_1044 {
        final int size;
        final GpuTextureView view;

        Atlas(String label, int size) {
            super(new class_10868(label, TextureFormat.RED8, size, size));
            this.size = size;
            view = new GpuTextureView(method_68004());
        }

        int[] pixels() { return standinPixels(); }
    }
}
