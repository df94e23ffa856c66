// Stand-in for Minecraft's MultiplayerScreen: the servers of servers.txt in the game folder, each with its status.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class class_500 extends class_437 {
    private final class_437 parent;
    /** Loaded on first init and by Refresh; each load checks every server again. */
    private List<class_642> servers;
    private class_4267 list;
    private class_4185 join, edit, delete;

    public class_500(class_437 parent) {
        super(class_2561.method_43471("multiplayer.title"));
        this.parent = parent;
    }

    /**
     * servers.txt: one server a line as name=address (address "host" or "host:port", 25565 by default); a line
     * without '=' is an address named after itself; blank lines and lines starting with # are left out.
     */
    private static Path file() { return FabricLoader.getInstance().getGameDir().resolve("servers.txt"); }

    private void load() {
        servers = new ArrayList<>();
        try {
            if (Files.exists(file())) for (String line : Files.readAllLines(file(), StandardCharsets.UTF_8)) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int equals = line.indexOf('=');
                servers.add(equals < 0 ? new class_642(line, line) : new class_642(line.substring(0, equals).strip(), line.substring(equals + 1).strip()));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read " + file(), exception);
        }
        servers.forEach(class_4267::ping);
    }

    /**
     * Writes servers.txt as name=address lines, unlike Minecraft, which keeps its server list in
     * the NBT file servers.dat.
     */
    private void save() {
        try {
            Files.write(file(), servers.stream().map(server -> server.field_3752 + "=" + server.field_3761).toList(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot write " + file(), exception);
        }
    }

    @Override protected void method_25426() {
        if (servers == null) load();
        class_4267.class_4270 selected = list == null ? null : list.method_25334();
        list = method_37063(new class_4267(field_22789, field_22790 - 96, 32));
        list.setServers(servers);
        if (selected != null) list.entries().stream().filter(entry -> entry.method_20133() == selected.method_20133()).findFirst().ifPresent(list::setSelected);
        int x = field_22789 / 2, y = field_22790 - 52;
        join = button(x - 154, y, 100, "selectServer.select", button -> join(list.method_25334().method_20133().field_3761));
        button(x - 50, y, 100, "selectServer.direct", button -> field_22787.method_1507(new Edit(null)));
        // A new server starts with an empty name here, unlike Minecraft, which fills in a default
        // server name.
        button(x + 54, y, 100, "selectServer.add", button -> field_22787.method_1507(new Edit(new class_642("", ""))));
        edit = button(x - 154, y + 24, 70, "selectServer.edit", button -> field_22787.method_1507(new Edit(list.method_25334().method_20133())));
        // Deletes at once in this stub, unlike Minecraft, which first asks to confirm the removal.
        delete = button(x - 76, y + 24, 70, "selectServer.delete", button -> {
            servers.remove(list.method_25334().method_20133());
            save();
            list.setServers(servers);
        });
        button(x + 4, y + 24, 70, "selectServer.refresh", button -> {
            load();
            list.setServers(servers);
        });
        button(x + 80, y + 24, 74, "gui.back", button -> method_25419());
        // The server buttons act on the selection, so they are active only with one.
        list.onSelectionChanged(() -> join.field_22763 = edit.field_22763 = delete.field_22763 = list.method_25334() != null);
    }

    private class_4185 button(int x, int y, int width, String key, class_4185.class_4241 action) {
        return method_37063(new class_4185(x, y, width, 20, class_2561.method_43471(key), action, class_4185.field_40754));
    }

    /** Joining needs the game's network protocol, which the stand-in leaves out: it says so. */
    private void join(String address) {
        field_22787.method_1507(new class_442.Notice(this, class_2561.method_43470(address),
                List.of(class_2561.method_43470("Joining a server is not part of the stand-in.")), null));
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 15, 0xFFFFFFFF);
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }

    /** Add or edit a server's name and address; with no server, the Direct Connection prompt for an address. */
    private final class Edit extends class_437 {
        private final class_642 server;
        private class_342 name, address;

        Edit(class_642 server) {
            super(class_2561.method_43471(server == null ? "selectServer.direct" : "addServer.title"));
            this.server = server;
        }

        @Override protected void method_25426() {
            int x = field_22789 / 2 - 100;
            name = field(x, 66, "addServer.enterName", server == null ? null : server.field_3752);
            // Direct Connection starts with an empty address here, unlike Minecraft, which fills
            // in the last address used.
            address = field(x, 106, "addServer.enterIp", server == null ? "" : server.field_3761);
            method_48265(name != null ? name : address);
            // The edit page has no server resource pack button here, unlike Minecraft's, which
            // offers that choice.
            method_37063(new class_4185(x, field_22790 / 4 + 96, 200, 20, class_2561.method_43471(server == null ? "selectServer.select" : "gui.done"), button -> done(), class_4185.field_40754));
            method_37063(new class_4185(x, field_22790 / 4 + 120, 200, 20, class_2561.method_43471("gui.cancel"), button -> method_25419(), class_4185.field_40754));
        }

        private class_342 field(int x, int y, String key, String text) {
            if (text == null) return null;
            class_342 field = method_37063(new class_342(field_22793, x, y, 200, 20, class_2561.method_43471(key)));
            field.method_1880(128);
            field.method_1852(text);
            return field;
        }

        private void done() {
            String target = address.method_1882().strip();
            if (target.isEmpty()) return;
            if (server == null) {
                join(target);
                return;
            }
            server.field_3752 = name.method_1882().strip().isEmpty() ? target : name.method_1882().strip();
            server.field_3761 = target;
            if (!servers.contains(server)) servers.add(server);
            save();
            class_4267.ping(server);
            method_25419();
        }

        @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
            super.method_25394(context, mouseX, mouseY, delta);
            context.method_27534(field_22793, field_22785, field_22789 / 2, 17, 0xFFFFFFFF);
            for (class_364 child : method_25396())
                if (child instanceof class_342 field) context.method_51439(field_22793, field.method_25369(), field.method_46426(), field.method_46427() - 12, 0xFFA0A0A0, false);
        }

        @Override public void method_25419() { field_22787.method_1507(class_500.this); }
    }
}
