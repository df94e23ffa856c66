// Stand-in for Minecraft's MultiplayerServerListWidget: the server list, each status found by a real TCP connect.
package net.minecraft;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

public class class_4267 extends class_350<class_4267.class_4270> {
    public class_4267(int width, int height, int y) {
        super(width, height, y, 36);
    }

    public void setServers(List<class_642> servers) {
        replaceEntries(servers.stream().map(class_4270::new).toList());
    }

    /** getRowWidth: server rows are wider than the default */
    @Override public int method_25322() { return 305; }

    /**
     * Connects to the server's address on a background thread and puts the outcome on the client thread: pinging
     * until then, the connect time in ms when it answers, cannot_resolve for an unknown host or a bad port,
     * cannot_connect when refused or silent for 5 s. Only the connection is tried; no game protocol is spoken.
     */
    public static void ping(class_642 server) {
        server.field_3753 = class_2561.method_43471("multiplayer.status.pinging");
        server.field_3758 = -1L;
        String address = server.field_3761.strip();
        Thread thread = new Thread(() -> {
            String status;
            long ping = -1L;
            try {
                String host = address;
                int port = 25565;
                int colon = address.lastIndexOf(':');
                if (address.startsWith("[")) {
                    int end = address.indexOf(']');
                    host = address.substring(1, end);
                    if (end + 1 < address.length()) port = Integer.parseInt(address.substring(end + 2));
                } else if (colon > 0 && colon == address.indexOf(':')) {
                    host = address.substring(0, colon);
                    port = Integer.parseInt(address.substring(colon + 1));
                }
                InetSocketAddress target = new InetSocketAddress(InetAddress.getByName(host), port);
                long start = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(target, 5000);
                }
                ping = (System.nanoTime() - start) / 1_000_000L;
                status = "multiplayer.status.reachable";
            } catch (UnknownHostException | IllegalArgumentException | StringIndexOutOfBoundsException exception) {
                status = "multiplayer.status.cannot_resolve";
            } catch (IOException exception) {
                status = "multiplayer.status.cannot_connect";
            }
            String label = status;
            long measured = ping;
            class_310.method_1551().execute(() -> {
                server.field_3753 = class_2561.method_43471(label);
                server.field_3758 = measured;
            });
        }, "Server Pinger " + address);
        thread.setDaemon(true);
        thread.start();
    }

    /** One server: its name, status and address, and the ping at the right. */
    public static class class_4270 extends class_350.Entry {
        private final class_642 server;

        public class_4270(class_642 server) {
            this.server = server;
        }

        /** getServer */
        public class_642 method_20133() { return server; }

        @Override protected void render(class_332 context, int x, int y, int width, int height, boolean hovered) {
            class_327 font = class_310.method_1551().field_1772;
            String ping = server.field_3758 < 0L ? "" : server.field_3758 + " ms";
            context.method_51433(font, fit(font, server.field_3752, width - 54), x + 3, y + 1, 0xFFFFFFFF, false);
            context.method_51433(font, ping, x + width - 3 - font.method_1727(ping), y + 1, 0xFF55FF55, false);
            if (server.field_3753 != null) context.method_51433(font, fit(font, server.field_3753.getString(), width - 6), x + 3, y + 12, 0xFF909090, false);
            context.method_51433(font, fit(font, server.field_3761, width - 6), x + 3, y + 23, 0xFF606060, false);
        }
    }
}
