/*
 * Publishes a fixed Rich Presence activity to the local Discord desktop client over its IPC Unix
 * socket or Windows named pipe. A single-thread scheduler runs update every second, and also
 * shortly after refresh or when READY arrives. update checks that the feature is enabled and that
 * the coordinator grants ownership, connects and handshakes when needed, and sends SET_ACTIVITY
 * when the payload changed or is over 12 s old. A reader thread per connection answers pings,
 * records READY, acknowledgements, errors and closes in volatile fields that diagnostics reports.
 * Failures disconnect, release ownership and delay reconnecting by 5 s, or by 30 s after an RPC
 * error.
 */
package com.braroza;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

public final class EvatexDiscordPresence implements AutoCloseable {
	/**
	 * Both the worker and the reader threads write these fields, hence volatile.
	 */
	public volatile String status = "evatex.discord.unconfigured";
	public volatile String acceptedDetails = "";
	/**
	 * Stays -1 until an acknowledged reply carries status_display_type.
	 */
	public volatile int acceptedDisplayType = -1;
	private volatile String transport = "none";
	private volatile String lastError = "none";
	private volatile boolean acknowledged;
	public String diagnostics() {
		return "Discord activity: " + status + "\n"
			+ "Discord enabled: " + enabled + "\n"
			+ "Discord publisher configured: " + configured() + "\n"
			+ "Discord IPC: " + transport + "\n"
			+ "Discord acknowledged current connection: " + acknowledged + "\n"
			+ "Discord last error: " + lastError + "\n";
	}

