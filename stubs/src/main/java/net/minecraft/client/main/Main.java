// Stand-in for Minecraft's client start (net.minecraft.client.main.Main): boots the stand-in client headless and
// drives it with typed commands, one a line on standard input, each answered on standard output and ended by a blank line.
package net.minecraft.client.main;

import com.mojang.blaze3d.textures.GpuTexture;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.StandinFonts;
import net.minecraft.class_1044;
import net.minecraft.class_11243;
import net.minecraft.class_2477;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_3300;
import net.minecraft.class_364;
import net.minecraft.class_3695;
import net.minecraft.class_4008;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_526;
import net.minecraft.class_638;
import net.minecraft.class_8021;

public final class Main {
    private final class_310 client;

    private Main(class_310 client) { this.client = client; }

    /**
     * The arguments are ignored here, while the game's main parses its launch options from them,
     * such as the player name and the game folder.
     */
    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Main game = boot();
        out.println("ready");
        out.println();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; game.client.isRunning() && (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            String answer = game.run(line);
            if (!answer.isEmpty()) out.println(answer);
            out.println();
        }
        if (game.client.isRunning()) game.run("quit");
        System.exit(0);
    }

    /**
     * Starts the client as the game does, on the calling thread, which stays the client thread: the client, every
     * "client" entrypoint, the translations and fonts, the splash reload, then the title screen.
     */
    public static Main boot() {
        // No window is created, unlike the game's client start. The splash reload below runs at
        // once on this thread with an empty resource manager and profiler, where the game reloads
        // resources in the background.
        class_310 client = new class_310();
        FabricLoader loader = FabricLoader.getInstance();
        for (ClientModInitializer entrypoint : loader.getEntrypoints("client", ClientModInitializer.class)) entrypoint.onInitializeClient();
        class_2477.load(loader.getAllMods().stream().map(mod -> mod.getMetadata().getId()).toList());
        StandinFonts.load(client.method_1531());
        class_3300 resources = new class_3300() {};
        class_3695 profiler = new class_3695() {};
        class_4008 splashes = client.method_18095();
        splashes.method_18175(splashes.prepare(resources, profiler), resources, profiler);
        client.method_1507(new class_442());
        return new Main(client);
    }

    public class_310 client() { return client; }

    /** Acts on one command on the calling (client) thread and returns its answer, one or more lines. */
    public String run(String command) {
        String[] words = command.strip().split("\\s+");
        String rest = command.strip().substring(words[0].length()).strip();
        try {
            return switch (words[0]) {
                case "size" -> {
                    client.method_22683().resize(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                    if (client.field_1755 != null) client.field_1755.method_25423(client, client.method_22683().method_4486(), client.method_22683().method_4502());
                    yield "size " + words[1] + " " + words[2] + " scale " + words[3] + ", gui " + client.method_22683().method_4486() + " " + client.method_22683().method_4502();
                }
                case "wait" -> {
                    int ticks = (int) Math.round(Double.parseDouble(words[1]) * 20);
                    long start = System.nanoTime();
                    for (int tick = 1; tick <= ticks; tick++) {
                        client.method_1574();
                        long sleep = start + tick * 50_000_000L - System.nanoTime();
                        if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                    }
                    yield "waited " + ticks + " ticks";
                }
                case "screen" -> screen();
                case "click" -> click(words, rest);
                case "key" -> {
                    int code = switch (rest) {
                        case "escape" -> class_364.KEY_ESCAPE;
                        case "enter" -> class_364.KEY_ENTER;
                        case "tab" -> class_364.KEY_TAB;
                        case "backspace" -> class_364.KEY_BACKSPACE;
                        case "left" -> class_364.KEY_LEFT;
                        case "right" -> class_364.KEY_RIGHT;
                        case "up" -> class_364.KEY_UP;
                        case "down" -> class_364.KEY_DOWN;
                        default -> throw new IllegalArgumentException("unknown key " + rest);
                    };
                    boolean handled = client.field_1755 != null && client.field_1755.method_25404(code, 0, 0);
                    yield "key " + rest + (handled ? " handled" : " not handled");
                }
                case "type" -> {
                    for (char chr : rest.toCharArray()) if (client.field_1755 != null) client.field_1755.method_25400(chr, 0);
                    yield "typed " + rest.length() + " characters";
                }
                case "focus" -> {
                    client.setFocused(on(rest));
                    yield "focus " + rest;
                }
                case "world" -> {
                    client.field_1687 = on(rest) ? new class_638() : null;
                    yield "world " + rest;
                }
                case "open" -> {
                    class_437 parent = client.field_1755;
                    client.method_1507(switch (rest) {
                        case "title" -> new class_442();
                        case "options" -> new class_429(parent);
                        case "multiplayer" -> new class_500(parent);
                        case "worlds" -> new class_526(parent);
                        case "mods" -> new ModsScreen(parent);
                        case "custom-title" -> new net.minecraft.standin.CustomTitleScreen();
                        default -> throw new IllegalArgumentException("unknown screen " + rest);
                    });
                    yield "opened " + name(client.field_1755);
                }
                case "clipboard" -> client.field_1774.method_1460();
                case "sounds" -> String.join("\n", client.method_1483().takePlayed());
                case "splashes" -> {
                    StringJoiner lines = new StringJoiner("\n");
                    client.method_18095().splashes().forEach(splash -> lines.add(splash.getString()));
                    yield lines.toString();
                }
                case "screenshot" -> {
                    File file = new File(rest);
                    ImageIO.write(client.render(), "png", file);
                    yield "screenshot " + file.getAbsolutePath();
                }
                case "textures" -> textures();
                case "volt" -> {
                    // Another mod's activity publisher, as the shared coordinator properties of the JVM show it.
                    System.setProperty("eververity.discord.v1.volt.eligible", Long.toString(System.nanoTime()));
                    yield "a volt activity publisher is eligible now (for 12 s)";
                }
                case "fail-next-draw" -> {
                    class_332.failNextDraw = true;
                    yield "the next draw call fails";
                }
                case "quit" -> {
                    client.method_1490();
                    yield "bye";
                }
                default -> "error: unknown command " + words[0];
            };
        } catch (Exception | LinkageError failure) {
            failure.printStackTrace();
            return "error: " + failure;
        }
    }

    private static boolean on(String value) {
        if (!value.equals("on") && !value.equals("off")) throw new IllegalArgumentException("expected on or off");
        return value.equals("on");
    }

    private static String name(class_437 screen) {
        return screen == null ? "none" : screen.getClass().getName() + " \"" + screen.method_25440().getString() + "\"";
    }

    /** The screen and its widgets: label, x y w h, visible or hidden, active or inactive, and which one has focus. */
    private String screen() {
        class_437 screen = client.field_1755;
        StringJoiner lines = new StringJoiner("\n");
        lines.add("screen " + name(screen));
        if (screen == null) return lines.toString();
        for (class_364 child : List.copyOf(screen.method_25396())) {
            StringBuilder line = new StringBuilder(child.getClass().getSimpleName().isEmpty() ? child.getClass().getName() : child.getClass().getSimpleName());
            if (child instanceof class_339 widget) line.append(" \"").append(widget.method_25369().getString()).append('"');
            if (child instanceof class_8021 box)
                line.append(' ').append(box.method_46426()).append(' ').append(box.method_46427()).append(' ').append(box.method_25368()).append(' ').append(box.method_25364());
            if (child instanceof class_339 widget) line.append(widget.field_22764 ? " visible" : " hidden").append(widget.field_22763 ? " active" : " inactive");
            if (child instanceof class_342 field) line.append(" text \"").append(field.method_1882()).append('"');
            if (screen.method_25399() == child) line.append(" focused");
            lines.add(line.toString());
        }
        return lines.toString();
    }

    /** Each registered texture: id, format, sampler filter; on a font atlas page, what its glyphs' record draws with. */
    private String textures() {
        Map<GpuTexture, class_11243> glyphs = new HashMap<>();
        for (class_11243 glyph : StandinFonts.records()) glyphs.putIfAbsent(glyph.comp_4637().comp_4629().texture(), glyph);
        StringJoiner lines = new StringJoiner("\n");
        client.method_1531().standinIds().stream().sorted(Comparator.comparing(Object::toString)).forEach(id -> {
            class_1044 texture = client.method_1531().method_4619(id);
            class_11243 glyph = glyphs.get(texture.method_68004());
            lines.add(id + " " + texture.method_68004().getFormat() + " sampler " + texture.sampler().filter() + (glyph == null ? ""
                    : "; glyph pipeline " + glyph.comp_4055() + ", sampler " + glyph.comp_4056().sampler().filter()));
        });
        return lines.toString();
    }

    /** click LABEL: the centre of the first visible widget with that message; click X Y: that GUI point. */
    private String click(String[] words, String label) {
        class_437 screen = client.field_1755;
        if (screen == null) return "no screen";
        int x, y;
        String what;
        if (words.length == 3 && words[1].matches("-?\\d+") && words[2].matches("-?\\d+")) {
            x = Integer.parseInt(words[1]);
            y = Integer.parseInt(words[2]);
            what = x + " " + y;
        } else {
            class_339 found = null;
            for (class_364 child : screen.method_25396())
                if (child instanceof class_339 widget && widget.field_22764 && widget.method_25369().getString().equals(label)) { found = widget; break; }
            if (found == null) return "no such widget";
            x = found.method_46426() + found.method_25368() / 2;
            y = found.method_46427() + found.method_25364() / 2;
            what = "\"" + label + "\" at " + x + " " + y + (found.field_22763 ? "" : " (inactive)");
        }
        client.mouseX = x;
        client.mouseY = y;
        boolean taken = screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
        return "clicked " + what + (taken ? "" : ", nothing took it") + "; screen " + name(client.field_1755);
    }
}
