// Stand-in for the web: an HTTPS proxy that answers CONNECT with TLS for the asked host and serves files from a folder.
package standin.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * A GET for https://HOST/PATH is answered from FOLDER/HOST/PATH: 200 with the file, 302 to the
 * address held in PATH.redirect when only that exists, else 404. One request per connection.
 */
public final class WebProxy {
    private final Path root;
    private final SSLContext tls;
    private volatile ServerSocket server;
    private volatile boolean print;

    /** Usage: WebProxy FOLDER SETUPDIR [PORT]; SETUPDIR is what stubs/web/setup.sh made. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: WebProxy FOLDER SETUPDIR [PORT]");
            System.exit(2);
        }
        Path setup = Path.of(args[1]).toAbsolutePath();
        WebProxy proxy = new WebProxy(Path.of(args[0]), setup.resolve("keystore.p12"), "standin".toCharArray());
        proxy.print = true;
        int port = proxy.start(args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("port " + port);
        System.out.println("flags -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port
                + " -Djavax.net.ssl.trustStore=" + setup.resolve("truststore.p12")
                + " -Djavax.net.ssl.trustStorePassword=standin -Djdk.net.hosts.file=" + setup.resolve("hosts"));
        Thread.currentThread().join();
    }

    public WebProxy(Path folder, Path keystore, char[] password) throws Exception {
        root = folder.toAbsolutePath().normalize();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream input = Files.newInputStream(keystore)) {
            keys.load(input, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
    }

    /** Listens on 127.0.0.1 (0 picks a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("Already running");
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        server = socket;
        Thread thread = new Thread(() -> {
            while (server == socket) {
                try {
                    Socket accepted = socket.accept();
                    Thread handler = new Thread(() -> handle(accepted), "Web-proxy-connection");
                    handler.setDaemon(true);
                    handler.start();
                } catch (IOException ignored) {
                    // A failed accept; the loop takes the next one.
                }
            }
        }, "Web-proxy");
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    private void handle(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30_000);
            OutputStream plainOut = socket.getOutputStream();
            String[] connect = head(socket.getInputStream()).split(" ");
            if (connect.length < 3 || !connect[0].equals("CONNECT")) {
                plainOut.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            // The port after the last colon is cut off, so every port of a host is served from the
            // same FOLDER/HOST, whereas on the web each port can be a different server.
            String host = connect[1].substring(0, Math.max(0, connect[1].lastIndexOf(':'))).toLowerCase();
            // No connection to HOST is made: the tunnel is reported open at once and TLS is ended
            // here with the keystore's key, whereas a real proxy relays the bytes to HOST.
            plainOut.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            plainOut.flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, true);
            secure.setUseClientMode(false);
            String[] request = head(secure.getInputStream()).split(" ");
            answer(host, request, secure.getOutputStream());
            secure.close();
        } catch (IOException | RuntimeException ignored) {
            // The client went away or spoke something else; the connection is dropped.
        }
    }

    private void answer(String host, String[] request, OutputStream out) throws IOException {
        String method = request[0];
        String target = request.length > 1 ? request[1] : "";
        Path file = null;
        try {
            file = root.resolve(host).resolve(URI.create(target).getPath().substring(1)).normalize();
        } catch (RuntimeException ignored) {
        }
        Path redirect = file == null ? null : file.resolveSibling(file.getFileName() + ".redirect");
        String status;
        String headers = "";
        long length = 0;
        if (!method.equals("GET") && !method.equals("HEAD")) status = "405 Method Not Allowed";
        else if (file == null || !file.startsWith(root.resolve(host))) status = "400 Bad Request";
        else if (Files.isRegularFile(file)) {
            status = "200 OK";
            length = Files.size(file);
            String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
            headers = "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n";
        } else if (Files.isRegularFile(redirect)) {
            status = "302 Found";
            headers = "Location: " + Files.readString(redirect).trim() + "\r\n";
        } else status = "404 Not Found";
        String line = method + " https://" + host + target + " " + status.substring(0, 3);
        if (print) System.out.println(line);
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        if (length > 0 && method.equals("GET")) Files.copy(file, out);
        out.flush();
    }

    /** Reads a request head byte by byte, so nothing past it is taken from the stream, and returns its first line. */
    private static String head(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int next = input.read();
            if (next < 0) throw new IOException("Request ended early");
            bytes.write(next);
            matched = next == "\r\n\r\n".charAt(matched) ? matched + 1 : next == '\r' ? 1 : 0;
            if (bytes.size() > 16_384) throw new IOException("Request head too large");
        }
        String text = bytes.toString(StandardCharsets.ISO_8859_1);
        return text.substring(0, text.indexOf("\r\n"));
    }
}
