/*
 * Sends raw HTTP requests to a LocalMediaPipe and checks which ones it accepts and how it decodes
 * a chunked body. body starts accept on another thread, since accept waits for a valid request,
 * then sends two requests that must be refused before one that must be taken.
 */
package com.braroza.video;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.Test;

class LocalMediaPipeTest {
    /** The whole answer (57 bytes), "" when the pipe hangs up. */
    static String send(int port, String request) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write(request.getBytes());
            // Closing the output side marks the end of the request, so the pipe sees the whole
            // body.
            socket.shutdownOutput();
            return new String(socket.getInputStream().readNBytes(57));
        }
    }

    /** Two refused handshakes, then a chunked POST to the token path; returns its body. */
    static InputStream body(String body) throws Exception {
        LocalMediaPipe pipe = new LocalMediaPipe(8192);
        CompletableFuture<InputStream> accepted = CompletableFuture.supplyAsync(() -> {
            try { return pipe.accept(() -> true); } catch (IOException e) { throw new RuntimeException(e); }
        });
        URI url = URI.create(pipe.outputUrl());
        String post = "POST " + url.getPath() + " HTTP/1.1\r\n";
        assertEquals("", send(url.getPort(), "POST /other HTTP/1.1\r\nTransfer-Encoding: chunked\r\n\r\n"));
        assertEquals("", send(url.getPort(), post + "Content-Length: 4\r\n\r\nabcd"));
        // Header names and the chunked value match regardless of case, and an extra Host header
        // does not matter.
        assertTrue(send(url.getPort(), post + "Host: x\r\ntransfer-encoding: Chunked\r\n\r\n" + body).startsWith("HTTP/1.1 200 OK"));
        return accepted.get();
    }

    @Test
    void onlyTheTokenPathWithAChunkedBodyIsAcceptedAndItsChunksDecode() throws Exception {
        // The chunk extension ;x=y is ignored, and the 0 chunk ends the stream.
        InputStream in = body("4\r\nabcd\r\n3;x=y\r\nefg\r\n0\r\n\r\n");
        assertEquals("abcdefg", new String(in.readAllBytes()));
        assertEquals(-1, in.read());
    }

    @Test
    void brokenChunkFramingFails() throws Exception {
        // Each string breaks the framing: no CRLF after the data, a non-hex or empty size, a bare
        // LF, a size line with no data, or a short chunk.
        for (String broken : new String[] {"4\r\nabcdXY3\r\nefg\r\n", "zz\r\nab", ";x\r\nab", "4\nabcd", "123456789\r\n", "4\r\nab"}) {
            InputStream in = body(broken);
            assertThrows(IOException.class, in::readAllBytes, broken);
        }
    }
}
