/*
 * Installs and locates the external video engine. web runs setup.sh for a key store and trust
 * store, starts a WebProxy serving files under web/, and points the JVM's HTTPS proxy and trust
 * store at it, so the install download is answered from served. Each test picks the outcome by
 * what it puts at served: a real ffmpeg, nothing, or text. The lookup test runs main in a child
 * JVM because PATH can only be set for a new process.
 */
package com.braroza.video;

import static org.junit.jupiter.api.Assertions.*;

import com.braroza.VideoEngineScreen;
import com.braroza.VideoSelectScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_339;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The video engine setup job: consent screen, download through the web stand-in, and where the engine is looked for. */
class EngineSetupTest {
    @TempDir static Path dir;
    static Path served;

    @BeforeAll
    static void web() throws Exception {
        System.setProperty("standin.gameDir", dir.resolve("game").toString());
        Path setup = dir.resolve("setup");
        Path script = Path.of(System.getProperty("user.dir"), "../../stubs/web/setup.sh");
        // The script must exit 0; it leaves keystore.p12 and truststore.p12 in setup for the two
        // steps below.
        assertEquals(0, new ProcessBuilder("sh", script.toString(), setup.toString()).start().waitFor());
        // The returned port is where the proxy listens, and it becomes https.proxyPort.
        int port = new standin.web.WebProxy(dir.resolve("web"), setup.resolve("keystore.p12"), "standin".toCharArray()).start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        System.setProperty("javax.net.ssl.trustStore", setup.resolve("truststore.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        // The download's host and path laid out under web/, where the proxy looks for the file.
        served = dir.resolve("web/github.com/eugeneware/ffmpeg-static/releases/download/b6.0/ffmpeg-linux-x64");
        Files.createDirectories(served.getParent());
    }

    @Test
    void settingsEntryDownloadsTheEngineAndBackReturns() throws Exception {
        // A copy of the system ffmpeg, so the installed engine passes the check that it runs.
        Files.copy(Path.of("/usr/bin/ffmpeg"), served);
        Main game = Main.boot();
        game.run("size 1280 720 2");
        VideoSelectScreen settings = new VideoSelectScreen(null, 0);
        game.client().method_1507(settings);
        game.run("click \u203A");
        game.run("click Video engine");
        assertInstanceOf(VideoEngineScreen.class, game.client().field_1755);
        game.run("click Download");
        // The first child is the Download button, which is disabled while the install runs; the
        // loop polls up to 200 x 0.05 s = 10 s for it to turn back on.
        class_339 download = (class_339) game.client().field_1755.method_25396().get(0);
        assertFalse(download.field_22763);
        for (int i = 0; i < 200 && !download.field_22763; i++) game.run("wait 0.05");
        assertEquals("ready", ExternalVideoEngine.state);
        assertTrue(download.field_22763);
        Path engine = dir.resolve("game/evatex-engine/ffmpeg");
        assertTrue(Files.isExecutable(engine));
        assertEquals(engine, ExternalVideoEngine.engine(dir.resolve("game")));
        game.run("click Back");
        assertSame(settings, game.client().field_1755);
    }

    @Test
    void failedInstallLeavesNoEngineBehind() throws Exception {
        Path game = dir.resolve("failing");
        Files.deleteIfExists(served);
        // With no file at served the download gets a 404; text in its place downloads but fails to
        // run.
        assertEquals("failed: HTTP 404", failure(game));
        Files.writeString(served, "not an engine");
        assertEquals("failed: downloaded engine does not run", failure(game));
        // The engine folder exists but is empty after both failures.
        try (var left = Files.list(game.resolve("evatex-engine"))) {
            assertEquals(List.of(), left.toList());
        }
    }

    private static String failure(Path game) throws Exception {
        CompletableFuture<Path> install = ExternalVideoEngine.install(game);
        // The future must fail within 30 s, and state is read after it has settled.
        assertThrows(ExecutionException.class, () -> install.get(30, TimeUnit.SECONDS));
        return ExternalVideoEngine.state;
    }

    /** Game folder first, then PATH in order, executables only; run in a JVM of its own for its PATH. */
    @Test
    void needsSetupLooksInTheGameFolderThenOnPath() throws Exception {
        Path plain = Files.createDirectories(dir.resolve("plain")), bin = Files.createDirectories(dir.resolve("bin"));
        Path local = dir.resolve("local/evatex-engine/ffmpeg"), stale = dir.resolve("stale/evatex-engine/ffmpeg");
        Files.createDirectories(local.getParent());
        Files.createDirectories(stale.getParent());
        for (Path file : List.of(plain.resolve("ffmpeg"), bin.resolve("ffmpeg"), local, stale)) Files.writeString(file, "#!/bin/sh\n");
        assertTrue(bin.resolve("ffmpeg").toFile().setExecutable(true) && local.toFile().setExecutable(true));
        // local's own file is executable and wins. stale's is not, so PATH is searched:
        // plain/ffmpeg is skipped, and bin/ffmpeg is found with state not needed.
        assertEquals(List.of("false " + local + " ready", "false " + bin.resolve("ffmpeg") + " not needed"),
                lookup(plain + ":" + bin, local.getParent().getParent(), stale.getParent().getParent()));
        // The empty first PATH entry and the non-executable plain/ffmpeg find nothing, so setup is
        // needed and engine is null.
        assertEquals(List.of("true null needed"), lookup(":" + plain, stale.getParent().getParent()));
    }

    private static List<String> lookup(String path, Path... games) throws Exception {
        ProcessBuilder child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), EngineSetupTest.class.getName());
        for (Path game : games) child.command().add(game.toString());
        child.environment().put("PATH", path);
        Process process = child.redirectErrorStream(true).start();
        List<String> lines = new String(process.getInputStream().readAllBytes()).lines().toList();
        process.waitFor();
        return lines;
    }

    public static void main(String[] games) {
        for (String game : games) {
            boolean needs = ExternalVideoEngine.needsSetup(Path.of(game));
            // needsSetup runs first, so the state printed after it reflects that search.
            System.out.println(needs + " " + ExternalVideoEngine.engine(Path.of(game)) + " " + ExternalVideoEngine.state);
        }
    }
}
