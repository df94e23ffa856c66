// Stand-in for Minecraft's TitleScreen: the vanilla main menu, drawn plainly, with its buttons and credits link.
package net.minecraft;

import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;

public class class_442 extends class_437 {
    private final boolean fade;
    private long firstRender;
    private class_2561 splash;

    public class_442() {
        this(false);
    }

    /** With fade, the title fades in over its first second. */
    public class_442(boolean fade) {
        super(class_2561.method_43471("narrator.screen.title"));
        this.fade = fade;
    }

    @Override protected void method_25426() {
        if (splash == null) {
            List<class_2561> splashes = field_22787.method_18095().splashes();
            splash = splashes.isEmpty() ? class_2561.method_43470("") : splashes.get(new Random().nextInt(splashes.size()));
        }
        int x = field_22789 / 2, y = field_22790 / 4 + 48;
        button(x - 100, y, 200, "menu.singleplayer", () -> new class_526(this));
        button(x - 100, y + 24, 200, "menu.multiplayer", () -> new class_500(this));
        // Realms only shows a notice in this stub, unlike Minecraft, which opens the Realms
        // screen.
        button(x - 100, y + 48, 200, "menu.online", () -> new Notice(this, class_2561.method_43471("menu.online"),
                List.of(class_2561.method_43470("Realms are not part of the stand-in.")), null));
        button(x - 124, y + 84, 20, "narrator.button.language", () -> class_429.Page.language(this));
        button(x - 100, y + 84, 98, "menu.options", () -> new class_429(this));
        method_37063(new class_4185(x + 2, y + 84, 98, 20, class_2561.method_43471("menu.quit"), button -> field_22787.method_1490(), class_4185.field_40754));
        button(x + 104, y + 84, 20, "narrator.button.accessibility", () -> class_429.Page.accessibility(this));
        class_2561 credits = class_2561.method_43471("title.credits");
        int width = field_22793.method_27525(credits);
        method_37063(new class_7077(field_22789 - width - 2, field_22790 - 10, width, 10, credits,
                button -> field_22787.method_1507(new Notice(this, class_2561.method_43470("Credits"), List.of(
                        class_2561.method_43470("Minecraft by Mojang Studios."),
                        class_2561.method_43470("These screens are a plain stand-in drawn from what the mod calls.")), null)),
                field_22793));
    }

    private void button(int x, int y, int width, String key, Supplier<class_437> screen) {
        method_37063(new class_4185(x, y, width, 20, class_2561.method_43471(key), button -> field_22787.method_1507(screen.get()), class_4185.field_40754));
    }

    /** The word MINECRAFT, the splash tilted at its side, the version and the buttons. */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (firstRender == 0L) firstRender = System.currentTimeMillis();
        int alpha = fade ? (int) Math.min(255L, (System.currentTimeMillis() - firstRender) * 255L / 1000L) : 255;
        if (alpha < 8) return;
        int white = alpha << 24 | 0xFFFFFF;
        var matrices = context.method_51448();
        matrices.pushMatrix();
        // The title is plain scaled text here, unlike Minecraft, which draws a logo texture.
        matrices.translate(field_22789 / 2F, 30F);
        matrices.scale(4F);
        context.method_27534(field_22793, class_2561.method_43470("MINECRAFT"), 0, 0, white);
        matrices.popMatrix();
        matrices.pushMatrix();
        matrices.translate(field_22789 / 2F + 110F, 62F);
        matrices.rotate((float) Math.toRadians(-20));
        // The splash keeps a fixed scale in this stub, unlike Minecraft, where its size pulses
        // over time.
        matrices.scale(1.3F);
        context.method_27534(field_22793, splash, 0, -8, alpha << 24 | 0xFFFF00);
        matrices.popMatrix();
        String version = FabricLoader.getInstance().getModContainer("minecraft").map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("");
        context.method_51433(field_22793, "Minecraft " + version, 2, field_22790 - 10, white, true);
        // The backdrop comes from the plain renderBackground of the screen class, unlike
        // Minecraft's title screen, which draws a rotating panorama.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /** The title screen stays open on Escape. */
    @Override public boolean method_25422() { return false; }

    /** A plain page of lines with Back, or with Yes and No when it asks to confirm an action. */
    public static class Notice extends class_437 {
        private final class_437 parent;
        private final List<class_2561> lines;
        private final Runnable yes;

        public Notice(class_437 parent, class_2561 title, List<class_2561> lines, Runnable yes) {
            super(title);
            this.parent = parent;
            this.lines = lines;
            this.yes = yes;
        }

        @Override protected void method_25426() {
            int x = field_22789 / 2, y = Math.min(field_22790 - 30, 70 + lines.size() * 12 + 20);
            if (yes == null) {
                method_37063(new class_4185(x - 100, y, 200, 20, class_2561.method_43471("gui.back"), button -> method_25419(), class_4185.field_40754));
                return;
            }
            method_37063(new class_4185(x - 154, y, 150, 20, class_2561.method_43471("gui.yes"), button -> {
                yes.run();
                method_25419();
            }, class_4185.field_40754));
            method_37063(new class_4185(x + 4, y, 150, 20, class_2561.method_43471("gui.no"), button -> method_25419(), class_4185.field_40754));
        }

        @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
            super.method_25394(context, mouseX, mouseY, delta);
            context.method_27534(field_22793, field_22785, field_22789 / 2, 50, 0xFFFFFFFF);
            for (int line = 0; line < lines.size(); line++)
                context.method_27534(field_22793, lines.get(line), field_22789 / 2, 70 + line * 12, 0xFFA0A0A0);
        }

        @Override public void method_25419() { field_22787.method_1507(parent); }
    }
}
