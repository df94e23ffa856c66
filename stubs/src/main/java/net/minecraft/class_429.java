// Stand-in for Minecraft's OptionsScreen: two columns of buttons, each opening an option page, and Done.
package net.minecraft;

import java.util.List;
import java.util.function.Supplier;

public class class_429 extends class_437 {
    private final class_437 parent;

    public class_429(class_437 parent) {
        super(class_2561.method_43471("options.title"));
        this.parent = parent;
    }

    @Override protected void method_25426() {
        // The screen has only these fixed page buttons and Done in this stub, unlike Minecraft's
        // options screen, which also has a field-of-view slider above them.
        List<String> labels = List.of("options.skinCustomisation", "options.sounds", "options.video", "options.controls", "options.language",
                "options.chat", "options.resourcepack", "options.accessibility.title", "options.telemetry");
        List<Supplier<class_437>> pages = List.of(
                () -> new Page(this, "options.skinCustomisation.title", "options.modelPart.cape", "options.modelPart.hat"),
                () -> new Page(this, "options.sounds.title", "options.showSubtitles", "options.directionalAudio"),
                () -> new Page(this, "options.videoTitle", "options.vsync", "options.fullscreen"),
                () -> new Page(this, "controls.title", "options.autoJump", "options.invertMouse"),
                () -> Page.language(this),
                () -> new Page(this, "options.chat.title", "options.chat.color", "options.chat.links"),
                () -> new class_5375(this),
                () -> Page.accessibility(this),
                () -> new class_8219(this));
        int top = field_22790 / 6 + 12;
        for (int index = 0; index < labels.size(); index++) {
            Supplier<class_437> page = pages.get(index);
            method_37063(new class_4185(field_22789 / 2 - 155 + index % 2 * 160, top + index / 2 * 24, 150, 20,
                    class_2561.method_43471(labels.get(index)), button -> field_22787.method_1507(page.get()), class_4185.field_40754));
        }
        method_37063(new class_4185(field_22789 / 2 - 100, top + 132, 200, 20, class_2561.method_43471("gui.done"), button -> method_25419(), class_4185.field_40754));
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 15, 0xFFFFFFFF);
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }

    /** An option page: its title and on/off options by translation key. */
    public static class Page extends class_4667 {
        /**
         * Each page here shows only the toggles passed in, unlike Minecraft's option pages, which
         * list the game's own settings.
         */
        public Page(class_437 parent, String title, String... toggles) {
            super(parent, class_2561.method_43471(title), List.of(toggles));
        }

        /** The language page, also opened by the title screen's language button. */
        public static Page language(class_437 parent) {
            return new Page(parent, "options.language.title", "options.forceUnicodeFont", "options.japaneseGlyphVariants");
        }

        /** The accessibility page, also opened by the title screen's accessibility button. */
        public static Page accessibility(class_437 parent) {
            return new Page(parent, "options.accessibility.screen", "options.hideLightningFlashes", "options.highContrast");
        }
    }
}
