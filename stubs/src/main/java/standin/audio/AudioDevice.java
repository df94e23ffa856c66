// Stand-in for the default sound output device: plays 48 kHz 16-bit stereo PCM in real time into nothing and counts it.
package standin.audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * A mixer whose source lines take bytes into a buffer that empties at the format's byte rate while
 * the line runs, so write blocks, available grows and drain waits as on a sound card.
 */
public final class AudioDevice implements Mixer {
    public static final Mixer.Info INFO = new Mixer.Info("Stand-in output [default]", "stand-in", "Counts the PCM played", "1") {};
    static final AudioFormat FORMAT = new AudioFormat(48_000, 16, 2, true, false);
    private static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, FORMAT);
    private final List<Line> open = new CopyOnWriteArrayList<>();

    AudioDevice() {
    }

    @Override public Mixer.Info getMixerInfo() { return INFO; }
    @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[] {LINE}; }
    @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
    @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
    @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
    @Override public boolean isLineSupported(Line.Info info) { return LINE.matches(info); }
    @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
    @Override public Line[] getSourceLines() { return open.toArray(new Line[0]); }
    @Override public Line[] getTargetLines() { return new Line[0]; }

    @Override
    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (!isLineSupported(info)) throw new IllegalArgumentException("Unsupported line: " + info);
        return new Output();
    }

    @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("Synchronization not supported"); }
    @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("Synchronization not supported"); }
    @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

    // The device itself is always open; its lines open and close on their own.
    @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    @Override public void open() {}
    @Override public void close() {}
    @Override public boolean isOpen() { return true; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type type) { return false; }
    @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("No controls"); }
    @Override public void addLineListener(LineListener listener) {}
    @Override public void removeLineListener(LineListener listener) {}

    private final class Output implements SourceDataLine {
        private static final int FRAME = 4;
        private static final double BYTES_PER_NANO = 48_000 * FRAME / 1e9;
        private boolean opened;
        private boolean running;
        private int bufferSize = 48_000 * FRAME / 2;
        /** Bytes waiting in the buffer and bytes played, as of lastUpdate. */
        private double queued;
        private double played;
        private long lastUpdate;
        /** Counts stop, flush and close, each of which ends a blocked write. */
        private long interruptions;

        /** Empties the buffer by the time passed while running. */
        private void update() {
            long now = System.nanoTime();
            if (running) {
                double drained = Math.min(queued, (now - lastUpdate) * BYTES_PER_NANO);
                queued -= drained;
                played += drained;
            }
            lastUpdate = now;
        }

        @Override
        public synchronized void open(AudioFormat format, int size) throws LineUnavailableException {
            if (!FORMAT.matches(format)) throw new LineUnavailableException("Unsupported format: " + format);
            if (size != AudioSystem.NOT_SPECIFIED && size % FRAME != 0) throw new IllegalArgumentException("Buffer size not whole frames: " + size);
            if (opened) return;
            bufferSize = size > 0 ? Math.max(size, 64 * FRAME) : 48_000 * FRAME / 2;
            queued = 0;
            played = 0;
            lastUpdate = System.nanoTime();
            opened = true;
            open.add(this);
        }

        @Override public void open(AudioFormat format) throws LineUnavailableException { open(format, AudioSystem.NOT_SPECIFIED); }
        @Override public void open() throws LineUnavailableException { open(FORMAT); }

        @Override
        public synchronized void close() {
            opened = false;
            running = false;
            queued = 0;
            interruptions++;
            open.remove(this);
            notifyAll();
        }

        /** Blocks until all is written, unless the line is stopped, flushed or closed meanwhile. */
        @Override
        public synchronized int write(byte[] bytes, int offset, int length) {
            if (length % FRAME != 0) throw new IllegalArgumentException("Length not whole frames: " + length);
            if (offset < 0 || length < 0 || offset + length > bytes.length) throw new ArrayIndexOutOfBoundsException("Bad range");
            long interruptions = this.interruptions;
            int written = 0;
            while (written < length && opened) {
                update();
                int room = (bufferSize - (int) Math.ceil(queued)) & ~(FRAME - 1);
                if (room > 0) {
                    int step = Math.min(room, length - written);
                    // Only the count grows: the bytes written are never read, so nothing is heard,
                    // whereas a real output line plays them.
                    queued += step;
                    written += step;
                    continue;
                }
                try {
                    // Looks again when about a tenth of the buffer has played, or on stop, flush or close.
                    wait(Math.max(1, (long) (bufferSize / 10 / BYTES_PER_NANO / 1e6)));
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    break;
                }
                if (interruptions != this.interruptions) break;
            }
            return written;
        }

        @Override
        public synchronized void drain() {
            // Returns at once when the line is stopped, even with bytes queued, whereas Java
            // Sound's drain on a stopped line with queued data blocks until the line runs and its
            // queue empties.
            while (opened && running) {
                update();
                if (queued <= 0) return;
                try {
                    wait(Math.max(1, (long) (queued / BYTES_PER_NANO / 1e6)));
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        @Override
        public synchronized void flush() {
            update();
            queued = 0;
            interruptions++;
            notifyAll();
        }

        @Override
        public synchronized void start() {
            if (!opened) return;
            update();
            running = true;
        }

        @Override
        public synchronized void stop() {
            update();
            running = false;
            interruptions++;
            notifyAll();
        }

        @Override public synchronized boolean isRunning() { return opened && running; }
        @Override public synchronized boolean isActive() { update(); return opened && running && queued > 0; }
        @Override public synchronized boolean isOpen() { return opened; }
        @Override public AudioFormat getFormat() { return FORMAT; }
        @Override public synchronized int getBufferSize() { return bufferSize; }
        @Override public synchronized int available() { update(); return opened ? (bufferSize - (int) Math.ceil(queued)) & ~(FRAME - 1) : 0; }
        @Override public synchronized int getFramePosition() { return (int) getLongFramePosition(); }
        @Override public synchronized long getLongFramePosition() { update(); return (long) played / FRAME; }
        @Override public long getMicrosecondPosition() { return getLongFramePosition() * 1_000_000L / 48_000; }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        @Override public Line.Info getLineInfo() { return LINE; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type type) { return false; }
        @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("No controls"); }
        /**
         * Listeners are dropped and never get a LineEvent, whereas a Java Sound line sends OPEN,
         * CLOSE, START and STOP events to the listeners added to it.
         */
        @Override public void addLineListener(LineListener listener) {}
        @Override public void removeLineListener(LineListener listener) {}
    }
}
