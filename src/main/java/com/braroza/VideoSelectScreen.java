/*
 * Builds and draws a settings screen whose layout is recomputed from the window size on every
 * rebuild: layout fields come first, then settingGroups splits CATEGORIES into pages, and each
 * setting on the current page gets a card with a button, or a volume slider for setting 2. A
 * button press changes the shared config, then apply saves it, pushes it to the other subsystems
 * and rebuilds so labels refresh. Volume edits are saved later, by rendering, the library tabs or
 * leaving. Each entry point returns early while EvatexRecovery is suspended and reports runtime or
 * linkage failures instead of throwing.
 */
package com.braroza;

import com.braroza.video.ExternalVideoEngine;
import com.braroza.video.VideoBackground;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class VideoSelectScreen extends class_437 {
    /**
     * Value lists stepped through by cycle; each is ascending, which cycle relies on to find the
     * next larger entry.
     */
    private static final double[] QUALITY = {0.25, 0.50, 0.75, 1.0};
    private static final int[] FPS = {15, 24, 30, 45, 60, 90, 120};
    private static final int[] LIMITS = {720, 1080, 1440, 2160, 4320};
    private static final double[] DARK = {0.00, 0.15, 0.25, 0.40, 0.60, 0.80};
    // Setting 17 (external engine) is only offered by the external distribution.
    private static final int[][] CATEGORIES = ExternalVideoEngine.externalDistribution()
            ? new int[][]{{0,1,2,3,4,5,17},{6,7,8,9},{10,11,15,12,13,16,14}} : new int[][]{{0,1,2,3,4,5},{6,7,8,9},{10,11,15,12,13,16,14}};
    private static final String[] CATEGORY_KEYS = {"playback", "appearance", "menus"};
    private final class_437 parent; private VideoMenuConfig config;
    private record Card(int setting, int x, int y, int width) {}
    private final List<Card> cards = new ArrayList<>();
    private int settingsPage, margin, side, contentX, contentW, columns, cardW, rows, cardH, top;
    private boolean volumeDirty; private boolean diagnosticCopied; private long volumeChangedAt;
    public VideoSelectScreen(class_437 parent, int unused) { super(text("settings")); this.parent = parent; }
    private static class_2561 text(String key, Object... args) { return class_2561.method_43469("evatex." + key, args); }
    private static class_2561 onOff(boolean on) { return class_2561.method_43471(on ? "options.on" : "options.off"); }
    private static class_2561 catalog(String key) { return class_2561.method_43471("evatex.catalog." + key); }
    protected void method_25426() {
        if (EvatexRecovery.suspended()) return;
        try {
        if (config == null) config = VideoMenuConfig.load();
        cards.clear();
        // Worked layout for an 854x480 window: margin is min(20, 854/40=21)=20, side 100, contentX
        // 134, contentW 700, so two columns of cardW (700-12)/2=344; rows is min(3,
        // (480-119-55)/52=5)=3.
        margin = Math.max(10, Math.min(20, field_22789 / 40)); side = field_22789 < 600 ? 76 : 100; contentX = margin + side + 14; contentW = field_22789 - contentX - margin;
        columns = contentW >= 440 ? 2 : 1; cardW = (contentW - (columns - 1) * 12) / columns;
        top = field_22790 < 300 ? 108 : 119; cardH = field_22790 < 300 ? 32 : 42; rows = Math.max(1, Math.min(3, (field_22790 - top - 55) / (cardH + 10)));
        // The page count depends on columns and rows, so a resize can shrink it; clamping keeps
        // settingsPage a valid index.
        settingsPage = Math.max(0, Math.min(settingsPage, settingGroups().size() - 1));
        int tabWidth = Math.min(100, (field_22789 - margin * 2 - 16) / 3);
        add(margin, 44, tabWidth, 24, catalog("local"), button -> openLibrary(true), false);
        add(margin + tabWidth + 8, 44, tabWidth, 24, catalog("discover"), button -> openLibrary(false), false);
        add(margin + 2 * (tabWidth + 8), 44, tabWidth, 24, catalog("settings"), button -> {}, true);
        // Each category tab jumps to the page holding that category's first setting and is drawn
        // selected when the current page belongs to it.
        for (int i = 0; i < CATEGORY_KEYS.length; i++) { int category = i; add(margin, 82 + i * 29, side, 22, text("category." + CATEGORY_KEYS[i]), b -> { settingsPage = pageForSetting(CATEGORIES[category][0]); rebuild(); }, categoryKey().equals(CATEGORY_KEYS[i])); }
        int[] ids = settingGroups().get(settingsPage);
        for (int index = 0; index < ids.length; index++) {
            int setting = ids[index]; int x = contentX + (index % columns) * (cardW + 12); int y = top + (index / columns) * (cardH + 10);
            cards.add(new Card(setting, x, y, cardW));
            // Button width is cardW/3 clamped to 56..94, and the render pass reserves the same
            // width when fitting the card label.
            int buttonW = Math.max(56, Math.min(94, cardW / 3)); int buttonY = y + (cardH - 24) / 2;
            // The slider updates the config and reloads the background immediately but only marks
            // the volume dirty; saving waits for the render-pass debounce, a library tab or
            // leaving the screen.
            if (setting == 2) { int sliderW = Math.max(80, cardW / 2); method_37063(new AstralVolumeSlider(x + cardW - sliderW - 8, buttonY, sliderW, 24, config.audioVolume, value -> { config.audioVolume = value; volumeDirty = true; volumeChangedAt = System.nanoTime(); VideoBackground.INSTANCE.reload(config); })); continue; }
            // When the translated label has a colon, the button shows only the text after it (e.g.
            // a value), while the card draws the text before it; labels without a colon get an
            // action caption instead.
            String fullLabel = settingLabel(setting).getString(); int separator = fullLabel.lastIndexOf(":"); String caption = separator >= 0 ? fullLabel.substring(separator + 1).strip() : text(setting == 17 ? "engine.open" : diagnosticCopied ? "diagnostics_copied" : "settings_copy").getString();
            add(x + cardW - buttonW - 8, buttonY, buttonW, 24, settingLabel(setting), b -> {
                // Setting 14 hands the diagnostics report to method_1455, sets diagnosticCopied so
                // both label and caption switch, and rebuilds to show that; the other non-toggle
                // is setting 17, which opens VideoEngineScreen.
                if (setting == 14) { field_22787.field_1774.method_1455(PlaybackDiagnostics.report(config)); diagnosticCopied = true; rebuild(); }
                else if (setting == 17) field_22787.method_1507(new VideoEngineScreen(this));
                else { changeSetting(setting); apply(); }
            }, false).caption(caption);
        }
        // Back goes through method_25419, so any pending volume change is saved before returning
        // to the parent.
        int buttonY = field_22790 - 36; add(margin, buttonY, side, 20, class_2561.method_43471("gui.back"), b -> method_25419(), false);
        if (settingGroups().size() > CATEGORIES.length) {
            // Arrows appear only when some category spans several pages, and each is enabled only
            // if a page exists in its direction.
            add(contentX, buttonY, 26, 20, class_2561.method_43470("\u2039"), b -> { settingsPage--; rebuild(); }, false).field_22763 = settingsPage > 0;
            add(contentX + contentW - 26, buttonY, 26, 20, class_2561.method_43470("\u203A"), b -> { settingsPage++; rebuild(); }, false).field_22763 = settingsPage < settingGroups().size() - 1;
        }
        } catch (RuntimeException | LinkageError failure) { EvatexRecovery.report("VideoSelectScreen", failure); }
    }
    /**
     * Saves any pending volume first; if this screen was opened from a BackgroundLibraryScreen
     * that instance is reshown with the requested tab, otherwise a new one is created with this
     * screen's parent.
     */
    private void openLibrary(boolean local) { if (volumeDirty) { config.save(); volumeDirty = false; } if (parent instanceof BackgroundLibraryScreen library) { field_22787.method_1507(library); library.openTab(local); } else field_22787.method_1507(new BackgroundLibraryScreen(parent, local)); }
    /**
     * Page size is columns times rows capped at 6; with the 854x480 layout that is 6, so a
     * seven-setting category splits into pages of 6 and 1. Pages never mix categories. Uses the
     * current columns and rows, so call it only after layout fields are set.
     */
    private List<int[]> settingGroups() { List<int[]> groups = new ArrayList<>(); int pageSize = Math.max(1, Math.min(6, columns * rows)); for (int[] group : CATEGORIES) for (int start = 0; start < group.length; start += pageSize) groups.add(Arrays.copyOfRange(group, start, Math.min(group.length, start + pageSize))); return groups; }
    /**
     * Falls back to page 0 when the id is on no page.
     */
    private int pageForSetting(int setting) { List<int[]> groups = settingGroups(); for (int page = 0; page < groups.size(); page++) for (int id : groups.get(page)) if (id == setting) return page; return 0; }
    private String categoryKey() { int setting = settingGroups().get(settingsPage)[0]; return CATEGORY_KEYS[setting < 6 || setting == 17 ? 0 : setting < 10 ? 1 : 2]; }
    private class_2561 settingLabel(int setting) { return switch (setting) { case 0 -> text("enabled", onOff(config.enabled)); case 1 -> text("audio", onOff(config.audioEnabled)); case 3 -> text("quality", Math.round(config.scale * 100.0)); case 4 -> text("decode_limit", config.maxDecodeHeight); case 5 -> text("fps", config.fps); case 6 -> text("fit", text(config.fillScreen ? "fill" : "contain")); case 7 -> text("darkening", Math.round(config.darkening * 100.0)); case 8 -> text("vignette", onOff(config.showVignette)); case 9 -> text("transitions", onOff(config.themeTransitions)); case 10 -> text("world_background", onOff(config.worldMenuBackground)); case 11 -> text("options_background", onOff(config.optionsMenuBackground)); case 12 -> text("menu_meteors", onOff(config.menuMeteors)); case 13 -> text("custom_main_menu", onOff(config.customMainMenu)); case 14 -> text(diagnosticCopied ? "diagnostics_copied" : "diagnostics_copy"); case 15 -> text("ingame_background", onOff(config.inGameMenuBackground)); case 16 -> text("discord_activity", onOff(config.discordPresence)); case 17 -> text("engine.setting"); default -> text("volume", Math.round(config.audioVolume * 100.0)); }; }
    private void changeSetting(int setting) { switch (setting) { case 0 -> config.enabled = !config.enabled; case 1 -> config.audioEnabled = !config.audioEnabled; case 3 -> config.scale = cycle(QUALITY, config.scale); case 4 -> config.maxDecodeHeight = cycle(LIMITS, config.maxDecodeHeight); case 5 -> config.fps = cycle(FPS, config.fps); case 6 -> config.fillScreen = !config.fillScreen; case 7 -> config.darkening = cycle(DARK, config.darkening); case 8 -> config.showVignette = !config.showVignette; case 9 -> config.themeTransitions = !config.themeTransitions; case 10 -> config.worldMenuBackground = !config.worldMenuBackground; case 11 -> config.optionsMenuBackground = !config.optionsMenuBackground; case 12 -> config.menuMeteors = !config.menuMeteors; case 13 -> config.customMainMenu = !config.customMainMenu; case 15 -> config.inGameMenuBackground = !config.inGameMenuBackground; case 16 -> config.discordPresence = !config.discordPresence; default -> {} } }
    private AstralButton add(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, boolean selected) { return method_37063(new AstralButton(x, y, width, height, message, onPress, selected).astralSurface(false)); }
    /**
     * Widgets are recreated from scratch, so focus is restored by its index in the child list, and
     * only if that index still exists.
     */
    private void rebuild() { int focus = method_25396().indexOf(method_25399()); method_37067(); method_25426(); if (focus >= 0 && focus < method_25396().size()) method_48265(method_25396().get(focus)); }
    /**
     * Order matters: saving first means the subsystems are reconfigured from the same values that
     * were persisted, and the final rebuild refreshes every label.
     */
    private void apply() { config.save(); EvatexDiscord.configure(config); AstralTheme.animations(config.themeTransitions); VideoBackground.INSTANCE.reload(config); rebuild(); }
    /**
     * Unlike the library tabs, this does not clear volumeDirty after saving.
     */
    public void method_25419() { if (EvatexRecovery.suspended()) return; try { if (volumeDirty) config.save(); field_22787.method_1507(parent); } catch (RuntimeException | LinkageError failure) { EvatexRecovery.report("VideoSelectScreen", failure); } }
    /**
     * Draws nothing; method_25394 paints the full gradient and panels itself.
     */
    @Override public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {}
    /**
     * Defers to the parent screen, and is false when there is none.
     */
    @Override public boolean method_25421() { return parent != null && parent.method_25421(); }
    public boolean method_25422() { return false; }
    @Override public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        if (EvatexRecovery.suspended()) return;
        try {
            // Debounce: the volume is saved once no slider change has happened for 0.25 s
            // (250,000,000 ns), so dragging does not write the config on every step.
            if (volumeDirty && System.nanoTime() - volumeChangedAt > 250_000_000L) { config.save(); volumeDirty = false; }
            graphics.method_25296(0,0,field_22789,field_22790,0xFF08090B,0xFF111215); AstralTypography.brand(graphics, margin, 14, 0xFFF2F2F2); AstralDraw.displayText(graphics, "EVATEX", margin + 25, 12, 1.55F, 0xFFF2F2F2); if (field_22789 > 400) AstralTypography.draw(graphics, AstralTypography.fit(catalog("subtitle").getString(), field_22789 - margin - 130), margin + 110, 18, 0xFF999C9D);
            AstralDraw.rounded(graphics, margin - 3, 76, side + 6, field_22790 - 123, 0xFF101114); AstralTypography.draw(graphics, text("category." + categoryKey()).getString(), contentX, 82, 0xFFF2F2F2); if (field_22790 >= 300) AstralTypography.draw(graphics, AstralTypography.fit(text("settings_description." + categoryKey()).getString(), contentW), contentX, 99, 0xFF999C9D);
            for (Card card : cards) { AstralDraw.rounded(graphics, card.x, card.y, card.width, cardH, 0xFF17191C); String label = settingLabel(card.setting).getString(); int separator = label.lastIndexOf(":"); if (separator >= 0) label = label.substring(0, separator); AstralTypography.draw(graphics, AstralTypography.fit(label, card.setting == 2 ? card.width / 2 - 20 : card.width - Math.max(56, Math.min(94, card.width / 3)) - 28), card.x + 12, card.y + (cardH - 9) / 2, 0xFFE8E8E8); }
            super.method_25394(graphics, mouseX, mouseY, partialTick); if (settingGroups().size() > CATEGORIES.length) AstralTypography.centered(graphics, (settingsPage + 1) + " / " + settingGroups().size(), contentX + contentW / 2, field_22790 - 29, 0xFF999C9D);
            AstralTypography.centered(graphics, AstralTypography.fit("EVATEX \u00B7 " + EvatexPlatform.modVersion("evatexbackgroundvideo"), field_22789 - 24), field_22789 / 2, field_22790 - 11, 0xFF93999B);
        } catch (RuntimeException | LinkageError failure) { EvatexRecovery.report("VideoSelectScreen", failure); }
    }
    /**
     * Returns the first entry larger than current, wrapping to the first: FPS 30 gives 45, 120
     * gives 15, and an unlisted 50 gives 60.
     */
    private static int cycle(int[] values, int current) { for (int value : values) if (value > current) return value; return values[0]; }
    /**
     * The 0.001 margin stops a stored value just below an entry from selecting that same entry
     * again: 0.2499999 moves to 0.50, not back to 0.25.
     */
    private static double cycle(double[] values, double current) { for (double value : values) if (value > current + 0.001) return value; return values[0]; }
}
