/*
 * Plays raw PCM audio that a decoder posts as a chunked body to outputUrl(). A daemon thread
 * started by the constructor accepts it and reads 4096-byte blocks. It scales each block by volume
 * and writes it to a SourceDataLine from the LineFactory. Other threads change enabled, paused and
 * volume and read status and counters meanwhile; the object monitor guards line publication and
 * start decisions and carries pause wake-ups. Output is primed before the line starts, and failed
 * devices are retried every two seconds while the stream continues.
 */
package com.braroza.video;

import com.braroza.VideoMenuClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public final class VideoAudio implements AutoCloseable {
    /**
     * 48 kHz, 16-bit, stereo, signed little-endian, so one frame is 4 bytes; applyVolume and the
     * priming size rely on this layout.
     */
    private static final AudioFormat FORMAT = new AudioFormat(48_000, 16, 2, true, false);
    private static final int WRITE_BYTES = 4_096;
    private static final int LINE_BYTES = 32_768;
    private static final long RETRY_DELAY_NANOS = 2_000_000_000L;
    private final LocalMediaPipe server;
    private volatile SourceDataLine line;
    private volatile boolean closed;
    private volatile boolean enabled;
    private volatile boolean paused;
    private volatile String status = "muted";
    private volatile long receivedBytes;
    private volatile long writtenBytes;
    private volatile long underruns;
    /**
     * playbackStarted stays false until primedBytes reaches the priming size for the current line;
     * both reset whenever a new line opens.
     */
    private boolean playbackStarted;
    private int primedBytes;
    private volatile boolean deviceFailed;
    private volatile boolean streamEnded;
    private long nextDeviceRetryAt;
    private final LineFactory lineFactory;
    private volatile double volume;
    private final Thread thread;

    public VideoAudio(boolean initiallyEnabled, double initialVolume) throws IOException {
        this(initiallyEnabled, initialVolume, VideoAudio::defaultOutput);
    }

    VideoAudio(boolean initiallyEnabled, double initialVolume, LineFactory lineFactory) throws IOException {
        this.lineFactory = lineFactory;
        this.volume = initialVolume;
        this.enabled = initiallyEnabled;
        server = new LocalMediaPipe(8_192);
        thread = new Thread(this::read, "EVATEX-Audio");
        thread.setDaemon(true);
        thread.start();
    }

    public String outputUrl() {
        return server.outputUrl();
    }

    public String status() {
        return status;
    }

    public long receivedBytes() {
        return receivedBytes;
    }

    public long writtenBytes() {
        return writtenBytes;
    }

    public long underruns() {
        return underruns;
    }

    public boolean streamEnded() {
        return streamEnded;
    }

    public void volume(double value) {
        // Non-finite values become full volume and finite ones clamp to 0..1, so 1.5 gives 1 and
        // -0.2 gives 0.
        volume = Double.isFinite(value) ? Math.max(0, Math.min(1, value)) : 1;
    }

    /**
     * Scales each little-endian 16-bit sample in place; the high byte keeps its sign when
     * promoted, so 0x00,0x80 reads as -32768 and at gain 0.5 becomes -16384, written as 0x00,0xC0.
     * A trailing odd byte stays unchanged.
     */
    private static void applyVolume(byte[] audio, int length, double gain) {
        if (gain == 1)
            return;
        if (gain == 0) {
            Arrays.fill(audio, 0, length, (byte) 0);
            return;
        }
        for (int offset = 0; offset + 1 < length; offset += 2) {
            int sample = audio[offset] & 0xff | audio[offset + 1] << 8;
            sample = (int) Math.round(sample * gain);
            audio[offset] = (byte) sample;
            audio[offset + 1] = (byte) (sample >> 8);
        }
    }

    public void enabled(boolean value) {
        // Disabling closes the line from the caller's thread; the reader sees enabled or isOpen()
        // change and skips blocks until re-enabled. Enabling clears deviceFailed so the next block
        // tries a device at once.
        if (enabled == value)
            return;
        enabled = value;
        if (value)
            deviceFailed = false;
        if (!value) {
            status = "muted";
            closeLine();
        }
    }

    /**
     * Runs under the monitor so it cannot interleave with the reader's start decisions; resuming
     * restarts only a line that already began playing, leaving an unprimed one to the reader, and
     * notifyAll wakes awaitResume.
     */
    public synchronized void paused(boolean value) {
        paused = value;
        try {
            SourceDataLine active = line;
            if (active != null && active.isOpen())
                if (value)
                    active.stop();
                else if (enabled && playbackStarted) {
                    active.start();
                    status = "playing";
                }
        } catch (RuntimeException error) {
            closeLine();
            playbackStarted = false;
            status = "unavailable";
            VideoMenuClient.LOGGER.warn("Cannot change audio pause state; retrying output", error);
        }
        if (value && enabled)
            status = "paused";
        notifyAll();
    }

    private synchronized void awaitResume() throws InterruptedException {
        while (paused && !closed)
            wait();
    }

    private void read() {
        try {
            byte[] input = new byte[WRITE_BYTES];
            try (InputStream stream = server.accept(() -> !closed)) {
                while (!closed) {
                    // Waiting before and after the blocking read keeps a block read during a pause
                    // from being counted or played until resume.
                    awaitResume();
                    if (closed) {
                        break;
                    }
                    // Blocks until the buffer is full or the stream ends, so only the last block
                    // can be short or odd-sized; 0 means end of stream.
                    int read = stream.readNBytes(input, 0, input.length);
                    if (read <= 0) {
                        break;
                    }
                    awaitResume();
                    if (closed) {
                        break;
                    }
                    receivedBytes += read;
                    if (!enabled || read == 0) {
                        continue;
                    }
                    applyVolume(input, read, volume);
                    SourceDataLine target = line;
                    // A line is tried when none is published and either no failure is recorded or
                    // the retry delay has passed.
                    if (target == null && (!deviceFailed || System.nanoTime() >= nextDeviceRetryAt)) {
                        try {
                            target = lineFactory.create(FORMAT);
                            target.open(FORMAT, LINE_BYTES);
                            deviceFailed = false;
                            playbackStarted = false;
                            primedBytes = 0;
                            if (closed || !enabled) {
                                target.close();
                                continue;
                            }
                            // Rechecking under the monitor means a concurrent close() or
                            // enabled(false), whose closeLine takes the same monitor, cannot miss
                            // a line published after it ran.
                            synchronized (this) {
                                if (closed || !enabled) {
                                    target.close();
                                    continue;
                                }
                                line = target;
                            }
                        } catch (Exception device) {
                            if (target != null)
                                try {
                                    target.close();
                                } catch (RuntimeException ignored) {
                                }
                            target = null;
                            deviceFailed = true;
                            nextDeviceRetryAt = System.nanoTime() + RETRY_DELAY_NANOS;
                            status = "unavailable";
                            VideoMenuClient.LOGGER.warn("Video audio device unavailable; video will continue", device);
                        }
                    }
                    SourceDataLine active = target;
                    if (active == null || !enabled || closed)
                        continue;
                    // An empty device buffer after playback began means it ran dry since the last
                    // write, counted as one underrun.
                    if (playbackStarted && active.available() >= active.getBufferSize())
                        underruns++;
                    // Bytes to prefill before starting playback, rounded down to whole frames.
                    int primingSize = Math.max(4, Math.min(16_384, active.getBufferSize() / 2) & ~3);
                    // With the 32768-byte buffer requested here the priming size is 16384; a
                    // 10-byte buffer would give 5 & ~3 = 4.
                    int offset = 0;
                    while (offset < read && enabled && !closed && active.isOpen()) {
                        try {
                            awaitResume();
                            if (closed || !enabled) {
                                break;
                            }
                            // A line whose priming finished during a pause starts here on resume.
                            synchronized (this) {
                                if (!paused && (playbackStarted || primedBytes >= primingSize) && !active.isRunning()) {
                                    active.start();
                                    playbackStarted = true;
                                }
                            }
                            // Before playback, writes stop exactly at the priming size so start()
                            // runs there; with 12288 of 16384 primed, only 4096 bytes of a block
                            // go in this pass.
                            int writable = playbackStarted
                                    ? read - offset
                                    : Math.min(read - offset, primingSize - primedBytes);
                            int wrote = active.write(input, offset, writable);
                            // A zero-byte write ends this block and its unwritten bytes are
                            // dropped.
                            if (wrote <= 0)
                                break;
                            offset += wrote;
                            writtenBytes += wrote;
                            if (!playbackStarted) {
                                primedBytes += wrote;
                                synchronized (this) {
                                    // Start is skipped while paused; the check at the top of this
                                    // loop starts the line after resume.
                                    if (primedBytes >= primingSize && enabled && !closed && !paused
                                            && active.isOpen()) {
                                        active.start();
                                        playbackStarted = true;
                                    }
                                }
                            }
                        } catch (RuntimeException device) {
                            if (enabled && !closed) {
                                deviceFailed = true;
                                nextDeviceRetryAt = System.nanoTime() + RETRY_DELAY_NANOS;
                                status = "unavailable";
                                VideoMenuClient.LOGGER.warn("Video audio device stopped; video will continue", device);
                            }
                            closeLine();
                            break;
                        }
                    }
                    if (enabled && active.isOpen())
                        status = paused ? "paused" : "playing";
                }
            }
            // End of stream is reported only when close() did not cause it.
            if (!closed) {
                streamEnded = true;
                status = enabled ? "ended" : "muted";
            }
        } catch (Exception error) {
            if (!closed) {
                streamEnded = true;
                status = "unavailable";
                VideoMenuClient.LOGGER.warn("Video audio stream ended", error);
            }
        } finally {
            close();
        }
    }

    private static SourceDataLine defaultOutput(AudioFormat format) throws LineUnavailableException {
        // On Linux, prefers the mixer whose name contains "[default]"; otherwise, or when none
        // matches, the default line for the format is used.
        if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("linux")) {
            for (Mixer.Info info : AudioSystem.getMixerInfo())
                if (info.getName().contains("[default]"))
                    return AudioSystem.getSourceDataLine(format, info);
        }
        return AudioSystem.getSourceDataLine(format);
    }

    /**
     * Detaches the line under the monitor so no thread can start it afterwards, then stops,
     * flushes and closes it outside the lock, ignoring runtime errors from each step.
     */
    private void closeLine() {
        SourceDataLine activeLine;
        synchronized (this) {
            activeLine = line;
            line = null;
        }
        if (activeLine != null) {
            try {
                activeLine.stop();
            } catch (RuntimeException ignored) {
            }
            try {
                activeLine.flush();
            } catch (RuntimeException ignored) {
            }
            try {
                activeLine.close();
            } catch (RuntimeException ignored) {
            }
        }
    }

    @Override
    public void close() {
        // closed is set before notifyAll so a reader woken in awaitResume leaves its loop; closing
        // the pipe unblocks a pending accept or read.
        closed = true;
        synchronized (this) {
            notifyAll();
        }
        closeLine();
        try {
            server.close();
        } catch (Exception ignored) {
        }
        thread.interrupt();
    }

    @FunctionalInterface
    interface LineFactory {
        SourceDataLine create(AudioFormat format) throws LineUnavailableException;
    }
}
