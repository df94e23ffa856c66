package com.braroza.video;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands the newest decoded frame from the decoder thread to the render thread. Neither side
 * waits: a newer frame replaces one that was not taken yet, and buffers are reused from a pool.
 */
public final class FrameMailbox {
    /** One frame in flight, one on the render thread and one being filled are enough. */
    private static final int POOL_SIZE = 3;
    private final AtomicReference<Frame> pending = new AtomicReference<>();
    private final ConcurrentLinkedQueue<Frame> pool = new ConcurrentLinkedQueue<>();
    private final AtomicLong skipped = new AtomicLong();

    /** Copies the pixels into a free buffer and publishes it; false when the frame is malformed. */
    public boolean offer(int[] pixels, int width, int height) {
        if (pixels == null || width <= 0 || height <= 0 || pixels.length < width * height) {
            return false;
        }
        Frame frame = pool.poll();
        // A pooled buffer of another size is dropped; the texture needs exactly width * height.
        if (frame == null || frame.width != width || frame.height != height) {
            frame = new Frame(width, height);
        }
        System.arraycopy(pixels, 0, frame.pixels, 0, width * height);
        Frame replaced = pending.getAndSet(frame);
        if (replaced != null) {
            // Never taken by the render thread, so it was superseded.
            skipped.incrementAndGet();
            release(replaced);
        }
        return true;
    }

    /** The newest frame, or null; the caller hands it back with release. */
    public Frame acquire() {
        return pending.getAndSet(null);
    }

    public void release(Frame frame) {
        if (frame != null && pool.size() < POOL_SIZE) {
            pool.offer(frame);
        }
    }

    public boolean hasPending() {
        return pending.get() != null;
    }

    public long skippedFrames() {
        return skipped.get();
    }

    /** Pixels in class_1011 memory order (R in the low byte, A in the high byte). */
    public static final class Frame {
        public final int[] pixels;
        public final int width;
        public final int height;

        private Frame(int width, int height) {
            this.pixels = new int[width * height];
            this.width = width;
            this.height = height;
        }
    }
}
