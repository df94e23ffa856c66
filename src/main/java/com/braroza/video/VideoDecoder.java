package com.braroza.video;

import com.braroza.EvatexPlatform;
import com.braroza.VideoFiles;
import com.braroza.VideoMenuClient;
import com.braroza.VideoMenuConfig;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Plays one background file. Still images are decoded once with ImageIO; GIFs and videos are
 * decoded by the video engine, which writes raw RGBA frames to its standard output and POSTs
 * 48 kHz stereo PCM to VideoAudio. A reader thread paces the frames to the configured FPS.
 */
public final class VideoDecoder {
    /** Receives frames in class_1011 memory order; the array is reused after the call returns. */
    @FunctionalInterface
    public interface FrameSink {
        void accept(int[] pixels, int width, int height);
    }

    /** A size such as "1920x1080" on a stream line; two digits at least, so "0x31637661" is no size. */
    private static final Pattern SIZE = Pattern.compile("\\b(\\d{2,5})x(\\d{2,5})\\b");
    private static final Pattern ROTATION = Pattern.compile("rotation of (-?[0-9.]+) degrees");
    private final FrameSink sink;
    private final Runnable onFailure;
    private final boolean loop;
    private final int windowW;
    private final int windowH;
    private final String videoPath;
    private final int fps;
    private final double scale;
    private final int maxDecodeHeight;
    private final boolean fill;
    private final boolean hardware;
    private final Object lock = new Object();
    private volatile boolean paused;
    private volatile boolean presentation = true;
    private volatile boolean closed;
    private volatile boolean audioEnabled;
    private volatile double audioVolume;
    private volatile String failure = "error";
    private volatile String backend = "none";
    private volatile int sourceW;
    private volatile int sourceH;
    private volatile int decodedW;
    private volatile int decodedH;
    private volatile long published;
    private volatile String fpsText = "0.0";
    private volatile long lastPublished;
    /** Only the publishing thread touches the measuring window. */
    private long windowStart;
    private int windowFrames;
    private volatile int[] still;
    private volatile String lastError = "";
    private Process process;
    private VideoAudio audio;
    private Thread reader;

    public VideoDecoder(VideoMenuConfig config, FrameSink sink, Runnable onFailure, boolean loop, int windowW, int windowH) {
        // Only what playback needs is kept; a reload replaces the whole decoder.
        this.videoPath = config.videoPath;
        this.fps = config.fps;
        this.scale = config.scale;
        this.maxDecodeHeight = config.maxDecodeHeight;
        this.fill = config.fillScreen;
        this.hardware = config.hardwareAcceleration;
        this.audioEnabled = config.audioEnabled;
        this.audioVolume = config.audioVolume;
        this.sink = sink;
        this.onFailure = onFailure;
        this.loop = loop;
        this.windowW = windowW;
        this.windowH = windowH;
    }

    /** Opens the file and starts decoding; false on failure, failureStatus() then says why. */
    public boolean start() {
        try {
            Path file = VideoFiles.resolve(videoPath);
            if (!Files.isRegularFile(file)) {
                VideoMenuClient.LOGGER.warn("EVATEX background file is missing");
                return fail("error");
            }
            if (VideoFiles.isStillImage(file)) {
                return startImage(file);
            }
            Path engine = ExternalVideoEngine.engine(EvatexPlatform.gameDir());
            if (engine == null) {
                return fail("engine missing");
            }
            boolean hasAudio = probe(engine, file);
            if (sourceW <= 0 || sourceH <= 0) {
                VideoMenuClient.LOGGER.warn("EVATEX video engine found no picture in the background file");
                return fail("error");
            }
            return launch(engine, file, hasAudio);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            return fail("error");
        } catch (Exception | LinkageError error) {
            VideoMenuClient.LOGGER.warn("EVATEX could not start the background", error);
            return fail("error");
        }
    }

    public String failureStatus() {
        return failure;
    }

    private boolean fail(String status) {
        failure = status;
        if (!closed) {
            onFailure.run();
        }
        return false;
    }

