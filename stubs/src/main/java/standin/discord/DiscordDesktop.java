// Stand-in for the Discord desktop app's local IPC socket (discord-ipc-0), as the mod's activity publisher speaks to it.
package standin.discord;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Serves one client at a time: frames are a little-endian opcode and length, then JSON. A handshake
 * (0) gets READY, SET_ACTIVITY (1) gets its nonce and the activity back, ping (3) gets pong (4),
 * close (2) ends the connection.
 */
public final class DiscordDesktop {
    private volatile ServerSocketChannel server;
    private volatile SocketChannel client;
    private Path socketFile;
    private volatile JsonElement activity = JsonNull.INSTANCE;
    private volatile String clientId = "";
    private volatile boolean rejectNext;
    private volatile boolean print;

    /** Usage: DiscordDesktop [SOCKET]; default discord-ipc-0 under $XDG_RUNTIME_DIR (or /tmp). Stdin: "reject", "quit". */
    public static void main(String[] args) throws Exception {
        String runtime = System.getenv("XDG_RUNTIME_DIR");
        Path socket = args.length > 0 ? Path.of(args[0])
                : Path.of(runtime == null || runtime.isBlank() ? "/tmp" : runtime, "discord-ipc-0");
        DiscordDesktop desktop = new DiscordDesktop();
        desktop.print = true;
        desktop.start(socket);
        Runtime.getRuntime().addShutdownHook(new Thread(desktop::stop));
        System.err.println("discord desktop listening on " + socket);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.trim().equals("reject")) desktop.rejectNextActivity();
            else if (line.trim().equals("quit")) System.exit(0);
        }
        // Without a console it keeps serving until killed.
        Thread.currentThread().join();
    }

    /** Listens on the socket file, replacing a stale one; the held activity starts empty. */
    public synchronized void start(Path socketFile) throws IOException {
        if (server != null) throw new IllegalStateException("Already running");
        Files.deleteIfExists(socketFile);
        ServerSocketChannel channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        channel.bind(UnixDomainSocketAddress.of(socketFile));
        this.socketFile = socketFile;
        server = channel;
        change(JsonNull.INSTANCE);
        Thread thread = new Thread(() -> accept(channel), "Discord-desktop");
        thread.setDaemon(true);
        thread.start();
    }

    /** Closes the socket and the connected client, as quitting the app does. */
    public synchronized void stop() {
        ServerSocketChannel channel = server;
        server = null;
        if (channel == null) return;
        try { channel.close(); } catch (IOException ignored) {}
        SocketChannel open = client;
        try { if (open != null) open.close(); } catch (IOException ignored) {}
        try { Files.deleteIfExists(socketFile); } catch (IOException ignored) {}
    }

    /** The activity last set, or null when none is held. */
    public JsonObject activity() {
        JsonElement held = activity;
        return held.isJsonObject() ? held.getAsJsonObject().deepCopy() : null;
    }

    /** The client_id of the last handshake. */
    public String clientId() {
        return clientId;
    }

    /** The next SET_ACTIVITY is answered with an ERROR event and leaves the activity as it was. */
    public void rejectNextActivity() {
        rejectNext = true;
    }

    private void accept(ServerSocketChannel channel) {
        while (server == channel) {
            try (SocketChannel connection = channel.accept()) {
                client = connection;
                serve(connection);
            } catch (IOException | RuntimeException ignored) {
                // A dropped client, a malformed frame or a closed server; the loop condition decides.
            } finally {
                client = null;
            }
        }
    }

    private void serve(SocketChannel connection) throws IOException {
        boolean ready = false;
        while (true) {
            ByteBuffer header = read(connection, 8);
            if (header == null) return;
            int operation = header.getInt();
            int length = header.getInt();
            if (length < 0 || length > 65_536) return;
            ByteBuffer body = read(connection, length);
            if (body == null) return;
            byte[] payload = body.array();
            if (operation == 3) {
                send(connection, 4, payload);
                continue;
            }
            if (operation == 2) return;
            JsonObject message = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!ready) {
                // Anything before a valid handshake is refused with a close frame.
                if (operation != 0 || !message.has("v") || message.get("v").getAsInt() != 1 || !message.has("client_id")) {
                    send(connection, 2, error(4000, "Invalid handshake").toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                clientId = message.get("client_id").getAsString();
                JsonObject user = new JsonObject();
                user.addProperty("username", "stand-in");
                JsonObject data = new JsonObject();
                data.addProperty("v", 1);
                data.add("user", user);
                send(connection, 1, reply("DISPATCH", "READY", null, data));
                ready = true;
                continue;
            }
            if (operation != 1) return;
            String command = message.has("cmd") ? message.get("cmd").getAsString() : "";
            JsonElement nonce = message.has("nonce") ? message.get("nonce") : JsonNull.INSTANCE;
            if (!command.equals("SET_ACTIVITY")) {
                send(connection, 1, reply(command, "ERROR", nonce, error(4000, "Unknown command " + command)));
            } else if (rejectNext) {
                rejectNext = false;
                send(connection, 1, reply(command, "ERROR", nonce, error(4000, "Activity rejected")));
            } else {
                JsonObject args = message.has("args") && message.get("args").isJsonObject() ? message.getAsJsonObject("args") : new JsonObject();
                JsonElement set = args.has("activity") ? args.get("activity") : JsonNull.INSTANCE;
                change(set);
                send(connection, 1, reply(command, null, nonce, set));
            }
        }
    }

    private void change(JsonElement next) {
        JsonElement previous = activity;
        activity = next;
        if (print && !previous.equals(next)) System.out.println(next);
    }

    private static JsonObject error(int code, String text) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("message", text);
        return data;
    }

    private static byte[] reply(String command, String event, JsonElement nonce, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", command);
        reply.addProperty("evt", event);
        if (nonce != null) reply.add("nonce", nonce);
        reply.add("data", data);
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads exactly count bytes, or null at end of stream. */
    private static ByteBuffer read(SocketChannel connection, int count) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(count).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) if (connection.read(buffer) < 0) return null;
        return buffer.flip();
    }

    private static void send(SocketChannel connection, int operation, byte[] payload) throws IOException {
        ByteBuffer frame = ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(operation).putInt(payload.length).put(payload).flip();
        while (frame.hasRemaining()) connection.write(frame);
    }
}
