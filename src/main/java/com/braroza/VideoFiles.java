package com.braroza;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Where local backgrounds live and which files count as one. */
public final class VideoFiles {
    private VideoFiles() {}

    /** The folder the user drops backgrounds into; library downloads go to evatex-library below it. */
    public static Path directory() {
        return EvatexPlatform.gameDir().resolve("backgrounds");
    }

    /**
     * Media files in the folder and its subfolders, up to 8 levels deep, sorted by path. The
     * configured file comes first when it lies outside the folder. A missing folder gives no
     * files, and unreadable parts are skipped.
     */
    public static List<Path> discover(String configured) {
        List<Path> found = new ArrayList<>();
        Path folder = directory().toAbsolutePath().normalize();
        if (Files.isDirectory(folder)) try {
            Files.walkFileTree(folder, Set.of(), 8, new SimpleFileVisitor<>() {
                @Override public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) {
                    if (attributes.isRegularFile() && media(file)) found.add(file);
                    return FileVisitResult.CONTINUE;
                }
                @Override public FileVisitResult visitFileFailed(Path file, IOException error) {
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException error) {
            VideoMenuClient.LOGGER.warn("Cannot list the backgrounds folder", error);
        }
        found.sort(Comparator.comparing(path -> path.toString().toLowerCase(Locale.ROOT)));
        if (configured != null && !configured.isBlank()) try {
            Path file = resolve(configured);
            if (!file.startsWith(folder) && Files.isRegularFile(file) && media(file)) found.add(0, file);
        } catch (RuntimeException ignored) {
            // A path this system cannot express is simply not listed.
        }
        return found;
    }

    /** The configured path made absolute against the game folder and normalized. */
    public static Path resolve(String configured) {
        return EvatexPlatform.gameDir().resolve(configured).toAbsolutePath().normalize();
    }

    public static boolean isStillImage(Path file) {
        return extension(file).matches("png|jpe?g|bmp");
    }

    public static boolean isGif(Path file) {
        return extension(file).equals("gif");
    }

    private static boolean media(Path file) {
        return isStillImage(file) || isGif(file) || extension(file).matches("mp4|webm|mkv|mov|m4v|avi");
    }

    private static String extension(Path file) {
        Path name = file.getFileName();
        String value = name == null ? "" : name.toString();
        int dot = value.lastIndexOf('.');
        return dot < 0 ? "" : value.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
