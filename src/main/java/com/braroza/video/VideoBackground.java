/*
 * Plays a video as the menu background and keeps one decoder, one frame mailbox and one registered
 * texture in step with menu visibility, window focus and configuration. Configuration arrives
 * through init or reload, and restart then tears down the old decoder, creates a fresh mailbox
 * and, when the menu is visible, builds a new decoder whose start runs on a background worker.
 * Decoded frames go through the mailbox to the render thread, where render or atlasFrame calls
 * prepareFrame to copy the newest frame into the texture. A generation counter marks each restart
 * so that callbacks from a superseded decoder are ignored. Most mutable state changes under this
 * object's lock, and fields read from decoder callbacks are volatile.
 */
package com.braroza.video;

import com.braroza.AstralBackdrop;
import com.braroza.BackgroundLibraryScreen;
import com.braroza.EvatexRecovery;
import com.braroza.MenuPlaybackPolicy;
import com.braroza.VideoEngineScreen;
import com.braroza.VideoMenuClient;
import com.braroza.VideoMenuConfig;
import com.braroza.VideoSelectScreen;
import com.braroza.mixin.NativeImageAccessor;

import java.nio.IntBuffer;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_1011;
import net.minecraft.class_1041;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_10868;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4667;
import net.minecraft.class_500;
import net.minecraft.class_5235;
import net.minecraft.class_524;
import net.minecraft.class_525;
import net.minecraft.class_526;
import net.minecraft.class_5375;
import net.minecraft.class_8219;

import org.lwjgl.system.MemoryUtil;

/** Owns the menu video decoder, its frame mailbox and the registered video texture. */
public final class VideoBackground {
    /**
     * The single instance holding all playback state.
     */
    public static final VideoBackground INSTANCE = new VideoBackground();
    /**
     * The same id is used to register the texture in prepareFrame, to draw it in render and to
     * release it in releaseTexture.
     */
    public static final class_2960 TEXTURE_ID = class_2960.method_60655("evatexbackgroundvideo", "video");
    /**
     * One daemon thread runs decoder starts in submission order, so a slow start does not block
     * the caller or keep the JVM alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EVATEX-Startup");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Read without the lock by customMainMenu and decoratesMenu, so it is replaced whole in init
     * and reload rather than changed in place.
     */
    private volatile VideoMenuConfig config;
    private VideoDecoder decoder;
    private boolean menuVisible;
    /**
     * Pending size and timestamp debounce viewport changes in setMenuVisible; zero means nothing
     * is pending.
     */
    private int pendingWidth;
    private int pendingHeight;
    private long viewportChangedAt;
    /**
     * Incremented by every restart and fail; decoder callbacks and the worker compare their
     * captured value against it and drop stale work.
     */
    private volatile long generation;
    /**
     * Replaced on restart, on a decoder error callback and in fail.
     */
    private volatile FrameMailbox mailbox = new FrameMailbox();
    private volatile String status = "idle";
    /**
     * The frame last copied into the texture; render takes its width and height for scaling.
     */
    private FrameMailbox.Frame uploaded;
    private class_1043 texture;
    /**
     * Int view over the native image memory, with as many ints as the frame that created it has
     * pixels.
     */
    private IntBuffer pixels;
    private int textureW;
    private int textureH;

    private VideoBackground() {}

    public boolean customMainMenu() {
        // Reads the volatile field once so the null check and the flag read see the same
        // configuration.
        VideoMenuConfig current = config;
        return !EvatexRecovery.suspended() && current != null && current.customMainMenu;
    }

    /** Stores a copy of the startup configuration without opening media. */
    public synchronized void init(VideoMenuConfig value) {
        config = value.copy();
    }

    private volatile boolean foreground = true;
    /** Keeps the feature on standby while a GUI shows an interactive preview instead. */
    private boolean presentationSuppressed;

    public String status() {
        // Reports "paused" whenever a decoder exists but the window is unfocused or a preview
        // screen holds presentation; otherwise returns the stored status.
        return !foreground && decoder != null ? "paused"
                : presentationSuppressed && decoder != null ? "paused" : status;
    }

