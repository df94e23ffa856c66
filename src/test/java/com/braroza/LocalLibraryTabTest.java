/*
 * Runs a booted client and the library classes against a temporary backgrounds folder. It covers
 * what the local tab lists, how LocalLibrary.discover picks files and derives ids, and how
 * LibraryThumbnails renders and caches previews. One client, sized 1600x900, is shared by every
 * test. The folder is emptied before each test, so each builds its own files with the image and
 * video helpers. Waits poll through until, because previews and playback finish in their own time.
 */
package com.braroza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braroza.library.LibraryCatalog;
import com.braroza.library.LibraryThumbnails;
import com.braroza.library.LocalLibrary;
import com.braroza.video.VideoBackground;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.class_332;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The library's local tab: discovery of the backgrounds folder, previews, and applying a file. */
class LocalLibraryTabTest {
    @TempDir static Path game;
    static Path folder;
    static Main client;

    @BeforeAll
    static void boot() {
        // Must come before Main.boot so the client starts with the temporary directory as its game
        // directory.
        System.setProperty("standin.gameDir", game.toString());
        folder = game.resolve("backgrounds");
        client = Main.boot();
        client.run("size 1600 900 2");
        client.run("wait 0.05");
    }

    @BeforeEach
    void emptyFolder() throws Exception {
        // Files.walk yields a directory before its contents, so reverse order deletes children
        // first and each directory is empty when its own turn comes; the folder itself goes too,
        // which is why the helpers recreate it.
        if (Files.isDirectory(folder)) try (Stream<Path> files = Files.walk(folder)) {
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    /**
     * Writes a solid-colour image in the given ImageIO format, creating any subfolders in the
     * name, such as sub for sub/nested.jpg.
     */
    static Path image(String name, int width, int height, Color colour, String format) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        Path file = folder.resolve(name);
        Files.createDirectories(file.getParent());
        ImageIO.write(image, format, file.toFile());
        return file;
    }

    /**
     * Needs ffmpeg on the PATH; it renders one second of solid red at 320x180 and 5 frames per
     * second, and the test fails unless ffmpeg exits with 0.
     */
    static Path video(String name) throws Exception {
        Path file = folder.resolve(name);
        Files.createDirectories(folder);
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=c=red:size=320x180:rate=5",
                "-t", "1", "-pix_fmt", "yuv420p", file.toString()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }

    /**
     * Checks before each 20 ms sleep, so a condition that already holds returns at once; after ten
     * seconds, 10_000_000_000 ns, it fails with timed out.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean(); Thread.sleep(20))
            assertTrue(System.nanoTime() < end, "timed out");
    }

    static Map<String, LibraryCatalog.Entry> byTitle(Map<LibraryCatalog.Entry, Path> found) {
        // Collectors.toMap throws on a duplicate title, so every test keeps its file titles
        // distinct.
        return found.keySet().stream().collect(Collectors.toMap(LibraryCatalog.Entry::title, entry -> entry));
    }

    @Test
    void localTabListsTheFolderFiltersByKindAndAppliesAnImage() throws Exception {
        Path red = image("red.png", 64, 36, Color.RED, "png");
        image("sub/nested.jpg", 64, 36, Color.GREEN, "jpg");
        video("clip.mp4");
        Files.writeString(folder.resolve("notes.txt"), "not media");

        // The tab lists nested from a subfolder, but not notes.txt; titles appear quoted in the
        // screen text.
        client.run("click EVATEX");
        String screen = client.run("screen");
        assertTrue(screen.contains("\"red\"") && screen.contains("\"nested\"") && screen.contains("\"clip\""), screen);
        assertFalse(screen.contains("notes"), screen);
        client.run("click Image");
        screen = client.run("screen");
        assertTrue(screen.contains("\"red\"") && !screen.contains("\"clip\""), screen);

        // All is restored before picking red; Apply stores the file's path as videoPath and
        // playback must then reach playing.
        client.run("click All");
        client.run("click red");
        client.run("click Apply");
        assertEquals(red.toString(), VideoMenuConfig.load().videoPath);
        until(() -> VideoBackground.INSTANCE.status().equals("playing"));
        client.run("click Back");
        assertInstanceOf(EvatexTitleScreen.class, client.client().field_1755);
    }

    @Test
    void discoveryTakesMediaExtensionsSubfoldersAndTheConfiguredFileAndIdsFollowChanges() throws Exception {
        // The upper-case JPG extension two folders deep is still found, titled photo.
        Path photo = image("deep/er/photo.JPG", 8, 8, Color.BLUE, "jpg");
        // The assertion below expects this file under the title Halo rather than its file name.
        image("original-halo.png", 8, 8, Color.WHITE, "png");
        // An empty webm is still listed, as video, so its content is not needed for discovery.
        Files.writeString(folder.resolve("film.webm"), "");
        Files.writeString(folder.resolve("readme.txt"), "");
        // A file named just png has no extension and is not listed, like readme.txt.
        Files.writeString(folder.resolve("png"), "");
        // Found only because its name is passed to discover, and it comes first in the returned
        // map's iteration.
        Path outside = game.resolve("elsewhere.gif");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "gif", outside.toFile());

        Map<LibraryCatalog.Entry, Path> found = LocalLibrary.discover("elsewhere.gif");
        assertEquals(outside, found.values().iterator().next());
        Map<String, LibraryCatalog.Entry> titles = byTitle(found);
        assertEquals(List.of("Halo", "elsewhere", "film", "photo"), titles.keySet().stream().sorted().toList());
        assertEquals("gif", titles.get("elsewhere").kind());
        assertEquals("video", titles.get("film").kind());
        assertEquals("image", titles.get("photo").kind());

        String id = titles.get("photo").id();
        // An unchanged file keeps its id across discoveries, but moving its modification time back
        // a minute changes the id.
        assertEquals(id, byTitle(LocalLibrary.discover("")).get("photo").id());
        Files.setLastModifiedTime(photo, FileTime.fromMillis(Files.getLastModifiedTime(photo).toMillis() - 60_000));
        assertNotEquals(id, byTitle(LocalLibrary.discover("")).get("photo").id());
    }

    @Test
    void thumbnailsFitA768x432FrameComeFromTheDiskCacheAndReportBrokenFiles() throws Exception {
        image("tall.png", 100, 200, Color.GREEN, "png");
        video("poster.mp4");
        // Bytes that the test expects not to decode; the entry must end with draw returning false
        // and state preview_error.
        Files.write(folder.resolve("broken.png"), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Map<LibraryCatalog.Entry, Path> found = LocalLibrary.discover("");
        Map<String, LibraryCatalog.Entry> titles = byTitle(found);
        BufferedImage target = new BufferedImage(768, 432, BufferedImage.TYPE_INT_ARGB);
        // class_332 is built over target with 1 as its second argument, so draws land in target's
        // pixels, read at the end.
        class_332 graphics = new class_332(target, 1);

        // draw answers false until a preview is ready, hence the polling; the try block closes the
        // instance before the cache files are read.
        try (LibraryThumbnails thumbnails = new LibraryThumbnails()) {
            thumbnails.localFiles(found);
            for (String title : List.of("tall", "poster"))
                until(() -> thumbnails.draw(graphics, titles.get(title), 0, 0, 768, 432, false));
            until(() -> !thumbnails.draw(graphics, titles.get("broken"), 0, 0, 768, 432, false)
                    && thumbnails.state(titles.get("broken")).equals("preview_error"));
        }
        BufferedImage tall = ImageIO.read(cached(titles.get("tall")).toFile());
        // The 100x200 image scales to 216x432 to fit the frame and is centred at x 276 to 492, so
        // the centre pixel is green and x 200 stays black.
        assertEquals(List.of(768, 432, 0x00FF00, 0), List.of(tall.getWidth(), tall.getHeight(), tall.getRGB(384, 216) & 0xFFFFFF, tall.getRGB(200, 216) & 0xFFFFFF));
        BufferedImage poster = ImageIO.read(cached(titles.get("poster")).toFile());
        // Only a red channel above 0xC0 is required, leaving room for colour conversion of the
        // video frame.
        assertTrue((poster.getRGB(384, 216) & 0xFF0000) > 0xC00000, "red poster frame");

        // A cached preview is read back instead of being made again from the file.
        BufferedImage white = new BufferedImage(768, 432, BufferedImage.TYPE_INT_RGB);
        white.createGraphics().fillRect(0, 0, 768, 432);
        // The fresh instance must draw this white file; a preview remade from the green image
        // would not leave white at the centre of target.
        ImageIO.write(white, "png", cached(titles.get("tall")).toFile());
        try (LibraryThumbnails thumbnails = new LibraryThumbnails()) {
            thumbnails.localFiles(found);
            until(() -> thumbnails.draw(graphics, titles.get("tall"), 0, 0, 768, 432, false));
        }
        assertEquals(0xFFFFFF, target.getRGB(384, 216) & 0xFFFFFF);
    }

    static Path cached(LibraryCatalog.Entry entry) {
        // The name comes from the entry id, so an id that changes with the file's time points to a
        // different cache file.
        return LibraryCatalog.CACHE.resolve(entry.id() + "-thumb-768.png");
    }
}
