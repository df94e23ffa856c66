/*
 * Plays a generated clip in one booted client and reads the results through the registered
 * texture, the rendered screen and the key: value lines of diagnosticPlayback. boot makes a 1 s
 * 320x180 clip with a sine track using ffmpeg from PATH and writes a config naming it before
 * Main.boot. It then waits until the texture exists and more than 3 frames are published. The
 * tests share that game, so the last one ends by reloading the config on disk to leave playback
 * running.
 */
package com.braroza.video;

import static org.junit.jupiter.api.Assertions.*;

import com.braroza.VideoMenuConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.class_1043;
import net.minecraft.class_10868;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The playback job in the booted client: a 1 s clip with sound behind the title screen. */
class VideoPlaybackTest {
    @TempDir static Path dir;
    static Main game;

    @BeforeAll
    static void boot() throws Exception {
        System.setProperty("standin.gameDir", dir.toString());
        Files.createDirectories(dir.resolve("config"));
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x180",
                "-f", "lavfi", "-i", "sine", "-t", "1", dir.resolve("clip.mp4").toString()).start().waitFor());
        Files.writeString(dir.resolve("config/evatexbackgroundvideo.json"), "{\"videoPath\":\"clip.mp4\",\"audioEnabled\":true}");
        game = Main.boot();
        until(() -> texture() != null && frames() > 3);
    }

    static class_1043 texture() {
        return (class_1043) game.client().method_1531().method_4619(VideoBackground.TEXTURE_ID);
    }

    static String diag(String key) {
        // Takes the text after "key: " up to the line end; a missing key throws
        // ArrayIndexOutOfBoundsException.
        return VideoBackground.INSTANCE.diagnosticPlayback().split(key + ": ")[1].split("\n")[0];
    }

    static long frames() {
        return Long.parseLong(diag("Published frames"));
    }

    static void until(java.util.function.BooleanSupplier done) {
        // Polls through up to 60 waits of 0.1 s.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) game.run("wait 0.1");
        assertTrue(done.getAsBoolean());
    }

    static int[] screen() {
        return game.client().render().getRGB(0, 0, 854, 480, null, 0, 854);
    }

    @Test
    void framesFromTheFileReachTheTextureAndTheScreen() {
        // Two pixels in one row differ, so the texture holds a picture rather than one flat color.
        assertNotEquals(texture().standinImage().getRGB(160, 40), texture().standinImage().getRGB(40, 40), "a picture");
        int[] first = screen();
        game.run("wait 0.5");
        assertFalse(java.util.Arrays.equals(first, screen()), "moving");
        until(() -> "playing".equals(diag("Audio")));
        assertEquals("playing", diag("Playback"));
        assertEquals("320x180", diag("Decoded resolution"));
        assertEquals(new VideoBackground.AtlasFrame(((class_10868) texture().method_68004()).method_68427(),
                320, 180, true, 0.25, true), VideoBackground.INSTANCE.atlasFrame());
    }

    @Test
    void focusAndManagementScreensPauseAndAResizeRestartsOnceSettled() {
        for (String[] away : new String[][] {{"focus off", "focus on"}, {"click EVATEX", "click Back"}}) {
            game.run(away[0]);
            game.run("wait 0.2");
            long held = frames();
            game.run("wait 0.4");
            // No frames are published while away, and audio reports paused.
            assertEquals(held, frames());
            assertEquals("paused", diag("Audio"));
            game.run(away[1]);
            until(() -> frames() > held);
        }
        game.run("size 160 90 1");
        game.run("wait 0.4");
        // 0.4 s after the resize, the decoder still runs at the old size.
        assertEquals("320x180", diag("Decoded resolution"), "not before the size settles");
        until(() -> "160x90".equals(diag("Decoded resolution")));
        game.run("size 854 480 2");
        until(() -> "320x180".equals(diag("Decoded resolution")) && texture() != null);
    }

    @Test
    void reloadRestartsOnlyForDecodeChangesAndStaleStartsChangeNothing() throws Exception {
        VideoMenuConfig config = VideoMenuConfig.load();
        class_1043 texture = texture();
        config.audioVolume = config.darkening = 0.5;
        config.fillScreen = false;
        VideoBackground.INSTANCE.reload(config);
        // Volume, darkening and fit changes leave the decoder and its texture in place.
        assertSame(texture, texture(), "kept the decoder");
        config.fps = 20;
        VideoBackground.INSTANCE.reload(config);
        // A frame-rate change removes the texture until the new decoder publishes.
        assertNull(texture(), "a new decoder");
        until(() -> texture() != null);

        // A superseded slow start of a corrupt file leaves the new state alone.
        Files.write(dir.resolve("bad.mp4"), new byte[4096]);
        config.videoPath = "bad.mp4";
        VideoBackground.INSTANCE.reload(config);
        config.enabled = false;
        VideoBackground.INSTANCE.reload(config);
        Thread.sleep(500);
        // Disabling right after the bad start leaves idle, even once that start has had time to
        // finish.
        assertEquals("idle", VideoBackground.INSTANCE.status());
        config.enabled = true;
        VideoBackground.INSTANCE.reload(config);
        // Enabled again, the bad file ends in error; reloading the saved config brings clip.mp4
        // back.
        until(() -> "error".equals(VideoBackground.INSTANCE.status()));
        VideoBackground.INSTANCE.reload(VideoMenuConfig.load());
        until(() -> texture() != null);
    }
}