    /** Pauses the decoder while the Minecraft window lacks focus. */
    public synchronized void setForeground(boolean active) {
        foreground = active;
        updatePlaybackMode();
    }

    public synchronized void setPresentationFor(class_437 screen) {
        // Only these three screen types suppress playback, so any other screen, including null,
        // clears the hold.
        presentationSuppressed = screen instanceof BackgroundLibraryScreen
                || screen instanceof VideoEngineScreen
                || screen instanceof VideoSelectScreen;
        updatePlaybackMode();
    }

    /** Applies both the user focus pause and the management-screen presentation hold. */
    private void updatePlaybackMode() {
        // Without a decoder there is nothing to update; restart applies the same two flags to each
        // new decoder before starting it.
        if (decoder != null) {
            decoder.setPresentationEnabled(!presentationSuppressed);
            decoder.setPaused(!foreground || presentationSuppressed);
        }
    }

    /** Indicates that render preparation is intentionally inactive behind a preview. */
    public boolean isPresentationSuppressed() {
        return presentationSuppressed;
    }

    public synchronized String audioStatus() {
        return decoder == null ? "muted" : decoder.audioStatus();
    }

    /** Returns actual decoder facts for the diagnostic overlay. */
    public synchronized String diagnosticPlayback() {
        VideoDecoder currentDecoder = decoder;
        return "Playback: " + status()
                + "\nDecoder: " + (currentDecoder == null ? "inactive" : currentDecoder.decoderBackend())
                + "\nDecoded resolution: " + (currentDecoder == null ? "none" : currentDecoder.decodedSize())
                + "\nPublished frames: " + (currentDecoder == null ? 0L : currentDecoder.publishedFrames())
                + "\nSuperseded video frames: " + mailbox.skippedFrames()
                + "\nEffective video FPS: " + (currentDecoder == null ? "inactive" : currentDecoder.effectiveFps())
                + "\nAudio: " + audioStatus() + "\n";
    }

    public boolean isActive() {
        // True when a frame is waiting or a texture already exists, unless a preview is holding
        // presentation.
        return !presentationSuppressed && (mailbox.hasPending() || texture != null);
    }


    /** Applies the user-selected context and other compatibility-sensitive menus. */
    public boolean supportsMenu(class_437 screen, boolean inWorld) {
        if (screen == null || EvatexRecovery.suspended()) {
            return false;
        }
        // MenuPlaybackPolicy makes the decision from five facts: world state, the in-game flag,
        // whether the screen is class_442 or class_500, whether it is decorated, and whether it is
        // a management screen.
        return MenuPlaybackPolicy.allows(inWorld,
                config != null && config.inGameMenuBackground,
                screen instanceof class_442 || screen instanceof class_500,
                decoratesMenu(screen),
                screen instanceof VideoEngineScreen
                        || screen instanceof VideoSelectScreen
                        || screen instanceof BackgroundLibraryScreen);
    }

    public boolean decoratesMenu(class_437 screen) {
        VideoMenuConfig current = config;
        if (EvatexRecovery.suspended() || current == null || !current.enabled) {
            return false;
        }
        // The in-world check comes from field_1687 of the client being non-null.
        boolean inWorld = class_310.method_1551().field_1687 != null;
        if (inWorld && !current.inGameMenuBackground) {
            return false;
        }
        // Two screen groups, each enabled by its own flag; the options group also matches mod
        // screens by class name.
        return (current.worldMenuBackground && (screen instanceof class_526
                || screen instanceof class_525 || screen instanceof class_524
                || screen instanceof class_5235))
                || (current.optionsMenuBackground && (screen instanceof class_429
                || screen instanceof class_4667 || screen instanceof class_5375
                || screen instanceof class_8219
                || isSodiumOptions(screen) || isModsScreen(screen)));
    }

