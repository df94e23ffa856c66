/*
 * Exercises Discord activity at three levels: a booted game publishing to a DiscordDesktop on the
 * discord-ipc-0 socket, EvatexDiscordPresence against a raw Unix socket framed by hand here, and
 * DiscordActivityCoordinator over a shared Properties object. It also checks the socket search
 * roots and WindowsDiscordPipe over an ordinary file. The class has a 20 second timeout, and await
 * polls every 20 ms for up to 8 seconds, so status changes made on other threads are waited for
 * rather than assumed.
 */
package com.braroza;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.*;
import java.nio.*;
import java.nio.channels.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.discord.DiscordDesktop;

/** Discord activity: the presence against the desktop stand-in, the coordinator's rules, and the IPC details. */
@Timeout(20)
class DiscordActivityTest {
    /**
     * ID is the client id the game must send; VOLT is the property whose nanoTime value marks the
     * volt publisher as eligible.
     */
    private static final String ID = "123456789012345678", VOLT = "eververity.discord.v1.volt.eligible";
    @TempDir static Path dir;

    /**
     * Runs before any test boots the game, so every boot writes into the temporary folder.
     */
    @BeforeAll
    static void gameDir() { System.setProperty("standin.gameDir", dir.toString()); }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so a condition already true costs no wait;
        // after 8,000,000,000 ns (8 s) the assertion fails with "timed out".
        for (long end = System.nanoTime() + 8_000_000_000L; !condition.getAsBoolean(); Thread.sleep(20))
            assertTrue(System.nanoTime() < end, "timed out");
    }

    private static void click(Main game, String label) {
        // A successful click answers with text starting "clicked"; the label is the failure
        // message.
        assertTrue(game.run("click " + label).startsWith("clicked"), label);
    }

    @Test
    void publishesClearsYieldsAndNoticesTheDesktopLeaving() throws Exception {
        // The id is the test resources' discord.properties; surefire points XDG_RUNTIME_DIR at the tests' folder.
        DiscordDesktop desktop = new DiscordDesktop();
        // The desktop listens before boot so the game finds the socket when it first connects.
        desktop.start(Path.of(System.getenv("XDG_RUNTIME_DIR"), "discord-ipc-0"));
        Main game = Main.boot();
        try {
            await(() -> EvatexDiscord.status().equals("evatex.discord.connected"));
            // The handshake must carry the configured client id.
            assertEquals(ID, desktop.clientId());
            String held = desktop.activity().toString();
            // Each fragment is searched in the activity's JSON text and named as the failure
            // message when missing.
            for (String part : List.of("details\":\"Using EVATEX Background", "state\":\"Minecraft \u00b7 Astral", "timestamps\":{\"start\":1", "large_image\":\"evatex", "label\":\"View on Modrinth"))
                assertTrue(held.contains(part), part);
            // The diagnostics must end with these three lines once the connection is acknowledged.
            assertTrue(EvatexDiscord.diagnostics().endsWith("Discord IPC: Unix socket\nDiscord acknowledged current connection: true\nDiscord last error: none\n"));
            // The mods screen leads to the mod's configuration, where the Menus page holds the
            // activity toggle.
            game.run("size 1920 1080 2");
            game.run("open mods");
            click(game, "Configure EVATEX Background");
            click(game, "Menus");
            click(game, "Discord activity: ON");
            // Turning the toggle off must both report off and clear the activity on the desktop;
            // turning it on publishes again.
            await(() -> EvatexDiscord.status().equals("evatex.discord.off") && desktop.activity() == null);
            click(game, "Discord activity: OFF");
            await(() -> desktop.activity() != null);
            // An eligible "volt" publisher is preferred until its eligibility is gone.
            System.setProperty(VOLT, Long.toString(System.nanoTime()));
            // While yielding, the status reads waiting and the desktop holds no activity.
            await(() -> EvatexDiscord.status().equals("evatex.discord.waiting") && desktop.activity() == null);
            System.clearProperty(VOLT);
            await(() -> EvatexDiscord.status().equals("evatex.discord.connected"));
            desktop.stop();
            // Stopping the desktop must be noticed without any action from the game, ending in
            // unavailable.
            await(() -> EvatexDiscord.status().equals("evatex.discord.unavailable"));
        } finally {
            // Closing in finally keeps a live connection from running on into the other tests.
            EvatexDiscord.close();
        }
    }

    @Test
    void framesCarryLittleEndianHeadersAndAnErrorAnswerIsARejection() throws Exception {
        Path socket = dir.resolve("raw-ipc");
        // Both are closed by try-with-resources in reverse order, so the presence closes before
        // the server socket.
        try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
             EvatexDiscordPresence presence = new EvatexDiscordPresence(ID, socket)) {
            // The socket is bound only after the presence exists; accept then blocks until
            // enabling makes the presence connect.
            server.bind(UnixDomainSocketAddress.of(socket));
            presence.setEnabled(true);
            SocketChannel client = server.accept();
            // Opcode 0 is the handshake carrying the id; after a READY event comes an opcode 1
            // frame with SET_ACTIVITY.
            assertTrue(frame(client, 0).contains(ID));
            send(client, "{\"evt\":\"READY\"}");
            assertTrue(frame(client, 1).contains("SET_ACTIVITY"));
            // An ERROR event answering the activity turns the status into rejected, and its code
            // 4000 shows up as rpc-error-4000.
            send(client, "{\"evt\":\"ERROR\",\"data\":{\"code\":4000}}");
            await(() -> presence.status.equals("evatex.discord.rejected"));
            assertTrue(presence.diagnostics().endsWith("Discord last error: rpc-error-4000\n"));
        }
    }

    /** One frame's payload; its header must be the opcode then the length, both little-endian. */
    private static String frame(SocketChannel channel, int operation) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(8);
        while (header.hasRemaining()) channel.read(header);
        // A small opcode as a little-endian int puts its value first; for example opcode 1 is the
        // bytes 1, 0, 0, 0.
        assertArrayEquals(new byte[]{(byte) operation, 0, 0, 0}, Arrays.copyOf(header.array(), 4));
        int length = header.order(ByteOrder.LITTLE_ENDIAN).getInt(4);
        // A negative or 64 KiB or larger length fails here before any payload buffer is allocated.
        assertTrue(length >= 0 && length < 65_536);
        ByteBuffer payload = ByteBuffer.allocate(length);
        while (payload.hasRemaining()) channel.read(payload);
        return new String(payload.array(), StandardCharsets.UTF_8);
    }

    private static void send(SocketChannel channel, String payload) throws IOException {
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        // Replies are always framed as opcode 1 followed by the payload length, both
        // little-endian; flip sets the buffer up for the write.
        channel.write(ByteBuffer.allocate(8 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(bytes.length).put(bytes).flip());
    }

    @Test
    void coordinatorOwnershipAndLifetimes() {
        // One shared Properties object plays the role of the system properties, so two evatex
        // coordinators and one volt coordinator can compete in a single process.
        Properties shared = new Properties();
        DiscordActivityCoordinator evatex = new DiscordActivityCoordinator("evatex", shared), second = new DiscordActivityCoordinator("evatex", shared),
                volt = new DiscordActivityCoordinator("volt", shared);
        // An ineligible coordinator cannot acquire; once eligible it can, and a second evatex
        // coordinator fails while that claim is fresh.
        assertFalse(evatex.acquire());
        evatex.eligible(true);
        assertTrue(evatex.acquire());
        assertFalse(second.acquire());
        // A release by a coordinator that does not own leaves the owner in place.
        second.release();
        assertTrue(evatex.owns());
        // Backdating owner.at by 6 seconds makes the claim stale, so the second coordinator takes
        // ownership and the first loses it.
        shared.setProperty("eververity.discord.v1.owner.at", Long.toString(System.nanoTime() - 6_000_000_000L));
        assertTrue(second.acquire());
        assertFalse(evatex.owns());
        // Once volt is eligible the evatex holder can no longer acquire, yet volt cannot take over
        // until that holder releases.
        volt.eligible(true);
        assertFalse(second.acquire());
        assertFalse(volt.acquire());
        second.release();
        assertTrue(volt.acquire());
        volt.release();
        // A volt stamp 13 seconds old or 60 seconds ahead no longer blocks evatex.
        for (long at : new long[]{System.nanoTime() - 13_000_000_000L, System.nanoTime() + 60_000_000_000L}) {
            shared.setProperty(VOLT, Long.toString(at));
            assertTrue(evatex.acquire());
        }
        evatex.eligible(false);
        // Losing eligibility makes acquire fail even with no rival; the one-argument constructor
        // rejects the name other.
        assertFalse(evatex.acquire());
        assertThrows(IllegalArgumentException.class, () -> new DiscordActivityCoordinator("other"));
    }

    @Test
    void socketRootsInSearchOrder() {
        // The TMPDIR value equal to XDG_RUNTIME_DIR is listed once, the blank TMP is skipped, /tmp
        // is added, and two flatpak paths under the runtime dir follow, eleven roots in all.
        List<String> roots = List.copyOf(EvatexDiscordPresence.socketRoots(Map.of("XDG_RUNTIME_DIR", "/run/user/7", "TMPDIR", "/run/user/7", "TEMP", "/var/tmp", "TMP", " ")));
        assertEquals(List.of("/run/user/7", "/var/tmp", "/tmp", "/run/user/7/app/com.discordapp.Discord", "/run/user/7/.flatpak/com.discordapp.Discord/xdg-run"), roots.subList(0, 5));
        assertEquals(11, roots.size());
    }

    @Test
    void windowsPipeReadsWritesAndCloses() throws Exception {
        // An ordinary file is used as the pipe: reads start at its beginning and writes are
        // appended after "hello".
        Path file = Files.writeString(dir.resolve("pipe"), "hello");
        WindowsDiscordPipe pipe = new WindowsDiscordPipe(file.toString());
        assertEquals("hello", new String(pipe.in.readNBytes(5), StandardCharsets.UTF_8));
        pipe.out.write("abc".getBytes(StandardCharsets.UTF_8));
        assertEquals("helloabc", Files.readString(file));
        // At end of file the read blocks instead of returning; after 100 ms it must still be
        // waiting.
        CompletableFuture<Integer> waiting = CompletableFuture.supplyAsync(() -> {
            try { return pipe.in.read(); } catch (IOException failure) { throw new IllegalStateException(failure); }
        });
        Thread.sleep(100);
        assertFalse(waiting.isDone());
        pipe.close();
        // Closing wakes the blocked read with -1, later writes throw IOException, and a second
        // close is allowed.
        assertEquals(-1, waiting.get(2, TimeUnit.SECONDS));
        assertThrows(IOException.class, () -> pipe.out.write(1));
        pipe.close();
    }
}
