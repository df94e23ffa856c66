/*
 * Turns the video and image files found under a path into library entries, each paired with its
 * file, in discovery order. Each id hashes the file path, size and modification time, so a changed
 * file gets a new id and a new cached thumbnail. A file whose name without extension matches a
 * built-in catalog id takes that entry's title. Files that throw while being read are skipped.
 */
package com.braroza.library;

import com.braroza.VideoFiles;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LocalLibrary {
    private LocalLibrary() {}

    public static Map<LibraryCatalog.Entry, Path> discover(String path) {
        Map<LibraryCatalog.Entry, Path> result = new LinkedHashMap<>(); Map<String, String> known = new HashMap<>();
        for (LibraryCatalog.Entry entry : LibraryCatalog.initial()) known.put(entry.id(), entry.title());
        for (Path file : VideoFiles.discover(path)) try {
            // Any change in size or modification time yields a new id.
            String id = LibraryCatalog.digest((file + Long.toString(Files.size(file)) + Files.getLastModifiedTime(file)).getBytes(StandardCharsets.UTF_8));
            // Checks still image first, then GIF; anything else is treated as video.
            String kind = VideoFiles.isStillImage(file) ? "image" : VideoFiles.isGif(file) ? "gif" : "video"; String base = file.getFileName().toString().replaceFirst("(?i)\\.(mp4|webm|mkv|mov|m4v|avi|png|jpe?g|gif|bmp)$", "");
            String title = known.getOrDefault(base, base);
            result.put(new LibraryCatalog.Entry("local-" + id, title, "minimal", kind, "", "", "", "", "", "", Files.size(file), 0, 0, false, false), file);
        } catch (Exception ignored) {}
        return result;
    }
}