    /** Recognizes Mod Menu, NeoForge, and Forge mod-list implementations by class name. */
    public static boolean isModsScreen(class_437 screen) {
        if (screen == null) {
            return false;
        }
        String className = screen.getClass().getName();
        // Matching on exact class names needs no compile-time link to those mods, but subclasses
        // or renamed classes will not match.
        return className.equals("com.terraformersmc.modmenu.gui.ModsScreen")
                || className.equals("net.neoforged.neoforge.client.gui.ModListScreen")
                || className.equals("net.minecraftforge.client.gui.ModListScreen");
    }

    /** Recognizes Sodium's option screens by class name. */
    private static boolean isSodiumOptions(class_437 screen) {
        if (screen == null) {
            return false;
        }
        String className = screen.getClass().getName();
        return className.equals("net.caffeinemc.mods.sodium.client.gui.VideoSettingsScreen")
                || className.equals("net.caffeinemc.mods.sodium.client.gui.SodiumOptionsGUI")
                || className.equals("me.jellysquid.mods.sodium.client.gui.SodiumOptionsGUI");
    }

    public boolean renderMenu(class_332 graphics, int width, int height, class_437 screen) {
        boolean decorated = decoratesMenu(screen);
        // class_500 screens draw the video even when not decorated; any other screen must pass
        // decoratesMenu, and only decorated screens get the backdrop.
        if (!(screen instanceof class_500) && !decorated) {
            return false;
        }
        if (!render(graphics, width, height)) {
            return false;
        }
        VideoMenuConfig current = config;
        if (decorated) {
            // Meteors are requested only when both menuMeteors and themeTransitions are set.
            AstralBackdrop.renderMenu(graphics, width, height,
                    current.menuMeteors && current.themeTransitions);
        }
        return true;
    }

    /** Starts or stops playback with menu visibility and restarts once a resized viewport settles. */
    public synchronized void setMenuVisible(boolean visible) {
        // Repeated calls with the same visibility act as a per-frame poll for resizes. For
        // example, a resize to 1920x1080 records that size and a timestamp, later calls at that
        // size restart once 750 ms have passed, and any new size resets the timer.
        if (menuVisible == visible) {
            if (visible && !presentationSuppressed && decoder != null && config != null) {
                class_1041 window = class_310.method_1551().method_22683();
                int desiredWidth = window.method_4489();
                int desiredHeight = window.method_4506();
                if (!decoder.viewportChanged(desiredWidth, desiredHeight, config.fillScreen)) {
                    pendingWidth = pendingHeight = 0;
                    viewportChangedAt = 0;
                } else {
                    long now = System.nanoTime();
                    if (pendingWidth != desiredWidth || pendingHeight != desiredHeight) {
                        pendingWidth = desiredWidth;
                        pendingHeight = desiredHeight;
                        viewportChangedAt = now;
                    } else if (now - viewportChangedAt >= 750_000_000L) {
                        // Intermediate window sizes never reach the decoder because this
                        // stabilization timer resets until the size stops changing.
                        restart();
                    }
                }
            }
            return;
        }
        // A change in visibility always restarts; restart builds a decoder only when the menu is
        // visible and otherwise just tears down.
        menuVisible = visible;
        restart();
    }