    private boolean startImage(Path file) throws IOException {
        BufferedImage source = ImageIO.read(file.toFile());
        if (source == null) {
            VideoMenuClient.LOGGER.warn("EVATEX cannot read the background image");
            return fail("error");
        }
        sourceW = source.getWidth();
        sourceH = source.getHeight();
        int[] size = decodeSize(windowW, windowH, fill);
        BufferedImage scaled = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = scaled.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(source, 0, 0, size[0], size[1], null);
        } finally {
            graphics.dispose();
        }
        int[] pixels = scaled.getRGB(0, 0, size[0], size[1], null, 0, size[0]);
        // ARGB to class_1011 order: red and blue swap places.
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            pixels[i] = argb & 0xFF00FF00 | argb >> 16 & 0xFF | (argb & 0xFF) << 16;
        }
        decodedW = size[0];
        decodedH = size[1];
        backend = "image";
        still = pixels;
        publishStill();
        return true;
    }

    /** Publishes the still image once more, e.g. when presentation comes back. */
    private void publishStill() {
        int[] pixels = still;
        if (pixels != null && presentation && !closed) {
            publish(pixels, decodedW, decodedH);
        }
    }

    /**
     * Reads the source size and whether there is sound from the engine's description of the
     * input ("-i" with no output lists the streams and exits).
     */
    private boolean probe(Path engine, Path file) throws IOException, InterruptedException {
        Process probe = new ProcessBuilder(engine.toString(), "-hide_banner", "-nostdin", "-i", file.toString())
                .redirectErrorStream(true).start();
        String text;
        try (InputStream output = probe.getInputStream()) {
            text = new String(output.readNBytes(256 * 1024), StandardCharsets.UTF_8);
        } finally {
            if (!probe.waitFor(10, TimeUnit.SECONDS)) {
                probe.destroyForcibly();
            }
        }
        boolean hasAudio = false;
        boolean rotated = false;
        for (String line : text.split("\n")) {
            if (line.contains("Stream #") && line.contains("Audio:")) {
                hasAudio = true;
            } else if (line.contains("Stream #") && line.contains("Video:") && !line.contains("attached pic") && sourceW == 0) {
                Matcher size = SIZE.matcher(line.substring(line.indexOf("Video:")));
                if (size.find()) {
                    sourceW = Integer.parseInt(size.group(1));
                    sourceH = Integer.parseInt(size.group(2));
                }
            }
            Matcher rotation = ROTATION.matcher(line);
            if (rotation.find() && Math.abs(Math.round(Double.parseDouble(rotation.group(1)))) % 180 == 90) {
                rotated = true;
            }
        }
        if (rotated) {
            // The engine turns the picture upright, so the frames come out with the sides swapped.
            int width = sourceW;
            sourceW = sourceH;
            sourceH = width;
        }
        return hasAudio;
    }

    private boolean launch(Path engine, Path file, boolean hasAudio) throws IOException {
        int[] size = decodeSize(windowW, windowH, fill);
        List<String> command = new ArrayList<>(List.of(engine.toString(), "-hide_banner", "-nostdin", "-loglevel", "error"));
        if (hardware) {
            command.addAll(List.of("-hwaccel", "auto"));
        }
        if (loop) {
            command.addAll(List.of("-stream_loop", "-1"));
        }
        command.addAll(List.of("-i", file.toString(), "-map", "0:V:0", "-vf",
                "fps=" + fps + ",scale=" + size[0] + ":" + size[1] + ":flags=bilinear",
                "-f", "rawvideo", "-pix_fmt", "rgba", "pipe:1"));
        synchronized (lock) {
            if (closed) {
                return false;
            }
            if (hasAudio) {
                audio = new VideoAudio(audioEnabled, audioVolume);
                audio.volume(audioVolume);
                audio.paused(paused);
                // A chunked HTTP POST is what LocalMediaPipe accepts.
                command.addAll(List.of("-map", "0:a:0", "-f", "s16le", "-ar", "48000", "-ac", "2",
                        "-method", "POST", "-chunked_post", "1", audio.outputUrl()));
            }
            process = new ProcessBuilder(command).start();
            decodedW = size[0];
            decodedH = size[1];
            backend = hardware ? "ffmpeg hwaccel auto" : "ffmpeg software";
            Process started = process;
            Thread errors = new Thread(() -> drainErrors(started), "EVATEX-Engine-Log");
            errors.setDaemon(true);
            errors.start();
            reader = new Thread(() -> read(started, size[0], size[1]), "EVATEX-Decoder");
            reader.setDaemon(true);
            reader.start();
        }
        return true;
    }

    /** Keeps the engine's error output flowing and remembers its last line for the log. */
    private void drainErrors(Process started) {
        try (BufferedReader errors = new BufferedReader(new InputStreamReader(started.getErrorStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = errors.readLine()) != null;) {
                if (!line.isBlank()) {
                    lastError = line.length() > 300 ? line.substring(0, 300) : line;
                }
            }
        } catch (IOException ignored) {
            // The stream closes with the process.
        }
    }

    private void read(Process started, int width, int height) {
        byte[] bytes = new byte[width * height * 4];
        int[] pixels = new int[width * height];
        // R, G, B, A bytes read as a little-endian int give R | G << 8 | B << 16 | A << 24.
        IntBuffer ints = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        long interval = 1_000_000_000L / fps;
        long frames = 0;
        try (InputStream input = started.getInputStream()) {
            long next = System.nanoTime();
            while (!closed) {
                if (awaitResume()) {
                    // After a pause the schedule and the rate measurement start over.
                    next = System.nanoTime();
                    windowStart = 0;
                }
                if (input.readNBytes(bytes, 0, bytes.length) < bytes.length) {
                    break;
                }
                frames++;
                if (presentation && !closed) {
                    ints.rewind();
                    ints.get(pixels);
                    publish(pixels, width, height);
                }
                next += interval;
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } else if (wait < -interval) {
                    // Late by more than a frame (a stall): no burst to catch up.
                    next = System.nanoTime();
                }
            }
            if (closed) {
                return;
            }
            if (!started.waitFor(5, TimeUnit.SECONDS) || started.exitValue() != 0 || frames == 0) {
                VideoMenuClient.LOGGER.warn("EVATEX video engine stopped: {}", lastError);
                fail("error");
            }
        } catch (IOException | InterruptedException | RuntimeException error) {
            if (!closed) {
                VideoMenuClient.LOGGER.warn("EVATEX video decoding failed", error);
                fail("error");
            }
        } finally {
            if (!closed) {
                started.destroyForcibly();
            }
        }
    }

    /** Holds the reader while paused; true when it had to wait. */
    private boolean awaitResume() throws InterruptedException {
        boolean waited = false;
        synchronized (lock) {
            while (paused && !closed) {
                waited = true;
                lock.wait();
            }
        }
        return waited;
    }

    private void publish(int[] pixels, int width, int height) {
        sink.accept(pixels, width, height);
        published++;
        long now = System.nanoTime();
        lastPublished = now;
        if (windowStart == 0) {
            // Frames are counted from the next one on, as intervals after this one.
            windowStart = now;
            windowFrames = 0;
            return;
        }
        windowFrames++;
        if (now - windowStart >= 1_000_000_000L) {
            fpsText = String.format(Locale.ROOT, "%.1f", windowFrames * 1e9 / (now - windowStart));
            windowStart = now;
            windowFrames = 0;
        }
    }

    /**
     * The decode size for a window: the source scaled to fit (or, with fill, cover) the window,
     * never above the source size, then by the quality scale and the height limit, in even pixels.
     */
    private int[] decodeSize(int width, int height, boolean cover) {
        double factor = 1.0;
        if (width > 0 && height > 0) {
            double x = width / (double) sourceW;
            double y = height / (double) sourceH;
            factor = Math.min(1.0, cover ? Math.max(x, y) : Math.min(x, y));
        }
        factor *= scale;
        if (maxDecodeHeight > 0 && sourceH * factor > maxDecodeHeight) {
            factor = maxDecodeHeight / (double) sourceH;
        }
        return new int[] {Math.max(2, (int) Math.round(sourceW * factor / 2) * 2),
                Math.max(2, (int) Math.round(sourceH * factor / 2) * 2)};
    }

    public void setPaused(boolean value) {
        VideoAudio sound;
        synchronized (lock) {
            paused = value;
            lock.notifyAll();
            sound = audio;
        }
        if (sound != null) {
            sound.paused(value);
        }
    }

    public void setPresentationEnabled(boolean value) {
        boolean returned = value && !presentation;
        presentation = value;
        if (returned) {
            publishStill();
        }
    }

    public void setAudioEnabled(boolean value) {
        audioEnabled = value;
        VideoAudio sound = audio();
        if (sound != null) {
            sound.enabled(value);
        }
    }

    public void setAudioVolume(double value) {
        audioVolume = value;
        VideoAudio sound = audio();
        if (sound != null) {
            sound.volume(value);
        }
    }

    private VideoAudio audio() {
        synchronized (lock) {
            return audio;
        }
    }

    /** True when a window of this size would be decoded at another size than now. */
    public boolean viewportChanged(int width, int height, boolean cover) {
        if (sourceW <= 0 || decodedW <= 0) {
            return false;
        }
        int[] size = decodeSize(width, height, cover);
        return size[0] != decodedW || size[1] != decodedH;
    }

    public String audioStatus() {
        VideoAudio sound = audio();
        return sound == null ? "muted" : sound.status();
    }

    public String decoderBackend() {
        return backend;
    }

    public String decodedSize() {
        return decodedW > 0 ? decodedW + "x" + decodedH : "none";
    }

    public long publishedFrames() {
        return published;
    }

    /** Frames published per second over the last second; 0.0 once they stopped coming. */
    public String effectiveFps() {
        if (still != null) {
            return "still image";
        }
        return System.nanoTime() - lastPublished > 1_000_000_000L ? "0.0" : fpsText;
    }

    /** Stops the engine, the reader and the audio; safe to call more than once. */
    public void close() {
        Process running;
        VideoAudio sound;
        Thread thread;
        synchronized (lock) {
            if (closed) {
                return;
            }
            closed = true;
            lock.notifyAll();
            running = process;
            sound = audio;
            thread = reader;
        }
        still = null;
        if (running != null) {
            running.destroyForcibly();
        }
        if (sound != null) {
            sound.close();
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Starts the engine writing the first frame of the video as PNG, replacing the file. */
    public static Process startPosterProcess(Path video, Path png) throws IOException {
        Path engine = ExternalVideoEngine.engine(EvatexPlatform.gameDir());
        if (engine == null) {
            throw new IOException("No video engine");
        }
        return new ProcessBuilder(engine.toString(), "-hide_banner", "-nostdin", "-loglevel", "error", "-y",
                "-i", video.toString(), "-map", "0:V:0", "-frames:v", "1", "-update", "1",
                "-f", "image2", "-c:v", "png", png.toString())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }
}
