/*
 * Feeds 16-bit PCM to VideoAudio as chunked HTTP through its local output URL and watches what
 * reaches a proxy SourceDataLine. line copies each write into played and tracks open and running
 * as the line is opened, closed, started or stopped. A test can then wait with until and read
 * samples back with sample.
 */
package com.braroza.video;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.net.URI;
import javax.sound.sampled.SourceDataLine;
import org.junit.jupiter.api.Test;

class VideoAudioTest {
    final java.io.ByteArrayOutputStream played = new java.io.ByteArrayOutputStream();
    volatile boolean open, running;
    /**
     * Runs on the writing thread after each write, so a test can act at an exact byte count.
     */
    volatile Runnable afterWrite = () -> {};

    /** A test line that takes every write at once. */
    SourceDataLine line() {
        return (SourceDataLine) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SourceDataLine.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "open" -> open = true;
                case "close" -> open = false;
                case "start" -> running = true;
                case "stop" -> running = false;
                case "isOpen" -> { return open; }
                case "isRunning" -> { return running; }
                case "getBufferSize" -> { return 32_768; }
                case "available" -> { return 0; }
                case "write" -> { played.write((byte[]) a[0], (int) a[1], (int) a[2]); afterWrite.run(); return a[2]; }
            }
            return null;
        });
    }

    static void until(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    /** One chunk of 16-bit samples of one value. */
    static void send(OutputStream out, int sample, int bytes) throws Exception {
        // The size is written in hex and each sample goes low byte first; ISO-8859-1 keeps each
        // char to one byte, so -32768 becomes 0x00 then 0x80.
        out.write((Integer.toHexString(bytes) + "\r\n" + String.valueOf(new char[] {(char) (sample & 0xFF), (char) (sample >> 8 & 0xFF)}).repeat(bytes / 2) + "\r\n").getBytes("ISO-8859-1"));
    }

    short sample(int at) {
        byte[] bytes = played.toByteArray();
        // Rebuilds a little-endian signed sample from played at byte offset at.
        return (short) (bytes[at] & 0xFF | bytes[at + 1] << 8);
    }

    @Test
    void volumeScalesSamplesAndMuteAndPauseHoldTheLine() throws Exception {
        try (VideoAudio audio = new VideoAudio(true, 0.5, format -> line());
                Socket socket = new Socket("127.0.0.1", URI.create(audio.outputUrl()).getPort())) {
            OutputStream out = socket.getOutputStream();
            out.write(("POST " + URI.create(audio.outputUrl()).getPath() + " HTTP/1.1\r\nTransfer-Encoding: chunked\r\n\r\n").getBytes());
            send(out, -32768, 16_384);
            until(() -> "playing".equals(audio.status()) && running);
            // -32768 at volume 0.5 plays as -16384.
            assertEquals(-16384, sample(0), "half volume");

            audio.paused(true);
            assertEquals("paused", audio.status());
            assertFalse(running);
            long received = audio.receivedBytes();
            send(out, 1000, 4096);
            Thread.sleep(200);
            // The 4096 bytes sent during the pause are not read from the socket.
            assertEquals(received, audio.receivedBytes(), "held while paused");
            audio.volume(Double.NaN);
            audio.paused(false);
            until(() -> played.size() == 16_384 + 4096);
            // After volume(NaN), the sample 1000 plays unchanged.
            assertEquals(1000, sample(16_384), "full volume");

            audio.enabled(false);
            assertEquals("muted", audio.status());
            assertFalse(open);
            send(out, 1000, 4096);
            // received + 8192 is the 4096 bytes held during the pause plus these 4096; muted bytes
            // are read but never written to the line.
            until(() -> audio.receivedBytes() == received + 8192);
            assertEquals(16_384 + 4096, played.size(), "drained, not played");
        }
    }

    @Test
    void aPauseRightAfterPrimingStillStartsPlaybackOnResume() throws Exception {
        try (VideoAudio audio = new VideoAudio(true, 1, format -> line());
                Socket socket = new Socket("127.0.0.1", URI.create(audio.outputUrl()).getPort())) {
            // Pauses as soon as the first 16384 bytes are written, before the line has started.
            afterWrite = () -> { if (played.size() == 16_384) audio.paused(true); };
            OutputStream out = socket.getOutputStream();
            out.write(("POST " + URI.create(audio.outputUrl()).getPath() + " HTTP/1.1\r\nTransfer-Encoding: chunked\r\n\r\n").getBytes());
            send(out, 1000, 16_384);
            until(() -> audio.receivedBytes() == 16_384);
            assertFalse(running);
            audio.paused(false);
            send(out, 1000, 4096);
            // Resuming must still start the line and play the next chunk.
            until(() -> running && played.size() == 16_384 + 4096);
        }
    }
}
