/*
 * FrameMailbox holds one pending frame. offer takes a copy, a newer offer replaces an unclaimed
 * one and counts it in skippedFrames, and acquire hands it over once, returning null until the
 * next offer.
 */
package com.braroza.video;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FrameMailboxTest {
    @Test
    void theNewestFrameIsHandedOverAndAReplacedOneCountsAsSuperseded() {
        FrameMailbox mailbox = new FrameMailbox();
        int[] pixels = {1, 2, 3, 4};
        assertTrue(mailbox.offer(pixels, 2, 2));
        pixels[0] = 9;
        assertTrue(mailbox.offer(pixels, 2, 2));
        assertEquals(1, mailbox.skippedFrames());
        FrameMailbox.Frame frame = mailbox.acquire();
        assertArrayEquals(new int[] {9, 2, 3, 4}, frame.pixels);
        assertNull(mailbox.acquire());

        // A frame held by the render thread is never written by the decoder's next offers.
        pixels[0] = 7;
        mailbox.offer(pixels, 2, 2);
        mailbox.offer(pixels, 2, 2);
        assertEquals(9, frame.pixels[0]);
        mailbox.release(frame);
        assertEquals(7, mailbox.acquire().pixels[0]);
        // Of the two offers made while frame was held, the first was replaced, bringing the count
        // to 2.
        assertEquals(2, mailbox.skippedFrames());

        assertFalse(mailbox.offer(new int[3], 2, 2) || mailbox.hasPending(), "too few pixels");
    }
}
