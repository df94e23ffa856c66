/*
 * Builds and caches 768×432 preview textures for library entries, loading them in the background
 * while the grid is drawn. Each call to draw either shows a finished texture, starts a load
 * (capped at 20 in flight), or turns a finished load into a registered texture. A load reads the
 * cached PNG if present. Otherwise it takes a poster frame from a local video, a local image, a
 * generated built-in background or a downloaded thumbnail, letterboxes it, and writes it to the
 * cache. Texture, pending and failure state is kept across frames; close ends every load and
 * releases all textures.
 */
package com.braroza.library;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.braroza.video.VideoDecoder;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class LibraryThumbnails implements AutoCloseable {
    /**
     * In-flight loads keyed by entry id; its size is the cap that limits new loads to 20.
     */
    private final Map<String, CompletableFuture<byte[]>> pending = new HashMap<>();
    /**
     * Access-ordered, so each get in draw marks an id as recently used and iteration starts at the
     * least recently used id, which eviction removes first.
     */
    private final Map<String, class_2960> textures = new LinkedHashMap<>(64, .75F, true);
    /**
     * Ids whose load or texture upload threw; draw skips them until retry clears the set.
     */
    private final Set<String> failed = new HashSet<>();
    /**
     * Concurrent because worker threads read it in load while the caller fills it.
     */
    private final Map<String, Path> local = new ConcurrentHashMap<>();
    private volatile boolean closed;
    /**
     * Volatile so close can kill the running poster process from another thread.
     */
    private volatile Process poster;
    /**
     * A single thread keeps poster extraction to one process at a time, which the single poster
     * field relies on.
     */
    private final ExecutorService posters = Executors.newSingleThreadExecutor(runnable -> { Thread thread = new Thread(runnable, "EVATEX-local-posters"); thread.setDaemon(true); return thread; });

    public void localFiles(Map<LibraryCatalog.Entry, Path> files) { files.forEach((entry, path) -> local.put(entry.id(), path)); }
    public String state(LibraryCatalog.Entry entry) { return failed.contains(entry.id()) ? "preview_error" : "loading"; }
    public void retry() { failed.clear(); }

    /**
     * Cancels and drops loads for ids no longer shown, which frees slots under the 20-load cap for
     * visible entries.
     */
    public void retainVisible(Set<String> ids) {
        Iterator<Map.Entry<String, CompletableFuture<byte[]>>> iterator = pending.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (!ids.contains(entry.getKey())) { entry.getValue().cancel(true); iterator.remove(); }
        }
    }

    /**
     * Returns false while no texture exists yet, so the caller can draw a placeholder; it is meant
     * to be called every frame until the load settles.
     */
    public boolean draw(class_332 graphics, LibraryCatalog.Entry entry, int x, int y, int width, int height, boolean onlinePreviews) {
        class_2960 texture = textures.get(entry.id());
        if (texture == null && !failed.contains(entry.id())) {
            CompletableFuture<byte[]> future = pending.get(entry.id());
            // Without onlinePreviews, remote entries load only once their cached file exists; at
            // most 20 loads are in flight.
            if (future == null && (local.containsKey(entry.id()) || entry.builtin() || onlinePreviews || Files.isRegularFile(LibraryCatalog.CACHE.resolve(entry.id() + "-thumb-768.png"))) && pending.size() < 20) {
                // Local videos go to the single poster thread; every other source runs on the
                // catalog worker.
                future = CompletableFuture.supplyAsync(() -> load(entry), local.containsKey(entry.id()) && entry.kind().equals("video") ? posters : LibraryCatalog.WORKER);
                pending.put(entry.id(), future);
            }
            // An unfinished future is left alone and checked again on the next draw call.
            if (future != null && future.isDone()) {
                try {
                    // join rethrows a load failure, so the catch below records the id as failed.
                    byte[] png = future.join();
                    class_1011 image = class_1011.method_4309(new ByteArrayInputStream(png));
                    texture = class_2960.method_60655("evatexbackgroundvideo", "library/" + entry.id());
                    class_310.method_1551().method_1531().method_4616(texture, new ThumbnailTexture(image));
                    textures.put(entry.id(), texture);
                } catch (Exception exception) { failed.add(entry.id()); } finally { pending.remove(entry.id()); }
            }
            // Evict least recently used textures
            while (textures.size() > 48) { String first = textures.keySet().iterator().next(); class_310.method_1551().method_1531().method_4615(textures.remove(first)); }
        }
        // Fits 768×432 into the box and centres it over a dark fill; for a 200×150 box, scale =
        // min(0.260, 0.347) gives 200×112 drawn 19 pixels down.
        if (texture == null) return false;
        double scale = Math.min(width / 768D, height / 432D); int drawWidth = Math.max(1, (int) (768 * scale)); int drawHeight = Math.max(1, (int) (432 * scale));
        graphics.method_25294(x, y, x + width, y + height, 0xFF101416);
        graphics.method_25302(class_10799.field_56883, texture, x + (width - drawWidth) / 2, y + (height - drawHeight) / 2, 0.0F, 0.0F, drawWidth, drawHeight, 768, 432, 768, 432);
        return true;
    }

    private byte[] load(LibraryCatalog.Entry entry) {
        try {
            // A cached PNG of 2 MiB or more is not trusted and is rebuilt.
            Files.createDirectories(LibraryCatalog.CACHE); Path out = LibraryCatalog.CACHE.resolve(entry.id() + "-thumb-768.png");
            if (Files.isRegularFile(out) && Files.size(out) < 2L * 1024L * 1024L) return Files.readAllBytes(out);
            // Checked after the cache read, so cached thumbnails still load once the object is
            // closed.
            if (closed) throw new IOException("Closed");
            Path localPath = local.get(entry.id()); BufferedImage source;
            if (localPath != null && entry.kind().equals("video")) {
                Path frame = Files.createTempFile(LibraryCatalog.CACHE, "poster-", ".png");
                try {
                    // Polls every 100 ms and stops after 8 seconds or on close; a still-running
                    // process is then killed and the load fails.
                    Process process = VideoDecoder.startPosterProcess(localPath, frame); poster = process; long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(8);
                    while (process.isAlive() && !closed && System.nanoTime() < deadline) Thread.sleep(100);
                    if (process.isAlive()) { process.destroyForcibly(); throw new IOException("Poster timed out"); }
                    if (process.exitValue() != 0) throw new IOException("Poster unavailable"); source = ImageIO.read(frame.toFile());
                } finally { if (poster != null && poster.isAlive()) poster.destroyForcibly(); poster = null; Files.deleteIfExists(frame); }
            } else if (localPath != null) {
                source = readImage(Files.newInputStream(localPath));
            } else if (entry.builtin()) source = OriginalBackground.render(entry, 768, 432); else {
                if (entry.thumbnailUrl().isEmpty()) throw new IOException("No thumbnail");
                byte[] bytes;
                // Reads at most one byte past 8 MiB, so an oversized download is detected without
                // being read in full.
                try (InputStream input = LibraryCatalog.open(entry.thumbnailUrl())) { bytes = input.readNBytes(8 * 1024 * 1024 + 1); if (bytes.length > 8 * 1024 * 1024) throw new IOException("Thumbnail too large"); }
                source = readImage(new ByteArrayInputStream(bytes));
            }
            BufferedImage output = new BufferedImage(768, 432, BufferedImage.TYPE_INT_RGB); Graphics2D g = output.createGraphics();
            // Letterboxes into black; a 1000×1000 source scales by 0.432 to 432×432 and is drawn
            // 168 pixels from the left.
            try { g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC); double scale = Math.min(768d / source.getWidth(), 432d / source.getHeight()); int width = (int) (source.getWidth() * scale); int height = (int) (source.getHeight() * scale); g.drawImage(source, (768 - width) / 2, (432 - height) / 2, width, height, null); } finally { g.dispose(); source.flush(); }
            // Writes to a .part file and then moves it over the cache file, so a partial file is
            // never read as a cached thumbnail. The delete afterwards only removes a leftover when
            // the write or move failed.
            ByteArrayOutputStream result = new ByteArrayOutputStream(); ImageIO.write(output, "png", result); byte[] png = result.toByteArray(); Path temporary = Files.createTempFile(LibraryCatalog.CACHE, "thumb-", ".part"); try { Files.write(temporary, png); Files.move(temporary, out, StandardCopyOption.REPLACE_EXISTING); } finally { Files.deleteIfExists(temporary); } return png;
        } catch (Exception exception) { throw new CompletionException(exception); }
    }

    /**
     * Checks the header size before decoding, rejecting zero sizes and more than 100 million
     * pixels. It then subsamples by min(width/768, height/432), at least 1: 3840×2160 reads every
     * 5th pixel, giving 768×432.
     */
    private static BufferedImage readImage(InputStream stream) throws IOException { try (InputStream input = stream; ImageInputStream image = ImageIO.createImageInputStream(input)) { Iterator<ImageReader> readers = ImageIO.getImageReaders(image); if (!readers.hasNext()) throw new IOException("Unsupported image"); ImageReader reader = readers.next(); try { reader.setInput(image); int width = reader.getWidth(0); int height = reader.getHeight(0); if (width < 1 || height < 1 || (long) width * height > 100_000_000L) throw new IOException("Image dimensions"); ImageReadParam param = reader.getDefaultReadParam(); int factor = Math.max(1, Math.min(width / 768, height / 432)); param.setSourceSubsampling(factor, factor, 0, 0); return reader.read(0, param); } finally { reader.dispose(); } } }

    @Override public void close() {
        // Loads still running notice closed at their checks and during the poster wait.
        closed = true; if (poster != null) poster.destroyForcibly(); posters.shutdownNow();
        for (CompletableFuture<byte[]> future : pending.values()) if (!future.isDone()) future.cancel(true);
        for (class_2960 texture : textures.values()) class_310.method_1551().method_1531().method_4615(texture);
        textures.clear(); pending.clear();
    }

    private static final class ThumbnailTexture extends class_1043 {
        /**
         * Uses a linear-filter sampler, so textures drawn at a smaller scale are filtered
         * smoothly.
         */
        ThumbnailTexture(class_1011 image) { super(() -> "EVATEX library preview", image); field_63613 = RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR); }
    }
}
