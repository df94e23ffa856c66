/*
 * Wraps a Windows named pipe opened as a read-write file and exposes it as an input and an output
 * stream sharing one lock. Reads poll the available byte count and sleep 20 ms between polls, so
 * no read holds the lock while waiting and writes and close can proceed. After close, reads return
 * -1 and writes throw.
 */
package com.braroza;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Objects;

/** Windows named-pipe transport using plain file I/O. */
final class WindowsDiscordPipe implements Closeable {
    private final RandomAccessFile pipe; private final FileInputStream input; private final Object ioLock = new Object(); private volatile boolean closed;
    WindowsDiscordPipe(String path) throws IOException { pipe = new RandomAccessFile(path, "rw"); input = new FileInputStream(pipe.getFD()); }

    final InputStream in = new InputStream() {
        // Delegates to the bulk read, mapping end of stream to -1 and the byte to 0..255.
        @Override public int read() throws IOException { byte[] one = new byte[1]; return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF; }
        @Override public int read(byte[] buffer, int offset, int length) throws IOException {
            Objects.checkFromIndexSize(offset, length, buffer.length);
            if (length == 0) return 0;
            while (!closed) {
                synchronized (ioLock) {
                    if (closed) return -1;
                    int available = input.available();
                    // Reading at most the available count should not block, which matters because
                    // the lock is held here.
                    if (available > 0) return input.read(buffer, offset, Math.min(length, available));
                }
                // Restores the interrupt flag before converting the interruption into an
                // InterruptedIOException.
                try { Thread.sleep(20); } catch (InterruptedException failure) { Thread.currentThread().interrupt(); throw new InterruptedIOException("Discord pipe read interrupted"); }
            }
            return -1;
        }
    };

    final OutputStream out = new OutputStream() {
        @Override public void write(int byteValue) throws IOException { write(new byte[]{(byte) byteValue}); }
        @Override public void write(byte[] buffer) throws IOException { write(buffer, 0, buffer.length); }
        @Override public void write(byte[] buffer, int offset, int length) throws IOException {
            Objects.checkFromIndexSize(offset, length, buffer.length);
            synchronized (ioLock) {
                if (closed) throw new IOException("Discord pipe closed");
                pipe.write(buffer, offset, length);
            }
        }
    };

    @Override public void close() throws IOException {
        synchronized (ioLock) {
            // A repeated close is a no-op; setting closed under the lock ends any polling reader
            // on its next check.
            if (closed) return; closed = true; pipe.close();
        }
    }
}
