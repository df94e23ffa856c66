/*
 * Loads, validates and caches a list of background entries, each describing a video, image or GIF
 * and how it may be fetched. parse turns catalogue JSON into immutable Entry records after strict
 * checks, then reorders them so categories alternate. initial serves a memoized list from the
 * on-disk cache or the packaged resource. refresh fetches a newer catalogue over HTTPS on the
 * worker pool, writes it to the cache and replaces the memoized list. refreshIfDue and refresh
 * share static state under the class lock: one pending future at a time, the last address, and a
 * nanoTime deadline before which that address is not fetched again.
 */
package com.braroza.library;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.braroza.EvatexPlatform;
import com.braroza.VideoMenuClient;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class LibraryCatalog {
    public static final String DEFAULT_URL = "https://raw.githubusercontent.com/example-user/evatex-background-video-1.8.2/main/catalog/v1.json";
    /**
     * Remote or cached catalogues whose catalogVersion is below this are ignored in favour of the
     * current list; this is separate from the schemaVersion that parse checks.
     */
    private static final int CATALOG_VERSION = 3;
    /**
     * Any category outside this set makes parse reject the whole catalogue.
     */
    private static final Set<String> CATEGORIES = Set.of("anime", "astral", "nature", "games", "minimal");

    public record Entry(String id, String title, String category, String kind, String sourceUrl,
                        String thumbnailUrl, String creator, String license, String downloadUrl,
                        String sha256, long bytes, int width, int height, boolean builtin,
                        boolean redistributionAllowed, String gitBlobSha1, String fileName) {
        /**
         * For entries without a pinned git download, gitBlobSha1 and fileName become empty, so
         * pinnedPersonalDownload is false for them.
         */
        public Entry(String id, String title, String category, String kind, String sourceUrl,
                     String thumbnailUrl, String creator, String license, String downloadUrl,
                     String sha256, long bytes, int width, int height, boolean builtin,
                     boolean redistributionAllowed) {
            this(id, title, category, kind, sourceUrl, thumbnailUrl, creator, license,
                    downloadUrl, sha256, bytes, width, height, builtin, redistributionAllowed, "", "");
        }

        // Raw GitHub file pinned to a 40-hex commit, checked against its git blob hash.
        public boolean pinnedPersonalDownload() {
            try {
                var uri = https(downloadUrl);
                // The path must be owner, repository, a 40-hex commit and a file path. bytes is
                // required because LibraryDownloads hashes a blob header containing the exact
                // length, and it is capped at 512 MiB.
                return uri.getHost().equals("raw.githubusercontent.com")
                        && uri.getPath().matches("/[^/]+/[^/]+/[a-fA-F0-9]{40}/.+")
                        && gitBlobSha1.matches("[a-fA-F0-9]{40}")
                        && fileName.matches("(?i).+\\.(png|jpe?g|bmp|gif|mp4|webm|mkv|mov|m4v|avi)")
                        && bytes > 0 && bytes <= 512L * 1024 * 1024;
            } catch (Exception ignored) {
                // A malformed or non-HTTPS downloadUrl makes https throw, which counts as not
                // pinned rather than as an error.
                return false;
            }
        }

        public boolean downloadable() {
            // && binds tighter than ||, so the URL, hash and size checks apply only to the
            // redistributable path; builtin and pinned entries pass on their own.
            return builtin || pinnedPersonalDownload() || redistributionAllowed && !downloadUrl.isBlank()
                    && sha256.matches("[a-fA-F0-9]{64}") && bytes > 0 && bytes <= 512L * 1024 * 1024;
        }
    }

    /**
     * Two daemon threads run refreshes off the caller's thread without keeping the JVM alive at
     * shutdown.
     */
    public static final ExecutorService WORKER = Executors.newFixedThreadPool(2, runnable -> {
        var thread = new Thread(runnable, "EVATEX-library");
        thread.setDaemon(true);
        return thread;
    });
    public static final Path CACHE = EvatexPlatform.gameDir().resolve(".evatex-library");

    /**
     * Memoized result of initial; volatile so a list stored by a worker in refresh is seen by
     * other threads.
     */
    private static volatile List<Entry> cachedInitial;
    private static CompletableFuture<List<Entry>> pendingRefresh;
    private static String lastAddress = "";
    /**
     * nanoTime deadline, 0 at start, so the first call is always due.
     */
    private static long nextRefresh;

    private LibraryCatalog() {}

    public static synchronized CompletableFuture<List<Entry>> refreshIfDue(String address) {
        // A running fetch is returned even when it was started for a different address.
        if (pendingRefresh != null) return pendingRefresh;
        // The subtraction form stays correct across nanoTime wraparound. A new address is always
        // due. Null means no fetch was started, so callers must handle it.
        if (address.equals(lastAddress) && System.nanoTime() - nextRefresh < 0) return null;
        return refresh(address);
    }

    public static List<Entry> bundled() {
        // Reads at most 1 MiB, so a longer resource is cut off, fails to parse and yields an empty
        // list.
        try (var input = LibraryCatalog.class.getResourceAsStream("/assets/evatexbackgroundvideo/catalog/v1.json")) {
            if (input == null) throw new IOException("Bundled catalogue missing");
            return parse(new String(input.readNBytes(1024 * 1024), StandardCharsets.UTF_8));
        } catch (Exception e) {
            VideoMenuClient.LOGGER.warn("Cannot load background catalogue", e);
            return List.of();
        }
    }

    public static List<Entry> parse(String text) {
        var root = JsonParser.parseString(text).getAsJsonObject();
        // Any failed check below rejects the whole catalogue rather than skipping one entry.
        if (root.get("schemaVersion").getAsInt() != 1) throw new IllegalArgumentException("Unsupported catalogue schema");
        var result = new ArrayList<Entry>();
        var ids = new HashSet<String>();
        var entries = root.getAsJsonArray("entries");
        if (entries.size() > 1000) throw new IllegalArgumentException("Catalogue too large");
        for (var element : entries) {
            var object = element.getAsJsonObject();
            var id = text(object, "id");
            var category = text(object, "category");
            var kind = text(object, "kind");
            // ids.add returns false for a repeated id, so duplicates fail here as well.
            if (!id.matches("[a-z0-9-]{1,120}") || !ids.add(id) || !CATEGORIES.contains(category)
                    || !Set.of("video", "image", "gif").contains(kind)) {
                throw new IllegalArgumentException("Invalid catalogue entry");
            }
            var sourceUrl = text(object, "sourceUrl");
            var thumbnailUrl = text(object, "thumbnailUrl");
            var downloadUrl = text(object, "downloadUrl");
            // Empty URLs are allowed; non-empty ones must pass https, and the returned URI is
            // discarded.
            for (var url : List.of(sourceUrl, thumbnailUrl, downloadUrl)) if (!url.isEmpty()) https(url);
            // A missing bytes field becomes 0, which makes downloadable false for non-builtin
            // entries.
            result.add(new Entry(id, text(object, "title"), category, kind, sourceUrl, thumbnailUrl,
                    text(object, "creator"), text(object, "license"), downloadUrl, text(object, "sha256"),
                    object.has("bytes") ? object.get("bytes").getAsLong() : 0, integer(object, "width"),
                    integer(object, "height"), flag(object, "builtin"), flag(object, "redistributionAllowed"),
                    text(object, "gitBlobSha1"), text(object, "fileName")));
        }
        // Interleave the categories so the list alternates between them.
        var ordered = new ArrayList<Entry>();
        var groups = new ArrayList<List<Entry>>();
        for (var c : List.of("anime", "nature", "astral", "games", "minimal")) {
            groups.add(result.stream().filter(e -> e.category().equals(c)).toList());
        }
        // Round-robin: with anime [a1, a2] and nature [n1], index 0 adds a1 and n1, and index 1
        // adds a2. Every accepted category has a group, so the loop ends once all entries are
        // placed.
        for (var index = 0; ordered.size() < result.size(); index++) {
            for (var group : groups) {
                if (index < group.size()) ordered.add(group.get(index));
            }
        }
        return List.copyOf(ordered);
    }

    private static String text(JsonObject object, String key) {
        var result = object.has(key) ? object.get(key).getAsString() : "";
        // Absent keys read as an empty string; values over 2048 characters reject the catalogue.
        if (result.length() > 2048) throw new IllegalArgumentException("Catalogue text too long");
        return result;
    }

    private static boolean flag(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    private static int integer(JsonObject object, String key) {
        // For example, -5 becomes 0 and 20000 becomes 16384; an absent key gives 0.
        return object.has(key) ? Math.max(0, Math.min(16384, object.get(key).getAsInt())) : 0;
    }

    public static URI https(String value) {
        var uri = URI.create(value);
        var host = uri.getHost();
        // Refuses non-HTTPS schemes, missing hosts, user info, ports other than the default or
        // 443, localhost, and hosts written only with digits, dots and colons.
        if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null || uri.getUserInfo() != null
                || uri.getPort() != -1 && uri.getPort() != 443 || host.equalsIgnoreCase("localhost")
                || host.matches("[0-9.:]+")) {
            throw new IllegalArgumentException("Expected a public HTTPS address");
        }
        return uri;
    }

    public static InputStream open(String value) throws IOException {
        var uri = https(value);
        // Each pass checks the host's addresses and sends one request; a redirect restarts the
        // pass with the new URI, up to five passes.
        for (var redirect = 0; redirect < 5; redirect++) {
            // A host with any local, private or multicast address is refused, even if others are
            // public.
            for (var address : InetAddress.getAllByName(uri.getHost())) {
                var raw = address.getAddress();
                // Last check rejects IPv6 unique local addresses (fc00::/7).
                if (address.isAnyLocalAddress() || address.isLoopbackAddress()
                        || address.isLinkLocalAddress() || address.isSiteLocalAddress()
                        || address.isMulticastAddress() || raw.length == 16 && (raw[0] & 0xFE) == 0xFC) {
                    throw new IOException("Private network address refused");
                }
            }
            var connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // Redirects are followed by hand so each Location goes back through https and the
            // address checks.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", "EVATEX-Background/library");
            var status = connection.getResponseCode();
            if (status >= 300 && status < 400) {
                var location = connection.getHeaderField("Location");
                connection.disconnect();
                if (location == null) throw new IOException("Redirect missing");
                uri = https(uri.resolve(location).toString());
                continue;
            }
            if (status != 200) {
                connection.disconnect();
                throw new IOException("HTTP " + status);
            }
            // Closing the returned stream also disconnects, so callers must close it.
            return new FilterInputStream(connection.getInputStream()) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        connection.disconnect();
                    }
                }
            };
        }
        throw new IOException("Too many redirects");
    }

    public static String digest(byte[] bytes) throws Exception {
        // Lowercase hex, 64 characters, matching the form parse accepts for sha256.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    public static synchronized CompletableFuture<List<Entry>> refresh(String address) {
        if (pendingRefresh != null) return pendingRefresh;
        // lastAddress is set before fetching, so refreshIfDue treats this address as already
        // tried.
        lastAddress = address; var future = CompletableFuture.supplyAsync(() -> {
            try (var input = open(address)) {
                // Reading one byte past 1 MiB tells a body of exactly 1 MiB apart from a larger
                // one.
                var raw = input.readNBytes((1024 * 1024) + 1);
                if (raw.length > 1024 * 1024) throw new IOException("Catalogue too large");
                var text = new String(raw, StandardCharsets.UTF_8);
                var object = JsonParser.parseString(text).getAsJsonObject();
                // An older or unversioned catalogue leaves the cache untouched and returns the
                // current list.
                if (!object.has("catalogVersion") || object.get("catalogVersion").getAsInt() < CATALOG_VERSION) return initial();
                var parsed = parse(text);
                Files.createDirectories(CACHE);
                // The bytes are written to a temporary file and moved over catalog.json so readers
                // never see partial content. The finally removes the temporary file if the move
                // fails.
                var temp = Files.createTempFile(CACHE, "catalog-", ".part");
                try {
                    Files.write(temp, raw);
                    Files.move(temp, CACHE.resolve("catalog.json"), StandardCopyOption.REPLACE_EXISTING);
                } finally { Files.deleteIfExists(temp); }
                cachedInitial = parsed;
                return parsed;
            } catch (Exception e) { throw new CompletionException(e); }
        }, WORKER);
        // This is set before whenComplete is registered, so even an already finished future clears
        // it; the callback takes the class lock.
        pendingRefresh = future;
        future.whenComplete((result, error) -> {
            synchronized (LibraryCatalog.class) {
                if (pendingRefresh == future) {
                    pendingRefresh = null;
                    // Next fetch is allowed after 300 s on success or 30 s on failure; the
                    // identity check leaves a newer refresh's state alone.
                    nextRefresh = System.nanoTime() + TimeUnit.SECONDS.toNanos(error == null ? 300 : 30);
                }
            }
        });
        return future;
    }

    public static synchronized List<Entry> initial() {
        if (cachedInitial != null) return cachedInitial;
        try {
            var cache = CACHE.resolve("catalog.json");
            // The cache is used only if it is at most 1 MiB and has a current catalogVersion.
            // Otherwise, or on any error, initial falls back to bundled.
            if (Files.isRegularFile(cache) && Files.size(cache) <= 1024 * 1024) {
                var text = Files.readString(cache);
                var object = JsonParser.parseString(text).getAsJsonObject();
                if (object.has("catalogVersion") && object.get("catalogVersion").getAsInt() >= CATALOG_VERSION) {
                    return cachedInitial = parse(text);
                }
            }
        } catch (Exception ignored) {}
        return cachedInitial = bundled();
    }
}
