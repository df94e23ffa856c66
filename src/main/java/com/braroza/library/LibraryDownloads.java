package com.braroza.library;

import com.braroza.EvatexPlatform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

public final class LibraryDownloads {
    private static final ExecutorService DOWNLOAD_WORKER = Executors.newSingleThreadExecutor(runnable -> {
        var thread = new Thread(runnable, "EVATEX-download");
        thread.setDaemon(true);
        return thread;
    });

    public record Progress(long current, long total, String phase) {}

    private volatile Progress progress = new Progress(0, 0, "idle");
    private final AtomicBoolean cancel = new AtomicBoolean();
    private volatile CompletableFuture<Path> active;

    public Progress progress() { return progress; }

    public boolean busy() { return active != null && !active.isDone(); }

    public void cancel() { cancel.set(true); }

    public Path target(LibraryCatalog.Entry entry) {
        var extension = entry.builtin() ? "png" : entry.fileName().matches("(?i).+\\.(png|jpe?g|bmp|gif|mp4|webm|mkv|mov|m4v|avi)")
                ? entry.fileName().substring(entry.fileName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)
                : entry.kind().equals("image") ? "png" : entry.kind().equals("gif") ? "gif" : "mp4";
        return EvatexPlatform.gameDir().resolve("backgrounds/evatex-library").resolve(entry.id() + "." + extension);
    }

    public boolean installed(LibraryCatalog.Entry entry) {
        try {
            var path = target(entry);
            return Files.isRegularFile(path) && Files.size(path) > 0
                    && (entry.builtin() || entry.bytes() <= 0 || Files.size(path) == entry.bytes());
        } catch (IOException ignored) { return false; }
    }

    public CompletableFuture<Path> download(LibraryCatalog.Entry entry) {
        if (!entry.downloadable() || busy()) throw new IllegalStateException("Content unavailable or transfer active");
        cancel.set(false);
        progress = new Progress(0, entry.bytes(), "downloading"); active = CompletableFuture.supplyAsync(() -> {
            Path temp = null;
            try {
                var destination = target(entry); Files.createDirectories(destination.getParent());
                temp = Files.createTempFile(destination.getParent(), entry.id() + "-", ".part");
                if (entry.builtin()) {
                    if (!ImageIO.write(OriginalBackground.render(entry, 1920, 1080), "png", temp.toFile())) throw new IOException("PNG encoder unavailable");
                    progress = new Progress(Files.size(temp), Files.size(temp), "verifying");
                } else {
                    var digest = MessageDigest.getInstance(entry.pinnedPersonalDownload() ? "SHA-1" : "SHA-256");
                    // Git blob header, so the SHA-1 matches the blob's object id.
                    if (entry.pinnedPersonalDownload()) digest.update(("blob " + entry.bytes() + "\u0000").getBytes(StandardCharsets.UTF_8));
                    var received = 0L;
                    try (var input = LibraryCatalog.open(entry.downloadUrl()); var output = Files.newOutputStream(temp)) {
                        var buffer = new byte[65536];
                        for (int read; (read = input.read(buffer)) != -1;) {
                            if (cancel.get()) throw new CancellationException();
                            received += read; if (received > entry.bytes() || received > 512L * 1024 * 1024) throw new IOException("Unexpected size");
                            digest.update(buffer, 0, read); output.write(buffer, 0, read);
                            progress = new Progress(received, entry.bytes(), "downloading");
                        }
                    }
                    progress = new Progress(received, entry.bytes(), "verifying");
                    if (received != entry.bytes() || !HexFormat.of().formatHex(digest.digest()).equalsIgnoreCase(entry.pinnedPersonalDownload() ? entry.gitBlobSha1() : entry.sha256())) {
                        throw new IOException("Download verification failed");
                    }
                }
                if (cancel.get()) throw new CancellationException();
                try { Files.move(temp, destination, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
                catch (AtomicMoveNotSupportedException e) { Files.move(temp, destination, StandardCopyOption.REPLACE_EXISTING); }
                progress = new Progress(Files.size(destination), Files.size(destination), "ready");
                return destination;
            } catch (Exception e) {
                progress = new Progress(0, 0, cancel.get() ? "cancelled" : "error");
                throw new CompletionException(e);
            } finally { if (temp != null) try { Files.deleteIfExists(temp); } catch (IOException ignored) {} }
        }, DOWNLOAD_WORKER); return active;
    }
}