    /** Reconfigures by atomically replacing the decoder and its mailbox. */
    public synchronized void reload(VideoMenuConfig value) {
        VideoMenuConfig next = value.copy();
        // A fill-mode change needs a new decoder only on Windows; other static-canvas
        // changes reuse the active decoder.
        boolean restart = config == null
                || !Objects.equals(config.videoPath, next.videoPath)
                || config.hardwareAcceleration != next.hardwareAcceleration
                || config.maxDecodeHeight != next.maxDecodeHeight
                || config.scale != next.scale
                || config.fps != next.fps
                || config.enabled != next.enabled
                || (config.fillScreen != next.fillScreen
                        && System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows"));
        config = next;
        if (restart) {
            restart();
        } else if (decoder != null) {
            decoder.setAudioEnabled(next.audioEnabled);
            decoder.setAudioVolume(next.audioVolume);
        }
    }

    /** Retries the already selected source without changing persistent configuration. */
    public synchronized void retryPlayback() {
        restart();
    }

    private void restart() {
        // The generation is bumped first so the old decoder's captured value no longer matches
        // before it is closed.
        long current = ++generation;
        pendingWidth = pendingHeight = 0;
        viewportChangedAt = 0L;
        if (decoder != null) {
            decoder.close();
            decoder = null;
        }

        // The frame callback captures this exact mailbox, so offers go to the mailbox created for
        // this generation.
        FrameMailbox replacement = new FrameMailbox();
        mailbox = replacement;
        releaseTexture();
        status = "idle";
        // When suspended, hidden, unconfigured, disabled or given a blank path, playback stays
        // idle with no decoder.
        if (EvatexRecovery.suspended() || !menuVisible || config == null || !config.enabled || config.videoPath.isBlank()) {
            return;
        }

        status = "loading";
        class_1041 window = class_310.method_1551().method_22683();
        // Status becomes "playing" only when the offer is accepted and the generation is still
        // current; the error callback empties the mailbox and marks "error".
        VideoDecoder created = new VideoDecoder(config, (pixels, width, height) -> {
            if (current == generation && replacement.offer(pixels, width, height)) {
                status = "playing";
            }
        }, () -> {
            if (current == generation) {
                mailbox = new FrameMailbox();
                status = "error";
            }
        }, true, window.method_4489(), window.method_4506());
        // Flags are set before the decoder is published and started so it never runs with stale
        // focus or hold state.
        created.setPresentationEnabled(!presentationSuppressed);
        created.setPaused(!foreground || presentationSuppressed);
        decoder = created;
        // start runs off the calling thread; its failure status is written under the lock and only
        // if no later restart has happened.
        worker.execute(() -> {
            boolean started = created.start();
            synchronized (VideoBackground.this) {
                if (current == generation && !started) {
                    status = created.failureStatus();
                }
            }
        });
    }

    /**
     * With menuVisible false, restart only tears down; shutdownNow then stops the worker, so later
     * restarts cannot submit starts.
     */
    public synchronized void close() {
        menuVisible = false;
        restart();
        worker.shutdownNow();
    }

    private void releaseTexture() {
        // The texture manager is called only if a texture had been registered.
        boolean wasRegistered = texture != null;
        texture = null;
        pixels = null;
        uploaded = null;
        if (wasRegistered) {
            class_310.method_1551().method_1531().method_4615(TEXTURE_ID);
        }
    }

    /** The single render-thread boundary that uploads decoded frames to OpenGL. */
    public synchronized boolean prepareFrame() {
        // Returning before acquire leaves pending frames in the mailbox until the hold ends.
        if (presentationSuppressed) {
            return false;
        }
        // A local reference makes sure the frame goes back to the mailbox it came from, even if
        // the field is replaced meanwhile.
        FrameMailbox source = mailbox;
        FrameMailbox.Frame frame = source.acquire();
        VideoMenuConfig current = config;
        // With no config or an error status, the frame is handed back and any texture is dropped
        // so nothing stale is drawn.
        if (current == null || "error".equals(status)) {
            if (frame != null) {
                source.release(frame);
            }
            if (texture != null) {
                releaseTexture();
            }
            return false;
        }
        // With no new frame, the previous texture keeps being shown if one exists.
        if (frame == null) {
            return texture != null;
        }
        try {
            // A new image and texture are built for the first frame or on any size change, for
            // example 1920x1080 followed by 1280x720.
            if (texture == null || textureW != frame.width || textureH != frame.height) {
                releaseTexture();
                class_1011 image = new class_1011(class_1011.class_1012.field_4997, frame.width, frame.height, false);
                // The buffer wraps the image's own native memory, so put writes pixels straight
                // into the image.
                long memoryPointer = ((NativeImageAccessor) (Object) image).videomenu$getPointer();
                pixels = MemoryUtil.memIntBuffer(memoryPointer, frame.pixels.length);
                texture = new VideoTexture(image);
                textureW = frame.width;
                textureH = frame.height;
                // A persistent dynamic texture keeps the registered reference pointed at only this video.
                class_310.method_1551().method_1531().method_4616(TEXTURE_ID, texture);
            }
            // Overwrite the whole image buffer with the new frame.
            pixels.clear();
            // After clear the position is 0, so each put fills the buffer from the start; this
            // fits while frames of equal size carry arrays of equal length.
            pixels.put(frame.pixels);
            uploaded = frame;
            texture.method_4524();
            return true;
        } catch (RuntimeException | LinkageError exception) {
            // Any runtime or linkage failure while uploading disables playback through fail.
            fail(exception);
            return false;
        } finally {
            // The frame is handed back on every path after acquisition, whether the upload
            // succeeded or failed.
            source.release(frame);
        }
    }

    /** Frame/transform snapshot for the GPU atlas. */
    public record AtlasFrame(int textureId, int width, int height,
            boolean fill, double darkening, boolean vignette) {}

    public AtlasFrame atlasFrame() {
        // Returns null when no frame is ready or the texture view is not a class_10868.
        if (!prepareFrame() || !(texture.method_68004() instanceof class_10868 view)) {
            return null;
        }
        return new AtlasFrame(view.method_68427(), textureW, textureH,
                config.fillScreen, config.darkening, config.showVignette);
    }

    /** Draws the uploaded frame with the configured crop and vignette. */
    public boolean render(class_332 graphics, int width, int height) {
        if (EvatexRecovery.suspended() || !prepareFrame()) {
            return false;
        }
        FrameMailbox.Frame frame = uploaded;
        VideoMenuConfig current = config;
        try {
            // Fill uses the larger ratio and crops, fit uses the smaller and letterboxes. For a
            // 1920x1080 frame in a 1280x1024 area, fill gives about 0.948 (about 1821x1024, x
            // offset -270) and fit gives about 0.667 (about 1280x720, y offset 152).
            double scale = current.fillScreen
                    ? Math.max(width / (double) frame.width, height / (double) frame.height)
                    : Math.min(width / (double) frame.width, height / (double) frame.height);
            int drawWidth = (int) Math.ceil(frame.width * scale);
            int drawHeight = (int) Math.ceil(frame.height * scale);

            // The opaque dark fill comes first so letterbox margins are solid before the video is
            // drawn over them.
            graphics.method_25294(0, 0, width, height, 0xFF080808);
            graphics.method_25302(class_10799.field_56883, TEXTURE_ID,
                    (width - drawWidth) / 2, (height - drawHeight) / 2,
                    0.0F, 0.0F, drawWidth, drawHeight, frame.width, frame.height, frame.width, frame.height);
            // Darkening becomes the alpha byte of black; 0.5 gives (int) 127.5 = 127, so
            // 0x7F000000.
            graphics.method_25294(0, 0, width, height, ((int) (current.darkening * 255.0)) << 24);
            if (current.showVignette) {
                // The vignette bands are a fifth of the smaller side and at least 1 pixel; for
                // 1280x720 that is 144.
                int band = Math.max(1, Math.min(width, height) / 5);
                graphics.method_25296(0, 0, width, band, 0x80000000, 0x00000000);
                graphics.method_25296(0, height - band, width, height, 0x00000000, 0x80000000);
            }
            return true;
        } catch (RuntimeException | LinkageError exception) {
            fail(exception);
            return false;
        }
    }


    /**
     * Reports the failure, then under the lock bumps the generation, empties the mailbox and
     * detaches the decoder so its callbacks go stale. The decoder is closed after that block, and
     * texture cleanup errors are logged rather than rethrown.
     */
    private void fail(Throwable throwable) {
        EvatexRecovery.report("video rendering", throwable);
        VideoDecoder failed;
        synchronized (this) {
            generation++;
            mailbox = new FrameMailbox();
            status = "error";
            failed = decoder;
            decoder = null;
        }
        if (failed != null) {
            failed.close();
        }
        try {
            releaseTexture();
        } catch (RuntimeException | LinkageError cleanup) {
            VideoMenuClient.LOGGER.warn("EVATEX failed texture cleanup", cleanup);
        }
    }

}
