/*
 * Tests the Discover tab and its library code against a local WebProxy that serves files from the
 * web folder by URL path; start runs a shell script for the key stores and sets the JVM proxy and
 * trust-store properties so HTTPS requests go through it. The first test, ordered first, boots the
 * game and creates a background from a bundled original. The rest call LibraryCatalog and
 * LibraryDownloads directly: catalogue parsing and category interleaving, URL and address checks,
 * hash- and size-checked downloads, and refresh with its cache. All tests write into the one
 * temporary game directory, so the download test also finds the original made by the first.
 */
package com.braroza;

import static org.junit.jupiter.api.Assertions.*;

import com.braroza.library.LibraryCatalog;
import com.braroza.library.LibraryCatalog.Entry;
import com.braroza.library.LibraryDownloads;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.IntStream;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebProxy;

/** The Discover tab: the catalogue (bundled, refreshed over HTTPS through the web stand-in), originals and verified downloads. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DiscoverTest {
    /**
     * PIN differs from RAW only by a 40-hex-digit path segment in place of main, the form used for
     * entries checked by gitBlobSha1.
     */
    static final String RAW = "https://raw.githubusercontent.com/o/r/", PIN = RAW + "0123456789abcdef0123456789abcdef01234567/b.gif";
    /**
     * The bytes are not an image; the download checks depend only on their hash and length.
     */
    static final byte[] BODY = "not really a picture".getBytes(StandardCharsets.UTF_8);
    @TempDir static Path dir;
    static Path web;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.gameDir", dir.toString());
        Path keys = dir.resolve(".web");
        // The script writes keystore.p12 and truststore.p12 into .web; basedir falls back to
        // ../.., output is discarded and only a zero exit code is accepted.
        Process setup = new ProcessBuilder("sh", Path.of(System.getProperty("basedir", "../..")).resolve("stubs/web/setup.sh").toString(), keys.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, setup.waitFor());
        web = dir.resolve("web");
        // start(0) picks a free port and returns it for the proxy settings below.
        int port = new WebProxy(web, keys.resolve("keystore.p12"), "standin".toCharArray()).start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        // The trust store lets HTTPS clients in this JVM accept the proxy's certificate.
        System.setProperty("javax.net.ssl.trustStore", keys.resolve("truststore.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        serve("main/a.png", BODY);
        serve("0123456789abcdef0123456789abcdef01234567/b.gif", BODY);
    }

    static void serve(String path, byte[] body) throws IOException {
        // A file at web/raw.githubusercontent.com/o/r/<path> is what RAW + path answers with.
        Path file = web.resolve("raw.githubusercontent.com/o/r").resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, body);
    }

    static String catalogue(int version, String... entries) {
        // Only the schema version varies; catalogVersion is always 3 here.
        return "{\"schemaVersion\":" + version + ",\"catalogVersion\":3,\"entries\":[" + String.join(",", entries) + "]}";
    }

    static String entry(String id, String category, String kind, String more) {
        // more is appended unchanged, so it must begin with a comma.
        return "{\"id\":\"" + id + "\",\"category\":\"" + category + "\",\"kind\":\"" + kind + "\"" + more + "}";
    }

    static Entry download(String id, String url, String sha256, long bytes, String blob, String fileName) {
        // The id fills the first two fields, category and kind are fixed to nature and image, and
        // url, sha256, bytes, blob and fileName go into their slots.
        return new Entry(id, id, "nature", "image", "", "", "", "", url, sha256, bytes, 0, 0, false, true, blob, fileName);
    }

    @Test
    @Order(1)
    void listsTheBundledOriginalsAndCreatesAndAppliesOne() {
        Main game = Main.boot();
        game.run("size 1280 720 1");
        game.run("wait 0.1");
        game.run("click EVATEX");
        game.run("click Discover");
        String screen = game.run("screen");
        // Interleaved by category: anime, nature, astral, games, minimal, then the second astral.
        List<String> cards = List.of("Ink Waves", "Mist Ripples", "Halo", "Signal Waves", "Quiet Grey", "Eclipse Ring");
        int at = 0;
        // Searching from the previous match forces order, and the surrounding quotes match a whole
        // card label.
        for (String card : cards) assertTrue((at = screen.indexOf('"' + card + '"', at)) > 0, card + " in order: " + screen);
        // The Astral filter must hide cards of other categories such as Ink Waves.
        game.run("click Astral");
        assertFalse(game.run("screen").contains("Ink Waves"));
        game.run("click Halo");
        game.run("click Create and apply");
        Path png = dir.resolve("backgrounds/evatex-library/original-halo.png");
        // Applying happens asynchronously, so the saved videoPath is polled up to 100 times, 0.1 s
        // apart.
        for (int i = 0; i < 100 && !VideoMenuConfig.load().videoPath.equals(png.toString()); i++) game.run("wait 0.1");
        assertEquals(png.toString(), VideoMenuConfig.load().videoPath);
        // The applied card now offers Apply in place of Create and apply.
        assertTrue(game.run("screen").contains("\"Apply\""));
    }

    @Test
    void parseRejectsBadCataloguesAndInterleavesCategories() {
        String ok = entry("a", "anime", "image", "");
        // Rejected in turn: schema version 2, an id with a space and capitals, a duplicate id,
        // category space, kind audio, an http sourceUrl, a 2049-character title and 1001 entries.
        for (String bad : List.of(catalogue(2, ok), catalogue(1, entry("Bad Id", "anime", "image", "")), catalogue(1, ok, ok),
                catalogue(1, entry("a", "space", "image", "")), catalogue(1, entry("a", "anime", "audio", "")),
                catalogue(1, entry("a", "anime", "image", ",\"sourceUrl\":\"http://example.org/\"")),
                catalogue(1, entry("a", "anime", "image", ",\"title\":\"" + "x".repeat(2049) + "\"")),
                catalogue(1, IntStream.range(0, 1001).mapToObj(i -> entry("e" + i, "anime", "image", "")).toArray(String[]::new)))) {
            assertThrows(IllegalArgumentException.class, () -> LibraryCatalog.parse(bad));
        }
        var ordered = LibraryCatalog.parse(catalogue(1, entry("m1", "minimal", "gif", ""), entry("a1", "anime", "image", ""),
                entry("a2", "anime", "video", ""), entry("n1", "nature", "image", ""), entry("g1", "games", "image", ""), entry("s1", "astral", "image", "")));
        // One entry per category is taken in anime, nature, astral, games, minimal order, then the
        // round repeats, so a2 comes last.
        assertEquals(List.of("a1", "n1", "s1", "g1", "m1", "a2"), ordered.stream().map(Entry::id).toList());
    }

    @Test
    void refusesNonPublicAddresses() throws Exception {
        // Each fails both https and open: plain http, port 8443, user info, localhost, a loopback
        // address, and a malformed URL.
        for (String bad : List.of("http://raw.githubusercontent.com/x", "https://raw.githubusercontent.com:8443/x", "https://u@raw.githubusercontent.com/x",
                "https://localhost/x", "https://127.0.0.1/x", "https:/x")) {
            assertThrows(IllegalArgumentException.class, () -> LibraryCatalog.https(bad), bad);
            assertThrows(IllegalArgumentException.class, () -> LibraryCatalog.open(bad), bad);
        }
        // An explicit :443 is the default port and passes.
        LibraryCatalog.https("https://raw.githubusercontent.com:443/x");
        for (String host : List.of("[::1]", "[::]", "[fe80::1]", "[fd00::1]", "[ff02::1]", "[::ffff:10.1.2.3]", "[::ffff:192.168.1.1]")) {
            // Loopback, unspecified, link-local, unique-local, multicast and IPv4-mapped private
            // IPv6 hosts all fail inside open with this exact message.
            assertEquals("Private network address refused", assertThrows(IOException.class, () -> LibraryCatalog.open("https://" + host + "/x")).getMessage());
        }
        // A redirect goes back through the same checks.
        Files.writeString(web.resolve("raw.githubusercontent.com/o/r/main/moved.redirect"), "http://raw.githubusercontent.com/o/r/main/a.png");
        // The redirect target uses http, so following it is refused like a direct http address.
        assertThrows(IllegalArgumentException.class, () -> LibraryCatalog.open(RAW + "main/moved"));
        try (var input = LibraryCatalog.open(RAW + "main/a.png")) { assertArrayEquals(BODY, input.readAllBytes()); }
    }

    @Test
    void downloadsOnlyWhatMatchesItsHashAndSize() throws Exception {
        // sha is the SHA-256 of BODY as digest returns it; blob is the git blob form of the same
        // bytes.
        String sha = LibraryCatalog.digest(BODY);
        String blob = "352f5dcb153ad8afade81a46774bd3696d3e63d6"; // git hash-object of BODY
        var downloads = new LibraryDownloads();
        // Both checking routes succeed: direct by sha256 and pinned by gitBlobSha1 with a file
        // name.
        for (Entry good : List.of(download("direct", RAW + "main/a.png", sha, BODY.length, "", ""), download("pinned", PIN, "", BODY.length, blob, "b.gif"))) {
            Path file = downloads.download(good).join();
            assertEquals(downloads.target(good), file);
            assertArrayEquals(BODY, Files.readAllBytes(file));
            assertEquals("ready", downloads.progress().phase());
        }
        // The pinned target takes its name from the entry id and its extension from fileName.
        assertTrue(downloads.target(download("pinned", PIN, "", BODY.length, blob, "b.gif")).toString().endsWith("pinned.gif"));
        // Wrong hash, one byte too many, one too few and a wrong blob each fail, set phase error
        // and leave no file at the target.
        for (Entry bad : List.of(download("hash", RAW + "main/a.png", "a".repeat(64), BODY.length, "", ""),
                download("long", RAW + "main/a.png", sha, BODY.length + 1, "", ""), download("short", RAW + "main/a.png", sha, BODY.length - 1, "", ""),
                download("blob", PIN, "", BODY.length, "b".repeat(40), "b.gif"))) {
            assertThrows(CompletionException.class, () -> downloads.download(bad).join(), bad.id());
            assertEquals("error", downloads.progress().phase());
            assertFalse(Files.exists(downloads.target(bad)));
        }
        var cancelled = downloads.download(download("cancel", RAW + "main/a.png", sha, BODY.length, "", ""));
        // Cancelling straight after starting makes the future fail and sets phase cancelled.
        downloads.cancel();
        assertThrows(CompletionException.class, cancelled::join);
        assertEquals("cancelled", downloads.progress().phase());
        try (var files = Files.list(dir.resolve("backgrounds/evatex-library"))) {
            // Only the two good downloads remain; original- files from the first test are filtered
            // out.
            assertEquals(List.of("direct.png", "pinned.gif"), files.map(p -> p.getFileName().toString()).filter(n -> !n.startsWith("original-")).sorted().toList());
        }
    }

    @Test
    void refreshUpdatesAndCachesANewCatalogueAndIsDueAgainOnlyLater() throws Exception {
        String v3 = catalogue(1, entry("direct", "nature", "image", ",\"downloadUrl\":\"" + RAW + "main/a.png\",\"sha256\":\"" + "c".repeat(64) + "\",\"bytes\":5,\"redistributionAllowed\":true"),
                entry("pinned", "games", "image", ",\"downloadUrl\":\"" + PIN + "\",\"gitBlobSha1\":\"" + "d".repeat(40) + "\",\"fileName\":\"b.gif\",\"bytes\":5"),
                entry("source", "anime", "video", ",\"sourceUrl\":\"https://github.com/o/r\""));
        serve("c/v3.json", v3.getBytes(StandardCharsets.UTF_8));
        // v2 has a lower catalogVersion and renames direct to other, so an accepted v2 would show
        // in the ids.
        serve("c/v2.json", v3.replace("\"catalogVersion\":3", "\"catalogVersion\":2").replace("direct", "other").getBytes(StandardCharsets.UTF_8));
        serve("c/broken.json", "{\"schemaVersion\":1,\"catalogVersion\":3,\"entries\":[{\"id\":\"Bad\"}]}".getBytes(StandardCharsets.UTF_8));
        CompletableFuture<List<Entry>> first;
        // Both calls are made while holding the LibraryCatalog class lock, so no code synchronized
        // on the class runs between them.
        synchronized (LibraryCatalog.class) {
            first = LibraryCatalog.refreshIfDue(RAW + "c/v3.json");
            // One fetch at a time: a second call gets the running one.
            assertSame(first, LibraryCatalog.refreshIfDue(RAW + "c/v2.json"));
        }
        var fresh = first.join();
        // The ids come back interleaved by category (anime, nature, games), and only the
        // source-only entry is not downloadable.
        assertEquals(List.of("source", "direct", "pinned"), fresh.stream().map(Entry::id).toList());
        assertEquals(List.of(false, true, true), fresh.stream().map(Entry::downloadable).toList());
        // The cache file holds the fetched text unchanged, and initial now returns that same list
        // object.
        assertEquals(v3, Files.readString(LibraryCatalog.CACHE.resolve("catalog.json")));
        assertSame(fresh, LibraryCatalog.initial());
        // Right after a fetch of v3 the same URL is not due, so null comes back instead of a
        // future.
        assertNull(LibraryCatalog.refreshIfDue(RAW + "c/v3.json"));
        // An older catalogue keeps the list and the cache; a broken one fails.
        assertEquals(fresh, LibraryCatalog.refreshIfDue(RAW + "c/v2.json").join());
        assertEquals(v3, Files.readString(LibraryCatalog.CACHE.resolve("catalog.json")));
        // refresh fetches regardless of the due check; the broken id fails the future and the
        // current list is left as it was.
        assertThrows(CompletionException.class, () -> LibraryCatalog.refresh(RAW + "c/broken.json").join());
        assertSame(fresh, LibraryCatalog.initial());
    }
}
