/*
 * Accepts one local HTTP/1.1 chunked POST and exposes its body as an InputStream. The constructor
 * binds a loopback socket on a system-chosen port and picks a random 64-hex-character path, and
 * outputUrl() reports both. accept() waits for a request naming that path and replies 200 at once.
 * It then closes the listener and returns a Chunked decoder over the socket. close() may run from
 * another thread and unblocks a waiting accept() or body read.
 */
package com.braroza.video;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Objects;
import java.util.function.BooleanSupplier;

final class LocalMediaPipe implements AutoCloseable {
    private final ServerSocket server = new ServerSocket();
    private final String path;
    /**
     * Connection being handshaken or streamed; close() reads it from another thread to break
     * blocking reads, and it is cleared after a failed attempt.
     */
    private volatile Socket socket;
    private volatile boolean closed;

    LocalMediaPipe(int receiveBuffer) throws IOException {
        // The random path serves as a one-time token for the decoder's connection.
        byte[] secret = new byte[32];
        new SecureRandom().nextBytes(secret);
        path = "/" + HexFormat.of().formatHex(secret);
        server.setReceiveBufferSize(receiveBuffer);
        server.bind(new InetSocketAddress("127.0.0.1", 0), 1);
        // Half-second accept timeout lets accept() recheck closed, the caller's condition and its
        // deadline between waits.
        server.setSoTimeout(500);
    }

    String outputUrl() {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    /**
     * Gives up after 12 seconds, when closed, or once wanted returns false. A connection failing
     * the handshake is dropped and the loop waits for another, unless close() ran meanwhile, in
     * which case that failure is rethrown.
     */
    InputStream accept(BooleanSupplier wanted) throws IOException {
        final long deadline = System.nanoTime() + Duration.ofSeconds(12).toNanos();
        while (!closed && wanted.getAsBoolean() && System.nanoTime() < deadline) {
            final Socket accepted;
            try {
                accepted = server.accept();
            } catch (SocketTimeoutException ignored) {
                continue;
            }
            socket = accepted;
            try {
                accepted.setSoTimeout(1000);
                BufferedInputStream in = new BufferedInputStream(accepted.getInputStream(), 256 * 1024);
                String request = line(in, 4096);
                boolean chunked = false;
                // Budget counts characters without CRLFs, request line included; a 70-character
                // request line plus 8123 header characters totals 8193 and is rejected.
                int total = request.length();
                for (String header; !(header = line(in, 4096)).isEmpty();) {
                    if ((total += header.length()) > 8192)
                        throw new IOException("Oversized media handshake");
                    // Only this exact text matches, ignoring case; extra spaces or a list of
                    // codings leave chunked false and the connection is refused.
                    if (header.equalsIgnoreCase("Transfer-Encoding: chunked"))
                        chunked = true;
                }
                if (!request.equals("POST " + path + " HTTP/1.1") || !chunked)
                    throw new IOException("Unauthorized media connection");
                if (closed)
                    throw new IOException("Media connection closed");
                OutputStream out = accepted.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                // Timeout 0 lets the body block indefinitely between chunks, and closing the
                // listener refuses any later connection.
                accepted.setSoTimeout(0);
                server.close();
                return new Chunked(in);
            } catch (IOException attempt) {
                accepted.close();
                socket = null;
                if (closed)
                    throw attempt;
            }
        }
        throw new IOException("Decoder stopped before authenticated media connection");
    }

    /**
     * Reads one line byte by byte, each byte becoming the char of the same value, and returns it
     * without CRLF; a bare LF, end of stream or limit bytes without LF fails.
     */
    private static String line(InputStream in, int limit) throws IOException {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < limit; i++) {
            int b = in.read();
            if (b < 0)
                throw new EOFException("Truncated media handshake");
            if (b == '\n') {
                if (value.isEmpty() || value.charAt(value.length() - 1) != '\r')
                    throw new IOException("Invalid media framing");
                return value.substring(0, value.length() - 1);
            }
            value.append((char) b);
        }
        throw new IOException("Oversized media line");
    }

    /**
     * Decodes a chunked body: remaining counts bytes left in the current chunk, delimiter marks
     * the CRLF after a chunk's data as still unread, and ended is set by the zero-length chunk,
     * after which reads return -1 without consuming trailers.
     */
    private static final class Chunked extends InputStream {
        private final InputStream in;
        private long remaining;
        private boolean ended;
        private boolean delimiter;

        Chunked(InputStream in) {
            this.in = in;
        }

        private boolean readable() throws IOException {
            if (ended)
                return false;
            if (remaining != 0)
                return true;
            // The CRLF closing the previous chunk must be consumed before the next size line can
            // be parsed.
            if (delimiter && (in.read() != '\r' || in.read() != '\n'))
                throw new IOException("Invalid media chunk delimiter");
            remaining = chunkLength(in);
            if (remaining == 0) {
                ended = true;
                return false;
            }
            delimiter = true;
            return true;
        }

        @Override
        public int read() throws IOException {
            if (!readable())
                return -1;
            int value = in.read();
            if (value < 0)
                throw new EOFException("Truncated media chunk");
            remaining--;
            return value;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            Objects.checkFromIndexSize(offset, count, buffer.length);
            if (count == 0)
                return 0;
            if (!readable())
                return -1;
            int read = in.read(buffer, offset, (int) Math.min(count, remaining));
            if (read < 0)
                throw new EOFException("Truncated media chunk");
            remaining -= read;
            return read;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }

    /**
     * Parses a size line such as "1a;name=v\r\n" into 26: up to eight hex digits, an extension
     * after ';' skipped unparsed, CRLF within 128 bytes. Eight digits cap the value at 0xFFFFFFFF,
     * so the shift cannot overflow.
     */
    private static long chunkLength(InputStream in) throws IOException {
        long value = 0;
        boolean extension = false;
        int digits = 0;
        for (int i = 0; i < 128; i++) {
            int b = in.read();
            if (b < 0)
                throw new EOFException("Truncated media chunk header");
            if (b == '\r') {
                if (i + 1 < 128 && in.read() == '\n') {
                    if (digits == 0)
                        throw new IOException("Invalid media chunk length");
                    return value;
                }
                throw new IOException("Invalid media framing");
            }
            if (b == '\n')
                throw new IOException("Invalid media framing");
            if (extension)
                continue;
            if (b == ';') {
                if (digits == 0)
                    throw new IOException("Invalid media chunk length");
                extension = true;
                continue;
            }
            int digit = b >= '0' && b <= '9' ? b - '0'
                    : b >= 'a' && b <= 'f' ? b - 'a' + 10
                    : b >= 'A' && b <= 'F' ? b - 'A' + 10 : -1;
            if (digit < 0 || ++digits > 8)
                throw new IOException("Invalid media chunk length");
            value = value << 4 | digit;
        }
        throw new IOException("Oversized media chunk header");
    }

    @Override
    public void close() {
        // Setting closed first makes a handshake failure caused by the closes below propagate from
        // accept() instead of being retried.
        closed = true;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        Socket active = socket;
        if (active != null)
            try {
                active.close();
            } catch (IOException ignored) {
            }
    }
}