	private final String applicationId;
	private final DiscordActivityCoordinator coordinator = new DiscordActivityCoordinator("evatex");
	private final Supplier<String> activity;
	private final Path socketOverride;
	private volatile boolean enabled = true;
	private volatile long nextConnectAt;
	/**
	 * A single thread means update never runs concurrently with itself; daemon means it does not
	 * keep the JVM alive.
	 */
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "EVATEX-Discord");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * The reader thread compares this reference with its own captured connection to detect that it
	 * has been replaced.
	 */
	private volatile Closeable connection;
	private InputStream in;
	private OutputStream out;
	private volatile boolean ready;
	/**
	 * Nonce of the last SET_ACTIVITY that has no acknowledgement yet; empty when nothing is
	 * pending.
	 */
	private volatile String pendingNonce = "";
	private String connectedId;
	private volatile String lastActivity = "";
	/**
	 * Collapses bursts of refresh calls into a single queued update.
	 */
	private final AtomicBoolean requested = new AtomicBoolean();
	private volatile long handshakeAt;
	private volatile long lastPublished;
	/**
	 * Epoch seconds fixed at construction and sent as timestamps.start.
	 */
	private final long started = System.currentTimeMillis() / 1000L;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Eligibility is published at once rather than on the next tick.
		coordinator.eligible(enabled && configured());
		refresh();
	}

	private boolean configured() {
		// The id must be 16 to 22 digits, so an empty or missing id counts as unconfigured.
		return applicationId.matches("[0-9]{16,22}");
	}

	public void refresh() {
		if (worker.isShutdown()) return;
		// The flag is cleared before update runs, so a refresh during an update queues another. It
		// is also cleared if scheduling is rejected after shutdown.
		if (requested.compareAndSet(false, true)) {
			try {
				worker.schedule(() -> {
					requested.set(false);
					update();
				}, 150L, TimeUnit.MILLISECONDS);
			} catch (RejectedExecutionException exception) {
				requested.set(false);
			}
		}
	}

	public EvatexDiscordPresence(String applicationId) {
		this(applicationId, null);
	}

	/**
	 * A non-null socketOverride replaces the discovery of sockets or pipes in connect.
	 */
	EvatexDiscordPresence(String applicationId, Path socketOverride) {
		this.applicationId = applicationId == null ? "" : applicationId;
		this.activity = () -> "Using EVATEX Background";
		this.socketOverride = socketOverride;
		// The periodic tick starts 1 s after construction and keeps running until close.
		worker.scheduleWithFixedDelay(this::update, 1L, 1L, TimeUnit.SECONDS);
	}

	private void update() {
		try {
			boolean active = enabled && configured();
			coordinator.eligible(active);
			// Losing eligibility or ownership clears the activity, drops the connection, and the
			// status says which condition failed.
			if (!active || !coordinator.acquire()) {
				relinquish();
				status = !enabled ? "evatex.discord.off" : !configured() ? "evatex.discord.unconfigured" : "evatex.discord.waiting";
				return;
			}
			if (!applicationId.equals(connectedId)) disconnect();
			// A handshake with no READY within 10 s is abandoned so the next tick can reconnect.
			if (connection != null && !ready && System.nanoTime() - handshakeAt > 10_000_000_000L) disconnect();
			if (connection == null) {
				// Honours the backoff set after a failure.
				if (System.nanoTime() < nextConnectAt) return;
				connect();
			}
			// A SET_ACTIVITY left unacknowledged for more than 10 s is treated as a failed
			// connection.
			if (ready && !pendingNonce.isEmpty() && System.nanoTime() - lastPublished > 10_000_000_000L) {
				lastError = "activity-ack-timeout";
				nextConnectAt = System.nanoTime() + 5_000_000_000L;
				disconnect();
				coordinator.release();
				status = "evatex.discord.unavailable";
				return;
			}
			// Nothing is sent before READY; the reader queues an update as soon as READY arrives.
			if (!ready) return;
			JsonObject presence = new JsonObject();
			presence.addProperty("details", this.activity.get());
			presence.addProperty("state", "Minecraft \u00b7 Astral");
			presence.addProperty("type", 0);
			presence.addProperty("status_display_type", 2);
			JsonObject timestamps = new JsonObject();
			timestamps.addProperty("start", started);
			presence.add("timestamps", timestamps);
			JsonObject assets = new JsonObject();
			assets.addProperty("large_image", "evatex");
			assets.addProperty("large_text", "EVATEX Background");
			assets.addProperty("large_url", "https://modrinth.com/mod/evatex-background");
			presence.add("assets", assets);
			presence.addProperty("details_url", "https://modrinth.com/mod/evatex-background");
			JsonArray buttons = new JsonArray();
			JsonObject button = new JsonObject();
			button.addProperty("label", "View on Modrinth");
			button.addProperty("url", "https://modrinth.com/mod/evatex-background");
			buttons.add(button);
			presence.add("buttons", buttons);
			String encoded = presence.toString();
			// Republish only on change or once the last publication has grown stale.
			if (encoded.equals(lastActivity) && System.nanoTime() - lastPublished < 12_000_000_000L) return;
			// Keeps an acknowledged state from dropping back to connecting. Set before sending, so
			// an answer read meanwhile (connected or rejected) is not overwritten.
			if (!status.equals("evatex.discord.connected")) status = "evatex.discord.connecting";
			setActivity(presence);
			lastActivity = encoded;
			lastPublished = System.nanoTime();
		} catch (Exception exception) {
			lastError = "ipc-" + exception.getClass().getSimpleName();
			disconnect();
			coordinator.release();
			nextConnectAt = System.nanoTime() + 5_000_000_000L;
			status = "evatex.discord.unavailable";
		}
	}

	/**
	 * Order matters because connect tries the roots in turn: environment directories in the listed
	 * order with duplicates dropped, then /tmp, then Flatpak paths for each client. For example,
	 * XDG_RUNTIME_DIR=/run/user/1000 with the other variables unset gives /run/user/1000, /tmp,
	 * then /run/user/1000/app/com.discordapp.Discord and so on.
	 */
	static Set<String> socketRoots(Map<String, String> environment) {
		Set<String> roots = new LinkedHashSet<>();
		for (String key : List.of("XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP")) {
			String value = environment.get(key);
			if (value != null && !value.isBlank()) roots.add(value);
		}
		roots.add("/tmp");
		String runtime = environment.get("XDG_RUNTIME_DIR");
		if (runtime != null && !runtime.isBlank()) {
			for (String container : List.of("com.discordapp.Discord", "com.discordapp.DiscordCanary", "com.discordapp.DiscordPTB", "dev.vencord.Vesktop")) {
				roots.add(runtime + "/app/" + container);
				roots.add(runtime + "/.flatpak/" + container + "/xdg-run");
			}
		}
		return roots;
	}

	private void connect() throws IOException {
		// On Windows, an override in the pipe namespace opens that pipe; any other override is
		// treated as a Unix socket path.
		if (socketOverride != null && isWindows(System.getProperty("os.name")) && socketOverride.toString().startsWith("\\\\.\\pipe\\")) {
			useWindowsPipe(socketOverride.toString());
		} else if (socketOverride == null) {
			if (isWindows(System.getProperty("os.name"))) {
				// Tries discord-ipc-0 through 9. FileNotFoundException means the slot is absent;
				// other IOExceptions propagate to update's catch.
				for (int slot = 0; slot < 10; slot++) {
					try {
						useWindowsPipe("\\\\.\\pipe\\discord-ipc-" + slot);
						transport = "Windows pipe " + slot;
						break;
					} catch (FileNotFoundException ignored) {
					}
				}
			} else {
				for (String root : socketRoots(System.getenv())) {
					for (int slot = 0; slot < 10; slot++) {
						// Each attempt opens a new channel and closes it on failure, so failed
						// attempts do not leak.
						SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
						try {
							channel.connect(UnixDomainSocketAddress.of(Path.of(root, "discord-ipc-" + slot)));
							useChannel(channel);
							break;
						} catch (IOException ignored) {
							channel.close();
						}
					}
					// Stops searching further roots once a socket has connected.
					if (connection != null) break;
				}
			}
		} else {
			SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
			try {
				channel.connect(UnixDomainSocketAddress.of(socketOverride));
				useChannel(channel);
			} catch (IOException exception) {
				channel.close();
				throw exception;
			}
		}
		if (connection == null) throw new IOException("Discord desktop not running");
		connectedId = applicationId;
		handshakeAt = System.nanoTime();
		status = "evatex.discord.connecting";
		JsonObject handshake = new JsonObject();
		handshake.addProperty("v", 1);
		handshake.addProperty("client_id", connectedId);
		// The handshake is opcode 0 with protocol version 1 and the client id.
		send(0, handshake.toString().getBytes(StandardCharsets.UTF_8));
		// The reader captures this connection's stream and identity and stops once connection no
		// longer matches, so a replaced reader never touches a newer connection.
		InputStream readerStream = in;
		Closeable readerConnection = connection;
		Thread reader = new Thread(() -> {
			try {
				while (connection == readerConnection) {
					// Frame header: little-endian opcode followed by payload length.
					byte[] header = readerStream.readNBytes(8);
					if (header.length != 8) return;
					ByteBuffer frame = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
					int operation = frame.getInt();
					int length = frame.getInt();
					// A negative length or one over 65,536 bytes ends the reader.
					if (length < 0 || length > 65_536) return;
					byte[] payload = readerStream.readNBytes(length);
					if (payload.length != length || connection != readerConnection) return;
					// Opcode 3 is a ping answered as opcode 4 with the same payload, opcode 2 is a
					// close, and opcode 1 carries JSON replies.
					if (operation == 3) send(4, payload);
					else if (operation == 2) {
						lastError = rpcError("close", payload);
						return;
					} else if (operation == 1) {
						JsonObject reply = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
						if (reply.has("evt") && !reply.get("evt").isJsonNull() && "READY".equals(reply.get("evt").getAsString())) {
							ready = true;
							// Runs update on the worker thread so the activity is published
							// immediately.
							worker.execute(EvatexDiscordPresence.this::update);
						}
						if (reply.has("evt") && !reply.get("evt").isJsonNull() && "ERROR".equals(reply.get("evt").getAsString())) {
							lastError = rpcError("error", payload);
							// A rejection backs off for 30 s instead of 5 s.
							nextConnectAt = System.nanoTime() + 30_000_000_000L;
							disconnect();
							coordinator.release();
							status = "evatex.discord.rejected";
							return;
						}
						// Only a reply whose nonce matches the pending SET_ACTIVITY marks the
						// connection as connected; replies to older commands are ignored.
						if (reply.has("nonce") && !reply.get("nonce").isJsonNull() && pendingNonce.equals(reply.get("nonce").getAsString()) && reply.has("cmd") && "SET_ACTIVITY".equals(reply.get("cmd").getAsString())) {
							status = "evatex.discord.connected";
							acknowledged = true;
							pendingNonce = "";
							lastError = "none";
							if (reply.has("data") && reply.get("data").isJsonObject()) {
								JsonObject data = reply.getAsJsonObject("data");
								if (data.has("details") && !data.get("details").isJsonNull()) acceptedDetails = data.get("details").getAsString();
								if (data.has("status_display_type") && !data.get("status_display_type").isJsonNull()) acceptedDisplayType = data.get("status_display_type").getAsInt();
							}
						}
					}
				}
			} catch (Exception exception) {
				if (connection == readerConnection) lastError = "read-" + exception.getClass().getSimpleName();
			} finally {
				// A normal return (end of stream, close frame or bad length) also ends up here.
				// Only the reader of the current connection tears down, so paths that already
				// disconnected skip this.
				if (connection == readerConnection) {
					nextConnectAt = System.nanoTime() + 5_000_000_000L;
					disconnect();
					coordinator.release();
					status = "evatex.discord.unavailable";
				}
			}
		}, "EVATEX-Discord-read");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Takes code from data, or from the top level; for example, {"data":{"code":42}} with kind
	 * "close" gives "rpc-close-42". Unparsable payloads or payloads with no code give just
	 * "rpc-close".
	 */
	private static String rpcError(String kind, byte[] payload) {
		try {
			JsonObject reply = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject data = reply.has("data") && reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : reply;
			if (data.has("code")) return "rpc-" + kind + "-" + data.get("code").getAsInt();
		} catch (RuntimeException ignored) {
		}
		return "rpc-" + kind;
	}

	static boolean isWindows(String operatingSystem) {
		// The match ignores case and compares the prefix only; a null name gives false.
		return operatingSystem != null && operatingSystem.toLowerCase(Locale.ROOT).startsWith("windows");
	}

	private void useWindowsPipe(String path) throws IOException {
		WindowsDiscordPipe pipe = new WindowsDiscordPipe(path);
		in = pipe.in;
		out = pipe.out;
		transport = "Windows named pipe";
		connection = pipe;
	}

	/**
	 * Wraps the blocking channel as streams so the reader and send use the same API as the pipe.
	 */
	private void useChannel(SocketChannel channel) {
		in = new InputStream() {
			// Returns -1 at end of stream; otherwise the byte is masked to 0 to 255.
			@Override public int read() throws IOException { byte[] one = new byte[1]; return read(one, 0, 1) < 0 ? -1 : one[0] & 255; }
			@Override public int read(byte[] buffer, int offset, int length) throws IOException { return channel.read(ByteBuffer.wrap(buffer, offset, length)); }
		};
		out = new OutputStream() {
			@Override public void write(int value) throws IOException { write(new byte[]{(byte) value}); }
			@Override public void write(byte[] buffer) throws IOException {
				ByteBuffer bytes = ByteBuffer.wrap(buffer);
				while (bytes.hasRemaining()) channel.write(bytes);
			}
		};
		transport = "Unix socket";
		connection = channel;
	}

	private void setActivity(JsonElement activity) throws IOException {
		JsonObject args = new JsonObject();
		args.addProperty("pid", ProcessHandle.current().pid());
		args.add("activity", activity);
		JsonObject command = new JsonObject();
		command.addProperty("cmd", "SET_ACTIVITY");
		command.add("args", args);
		// A new nonce replaces the pending one before sending, so a late reply to the previous
		// command no longer matches.
		pendingNonce = UUID.randomUUID().toString();
		command.addProperty("nonce", pendingNonce);
		send(1, command.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Synchronized so the reader's pongs and the worker's commands never interleave frames. For
	 * example, opcode 1 with a 120-byte payload writes the header bytes 01 00 00 00 78 00 00 00.
	 */
	private synchronized void send(int operation, byte[] payload) throws IOException {
		if (out == null) throw new IOException("Disconnected");
		out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(operation).putInt(payload.length).array());
		out.write(payload);
		out.flush();
	}

	/**
	 * Also synchronized with send, so a connection is never closed in the middle of a frame.
	 * Clearing lastActivity forces the next READY connection to republish.
	 */
	private synchronized void disconnect() {
		ready = false;
		acknowledged = false;
		lastActivity = "";
		pendingNonce = "";
		Closeable old = connection;
		connection = null;
		try { if (old != null) old.close(); } catch (IOException ignored) {}
	}

	/**
	 * Sends a null activity to clear it only while this instance still owns the activity and READY
	 * has arrived; it then always disconnects and releases ownership.
	 */
	private void relinquish() {
		if (coordinator.owns()) {
			try {
				if (ready) setActivity(JsonNull.INSTANCE);
			} catch (IOException ignored) {
			}
		}
		disconnect();
		coordinator.release();
	}

	@Override
	public void close() {
		// The worker stops first, and a running update is waited for, so no update can take
		// ownership again after release.
		worker.shutdownNow();
		try {
			worker.awaitTermination(5L, TimeUnit.SECONDS);
		} catch (InterruptedException interrupted) {
			Thread.currentThread().interrupt();
		}
		// Withdraws eligibility before relinquishing, so the other role can take over.
		coordinator.eligible(false);
		relinquish();
	}
}
