package com.braroza.video;

import com.braroza.library.LibraryCatalog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Finds the video engine (an ffmpeg executable): first in its download folder under the game
 * folder, then on PATH. This build does not carry the engine; install downloads it after the
 * user agreed on VideoEngineScreen.
 */
public final class ExternalVideoEngine {
    private static final String RELEASE = "https://github.com/eugeneware/ffmpeg-static/releases/download/b6.0/";
    /** A single static executable per system and processor, keyed like platform() answers. */
    private static final Map<String, String> DOWNLOADS = Map.of(
            "linux-x64", RELEASE + "ffmpeg-linux-x64",
            "linux-arm64", RELEASE + "ffmpeg-linux-arm64",
            "darwin-x64", RELEASE + "ffmpeg-darwin-x64",
            "darwin-arm64", RELEASE + "ffmpeg-darwin-arm64",
            "win32-x64", RELEASE + "ffmpeg-win32-x64");
    /** Read by the diagnostics report; never holds a path. */
    public static volatile String state = "not checked";
    /** Bytes received by the running download, shown in MiB. */
    public static volatile long downloaded;
    private static CompletableFuture<Path> pending;

    private ExternalVideoEngine() {}

    public static boolean externalDistribution() {
        return true;
    }

    public static boolean needsSetup(Path gameDir) {
        return engine(gameDir) == null;
    }

    /** The engine to run, or null when none is usable yet. */
    static Path engine(Path gameDir) {
        Path local = folder(gameDir).resolve(fileName()).toAbsolutePath();
        Path found = usable(local) ? local : onPath();
        String current = state;
        if (found != null) {
            state = found.equals(local) ? "ready" : "not needed";
        } else if (!current.equals("downloading") && !current.startsWith("failed")) {
            state = "needed";
        }
        return found;
    }

    /** Downloads the engine on a daemon thread; a second call while one runs returns the same future. */
    public static synchronized CompletableFuture<Path> install(Path gameDir) {
        if (pending != null && !pending.isDone()) {
            return pending;
        }
        CompletableFuture<Path> future = new CompletableFuture<>();
        pending = future;
        downloaded = 0;
        state = "downloading";
        Thread thread = new Thread(() -> {
            try {
                Path engine = download(gameDir);
                state = "ready";
                future.complete(engine);
            } catch (Exception | LinkageError error) {
                // IOExceptions of our own and of LibraryCatalog carry short messages without paths.
                state = "failed: " + (error.getClass() == IOException.class && error.getMessage() != null ? error.getMessage()
                        : error.getClass().getSimpleName());
                future.completeExceptionally(error);
            }
        }, "EVATEX-Engine");
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    private static Path download(Path gameDir) throws IOException, InterruptedException {
        String address = DOWNLOADS.get(platform());
        if (address == null) {
            throw new IOException("no download for this system");
        }
        Path folder = Files.createDirectories(folder(gameDir));
        Path target = folder.resolve(fileName());
        Path temporary = Files.createTempFile(folder, "engine-", ".part");
        boolean done = false;
        try {
            try (InputStream input = LibraryCatalog.open(address); OutputStream output = Files.newOutputStream(temporary)) {
                byte[] buffer = new byte[64 * 1024];
                for (int read; (read = input.read(buffer)) >= 0;) {
                    output.write(buffer, 0, read);
                    downloaded += read;
                }
            }
            // Moved first: Windows runs programs by their .exe name only.
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
            if (!target.toFile().setExecutable(true) || !runs(target)) {
                throw new IOException("downloaded engine does not run");
            }
            done = true;
            return target;
        } finally {
            Files.deleteIfExists(temporary);
            if (!done) {
                Files.deleteIfExists(target);
            }
        }
    }

    /** True when "engine -version" exits with 0 within ten seconds. */
    private static boolean runs(Path engine) throws InterruptedException {
        try {
            Process process = new ProcessBuilder(engine.toString(), "-version")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return false;
            }
            return process.exitValue() == 0;
        } catch (IOException notRunnable) {
            return false;
        }
    }

    private static Path onPath() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String directory : path.split(File.pathSeparator)) {
            try {
                if (!directory.isBlank() && usable(Path.of(directory, fileName()))) {
                    return Path.of(directory, fileName()).toAbsolutePath();
                }
            } catch (InvalidPathException ignored) {
                // A malformed PATH entry is skipped.
            }
        }
        return null;
    }

    private static boolean usable(Path file) {
        return Files.isRegularFile(file) && Files.isExecutable(file);
    }

    private static Path folder(Path gameDir) {
        return gameDir.resolve("evatex-engine");
    }

    private static boolean windows() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
    }

    private static String fileName() {
        return windows() ? "ffmpeg.exe" : "ffmpeg";
    }

    /** For example "linux-x64" or "darwin-arm64". */
    private static String platform() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        String system = windows() ? "win32" : os.contains("mac") || os.contains("darwin") ? "darwin" : "linux";
        String processor = arch.equals("amd64") || arch.equals("x86_64") ? "x64"
                : arch.equals("aarch64") || arch.equals("arm64") ? "arm64" : arch;
        return system + "-" + processor;
    }
}
