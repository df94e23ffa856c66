/*
 * Rebuilds the class_442 menu with AstralHomeButton widgets that forward presses to the buttons
 * the superclass created. method_25426 lets the superclass add its buttons, collects them, matches
 * them to roles by translated label and lays out new widgets; each clone is mapped to its source
 * in nativeSources, and leftover buttons go to extraSources for a paged panel behind a toggle.
 * captureLateButtons adopts buttons added after init, rebuilds the panel when the visible extras
 * change and copies each source's field_22763 and field_22764 onto its clone. Init, render and
 * method_25419 report RuntimeException and LinkageError to EvatexRecovery and do nothing while it
 * is suspended.
 */
package com.braroza;

import com.braroza.video.VideoBackground;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_442;
import net.minecraft.class_7077;
import net.minecraft.class_7919;

public final class EvatexTitleScreen extends class_442 {
    private VideoMenuConfig settings;
    private int footerPage;
    private boolean moreOpen;
    private final List<class_4185> primaryWidgets = new ArrayList<>();
    /**
     * Keyed by clone with identity semantics; entries feed the state copy in captureLateButtons
     * and are dropped when rebuildSecondary removes their clone.
     */
    private final Map<class_4185, class_4185> nativeSources = new IdentityHashMap<>();
    private List<class_4185> visibleExtras = List.of();
    private boolean hasCredits;
    /**
     * Buttons with no tile of their own, in the order found; captureLateButtons appends late ones,
     * matched by reference.
     */
    private List<class_4185> extraSources = List.of();
    private final List<class_4185> footerWidgets = new ArrayList<>();
    /**
     * Every child right after a build; a class_4185 child outside this set counts as added by
     * other code.
     */
    private final Set<Object> ownWidgets = Collections.newSetFromMap(new IdentityHashMap<>());
    private int footerMargin;
    /**
     * Bottom edge of the small row, kept with footerMargin so buildFooter can run again after
     * init.
     */
    private int footerStart;
    /**
     * Resolved once when the class initializes; if no match exists, the IllegalStateException
     * fails that initialization.
     */
    private static final Method PRESS = findPress();

    private static Method findPress() {
        for (Method method : class_4185.class.getMethods()) {
            // The first public method named method_25306 with zero or one parameter wins, in
            // getMethods order.
            if (method.getName().equals("method_25306") && method.getParameterCount() <= 1) {
                return method;
            }
        }
        throw new IllegalStateException("Minecraft button action API unavailable");
    }

    private static void press(class_4185 button) {
        // A hidden or inactive source is never pressed, even if its clone was clicked.
        if (!button.field_22763 || !button.field_22764) {
            return;
        }
        try {
            // The one-parameter form receives null; an exception thrown by the action itself
            // arrives as InvocationTargetException and is only logged, not reported to
            // EvatexRecovery.
            if (PRESS.getParameterCount() == 0) {
                PRESS.invoke(button);
            } else {
                PRESS.invoke(button, new Object[] {null});
            }
        } catch (ReflectiveOperationException error) {
            VideoMenuClient.LOGGER.error("Cannot invoke Minecraft title action", error);
        }
    }

    public EvatexTitleScreen() {
        super(false);
    }

    @Override
    protected void method_25426() {
        if (EvatexRecovery.suspended()) {
            return;
        }
        try {
        // Must run first so the superclass buttons exist in method_25396 to be collected.
        super.method_25426();
        settings = VideoMenuConfig.load();
        List<class_4185> buttons = new ArrayList<>();
        class_7077 credits = null;
        for (class_364 child : method_25396()) {
            // The credits link is recognised by its literal label or by the translated
            // title.credits text and kept out of the button list.
            if (child instanceof class_7077 creditsButton
                    && (creditsButton.method_25369().getString().equals("\u00a9 Mojang Studios")
                    || creditsButton.method_25369().getString()
                            .equals(class_2561.method_43471("title.credits").getString()))) {
                credits = creditsButton;
                continue;
            }
            if (child instanceof class_4185 button) {
                buttons.add(button);
            }
        }
        // Called only after the originals are collected and before any new widget is added; the
        // tracking collections are reset too, so a repeated init starts empty.
        method_37067();
        primaryWidgets.clear();
        nativeSources.clear();
        visibleExtras = List.of();

        // At 854 by 480: margin 23, usableWidth 420, mainHeight 57, mainY 200 and mainWidth 206,
        // so the two tiles sit side by side 8 apart, the second at x 237.
        int margin = Math.max(10, (int) (field_22789 * 0.028));
        boolean wideEnough = field_22789 >= 360 && field_22790 >= 220;
        int usableWidth = wideEnough ? (int) (field_22789 * 0.492) : field_22789 - margin * 2;
        // Narrow layouts size the tiles by height: 30 from 220 up, 22 from 180, else 18, and then
        // stack them 6 apart.
        int mainHeight = wideEnough ? Math.max(30, (int) (field_22790 * 0.12))
                : field_22790 >= 220 ? 30 : field_22790 >= 180 ? 22 : 18;
        int mainY = wideEnough ? (int) (field_22790 * 0.417)
                : field_22790 >= 180 ? (int) (field_22790 * 0.35) : 44;
        int mainWidth = wideEnough ? (usableWidth - 8) / 2 : usableWidth;
        class_4185 singleplayer = find(buttons, "menu.singleplayer");
        if (singleplayer == null) {
            singleplayer = find(buttons, "menu.playdemo");
        }
        // With no singleplayer or demo label, the first collected button takes that tile; with no
        // buttons at all, the tile shows the fallback key and stays inactive.
        if (singleplayer == null && !buttons.isEmpty()) {
            singleplayer = buttons.get(0);
        }
        class_4185 multiplayer = find(buttons, "menu.multiplayer");
        addTile(margin, mainY, mainWidth, mainHeight, singleplayer, "menu.singleplayer");
        addTile(wideEnough ? margin + mainWidth + 8 : margin,
                wideEnough ? mainY : mainY + mainHeight + 6, mainWidth, mainHeight, multiplayer,
                "menu.multiplayer");
        buttons.remove(singleplayer);
        buttons.remove(multiplayer);

        // At 854 by 480, smallY is 265, smallHeight 24 and smallWidth min(136, max(70, 63)) = 70.
        int smallY = mainY + (wideEnough ? mainHeight : mainHeight * 2 + 6) + 8;
        int smallHeight = field_22790 >= 220 ? 24 : 18;
        int smallWidth = wideEnough ? Math.min((usableWidth - 12) / 3,
                Math.max(70, (int) (field_22789 * 0.074))) : (usableWidth - 12) / 3;
        class_4185 options = find(buttons, "menu.options");
        class_4185 quit = find(buttons, "menu.quit");
        // This tile has no source, so it has no entry in nativeSources and no state copy; it opens
        // BackgroundLibraryScreen with this screen as parent.
        method_37063(new AstralHomeButton(margin, smallY, smallWidth, smallHeight,
                class_2561.method_43471("evatex.title"), button -> class_310.method_1551()
                        .method_1507(new BackgroundLibraryScreen(this, true))));
        addSmall(margin + smallWidth + 6, smallY, smallWidth, smallHeight,
                class_2561.method_43471("menu.options"), options);
        addSmall(margin + (smallWidth + 6) * 2, smallY, smallWidth, smallHeight,
                class_2561.method_43471("menu.quit"), quit);
        buttons.remove(options);
        buttons.remove(quit);

        // Every button added so far, the tiles and the small row, becomes primary; buildFooter
        // hides all of them while the panel is open.
        for (class_364 child : method_25396()) {
            if (child instanceof class_4185 button) {
                primaryWidgets.add(button);
            }
        }
        hasCredits = credits != null;
        if (credits != null) {
            class_7077 creditsButton = credits;
            class_327 renderer = class_310.method_1551().field_1772;
            class_2561 copyright = AstralTypography.text("© Mojang Studios");
            int creditsWidth = renderer.method_27525(copyright);
            method_37063(new class_7077(Math.max(margin, field_22789 - margin - creditsWidth),
                    field_22790 - 10, creditsWidth, 10, copyright,
                    button -> press(creditsButton), renderer))
                    .method_47400(class_7919.method_47407(class_2561.method_43471("title.credits")));
        }
        // Whatever was not matched to a tile or small button becomes a panel entry.
        extraSources = new ArrayList<>(buttons);
        footerMargin = margin;
        footerStart = smallY + smallHeight;
        footerWidgets.clear();
        buildFooter();
        ownWidgets.clear();
        ownWidgets.addAll(method_25396());
        } catch (RuntimeException | LinkageError error) {
            EvatexRecovery.report("EvatexTitleScreen", error);
        }
    }

    public void captureLateButtons() {
        boolean changed = false;
        for (class_364 child : new ArrayList<>(method_25396())) {
            if (ownWidgets.contains(child) || !(child instanceof class_4185 button)) {
                continue;
            }
            // Each late button is added once, compared by reference, and is passed to method_37066
            // whether or not it was new.
            if (extraSources.stream().noneMatch(source -> source == button)) {
                extraSources.add(button);
                changed = true;
            }
            method_37066(button);
        }
        List<class_4185> visible = extraSources.stream().filter(button -> button.field_22764).toList();
        // Rebuilds only when a button was adopted or the visible subset differs from the last
        // build, so a steady state causes no rebuild.
        if (!visible.equals(visibleExtras)) {
            visibleExtras = visible;
            changed = true;
        }
        if (changed) {
            rebuildSecondary();
        }
        for (Map.Entry<class_4185, class_4185> entry : nativeSources.entrySet()) {
            class_4185 clone = entry.getKey();
            class_4185 source = entry.getValue();
            // A clone is clickable only while its source is active and visible; a primary clone
            // also stays hidden while the panel is open.
            clone.field_22763 = source.field_22763 && source.field_22764;
            clone.field_22764 = source.field_22764 && (!primaryWidgets.contains(clone) || !moreOpen);
        }
    }

    private void rebuildSecondary() {
        method_25395(null);
        for (class_4185 button : footerWidgets) {
            method_37066(button);
            // Dropping the mapping stops captureLateButtons from updating clones that are no
            // longer on screen.
            nativeSources.remove(button);
        }
        footerWidgets.clear();
        buildFooter();
        ownWidgets.clear();
        ownWidgets.addAll(method_25396());
    }

    private void buildFooter() {
        for (class_4185 button : primaryWidgets) {
            button.field_22764 = !moreOpen;
        }
        List<class_4185> visible = extraSources.stream().filter(button -> button.field_22764).toList();
        // With no visible extras, the panel is forced closed, every primary shows again and no
        // toggle is added.
        if (visible.isEmpty()) {
            moreOpen = false;
            for (class_4185 button : primaryWidgets) {
                button.field_22764 = true;
            }
            return;
        }
        int x = footerMargin;
        // 10% of the height from the bottom, at least 30. When closed and within 5 of the small
        // row, it moves down to 5 below that row, but never lower than 30 from the bottom.
        int y = field_22790 - Math.max(30, (int) (field_22790 * 0.1));
        if (y < footerStart + 5 && !moreOpen) {
            y = Math.min(field_22790 - 30, footerStart + 5);
        }
        // The toggle reads as gui.back while open; pressing it flips moreOpen, returns to page 0
        // and rebuilds.
        footerWidgets.add(method_37063(new AstralHomeButton(x, y, 86, 18,
                class_2561.method_43471(moreOpen ? "gui.back" : "evatex.home.more"), button -> {
                    moreOpen = !moreOpen;
                    footerPage = 0;
                    rebuildSecondary();
                })));
        if (!moreOpen) {
            return;
        }
        // At height 480: y 432, top 200 and rows min(4, 226 / 24) = 4; with 6 visible extras that
        // gives 2 pages, and page 1 shows 6 - 4 = 2 rows.
        int top = field_22790 >= 220 ? Math.max(104, (int) (field_22790 * 0.417)) : 64;
        int rows = Math.max(1, Math.min(4, (y - top - 6) / 24));
        int pages = (visible.size() + rows - 1) / rows;
        // Wraps the page, so pressing › on the last page returns to page 0; rows is at least 1 and
        // visible is non-empty, so pages is positive here.
        footerPage = Math.floorMod(footerPage, pages);
        int columnWidth = Math.min(220, field_22789 - x * 2);
        int count = Math.min(rows, visible.size() - footerPage * rows);
        for (int row = 0; row < count; row++) {
            class_4185 source = visible.get(footerPage * rows + row);
            class_2561 sourceLabel = source.method_25369();
            // Two narrator-only labels are swapped for their option titles, compared as resolved
            // strings.
            if (sourceLabel.getString().equals(class_2561.method_43471("narrator.button.language").getString())) {
                sourceLabel = class_2561.method_43471("options.language");
            }
            if (sourceLabel.getString().equals(class_2561.method_43471("narrator.button.accessibility").getString())) {
                sourceLabel = class_2561.method_43471("options.accessibility.title");
            }
            // The clone is read back as the child at the old count, the one addSmall just added,
            // so the next rebuild can remove it.
            int previous = method_25396().size();
            addSmall(x, top + row * 24, columnWidth, 18, sourceLabel, source);
            class_4185 clone = (class_4185) method_25396().get(previous);
            footerWidgets.add(clone);
        }
        if (pages > 1) {
            // Placed 92 right of the toggle's x, after its 86 width and a 6 gap, and only when
            // more than one page exists.
            footerWidgets.add(method_37063(new AstralHomeButton(x + 92, y, 24, 18,
                    class_2561.method_43470("›"), button -> {
                        footerPage++;
                        rebuildSecondary();
                    })));
        }
    }

    /**
     * Returns the first button whose shown label equals the translated key, or null.
     */
    private static class_4185 find(List<class_4185> buttons, String key) {
        String label = class_2561.method_43471(key).getString();
        for (class_4185 button : buttons) {
            if (button.method_25369().getString().equals(label)) {
                return button;
            }
        }
        return null;
    }

    private void addTile(int x, int y, int width, int height, class_4185 source, String fallback) {
        AstralHomeButton button = method_37063(new AstralHomeButton(x, y, width,
                height, source == null ? class_2561.method_43471(fallback) : source.method_25369(),
                pressed -> {
                    if (source != null) {
                        press(source);
                    }
                }));
        // The enabled state is taken once here; captureLateButtons keeps it in step with the
        // source afterwards.
        button.field_22763 = source != null && source.field_22763;
        if (source != null) {
            nativeSources.put(button, source);
        }
    }

    private void addSmall(int x, int y, int width, int height, class_2561 label,
            class_4185 source) {
        // Same as addTile, but the caller supplies the label, and a null source leaves the button
        // without a mapping.
        AstralHomeButton button = method_37063(new AstralHomeButton(x, y, width,
                height, label, pressed -> {
                    if (source != null) {
                        press(source);
                    }
                }));
        button.field_22763 = source != null && source.field_22763;
        if (source != null) {
            nativeSources.put(button, source);
        }
    }

    @Override
    public void method_25393() {
        if (EvatexRecovery.suspended()) {
            return;
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // The background is drawn in method_25394.
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (EvatexRecovery.suspended()) {
            return;
        }
        try {
        boolean videoRendered = VideoBackground.INSTANCE.render(context, field_22789, field_22790);
        AstralBackdrop.render(context, field_22789, field_22790, videoRendered,
                settings.menuMeteors && settings.themeTransitions);
        int margin = Math.max(10, (int) (field_22789 * 0.028));
        class_327 renderer = class_310.method_1551().field_1772;
        boolean wideEnough = field_22789 >= 360 && field_22790 >= 220;
        // At height 480, the wordmark is at y 115 with scale 4.8; narrow layouts use y 22 or 12
        // and scale 1.8.
        int wordmarkY = wideEnough ? (int) (field_22790 * 0.24) : field_22790 >= 180 ? 22 : 12;
        float wordmarkScale = wideEnough ? field_22790 / 100.0f : 1.8f;
        // When AstralWordmark.draw returns false, the name is painted as scaled text instead.
        if (!AstralWordmark.draw(context, margin, wordmarkY, Math.round(renderer.field_2000 * wordmarkScale * 0.84f))) {
            AstralDraw.wallpaperText(context, "EVATEX", margin, wordmarkY, wordmarkScale, 0xFFF4F4F4);
        }
        int underlineY = wordmarkY + (int) (renderer.field_2000 * wordmarkScale) + 10;
        context.method_25294(margin, underlineY + 3, margin + 14, underlineY + 4, 0xFFBBBBBB);
        AstralDraw.wallpaperText(context, "A S T R A L", margin + 20, underlineY, 1.0f, 0xFFDADDE2);
        int signalWidth = Math.min(80, field_22789 / 3);
        int signalX = field_22789 - margin - signalWidth;
        AstralDraw.rounded(context, signalX, Math.max(10, (int) (field_22790 * 0.052)), signalWidth, 20, 0xA0121212);
        int signalY = Math.max(10, (int) (field_22790 * 0.052));
        AstralDraw.rounded(context, signalX + 5, signalY + 3, 14, 14, 0xFF333333);
        AstralTypography.brand(context, signalX + 5, signalY + 3, 0xFFF4F4F4);
        // The method_1676 string is fitted to the box width minus 27: the 22 text offset plus 5 on
        // the right.
        AstralDraw.wallpaperText(context,
                AstralTypography.fit(class_310.method_1551().method_1548().method_1676(), signalWidth - 27),
                signalX + 22, signalY + 6, 1.0f, 0xFFDDDDDD);
        for (class_364 child : method_25396()) {
            if (child instanceof class_4068 drawable && !(child instanceof class_7077)) {
                drawable.method_25394(context, mouseX, mouseY, delta);
            }
        }
        AstralDraw.wallpaperText(context, "EVATEX " + EvatexPlatform.modVersion("evatexbackgroundvideo"), margin,
                field_22790 - 10, 1.0f, 0xFFE8E8E8);
        AstralTypography.brand(context, margin, Math.max(12, (int) (field_22790 * 0.06)) - 2, 0xFFF4F4F4);
        AstralDraw.wallpaperText(context, "Minecraft " + EvatexPlatform.modVersion("minecraft"),
                margin + 20, Math.max(12, (int) (field_22790 * 0.06)) + 2, 1.0f, 0xFFE5E7EB);
        String copyright = "© Mojang Studios";
        AstralDraw.wallpaperText(context, copyright,
                Math.max(margin, field_22789 - margin - AstralTypography.width(copyright)),
                field_22790 - 10, 1.0f, 0xFFE8E8E8);
        } catch (RuntimeException | LinkageError error) {
            EvatexRecovery.report("EvatexTitleScreen", error);
        }
    }

    public boolean method_25422() {
        return moreOpen;
    }

    @Override
    public void method_25419() {
        if (EvatexRecovery.suspended()) {
            return;
        }
        try {
        // Closes the panel if it is open; otherwise nothing happens, since super is not called.
        if (moreOpen) {
            moreOpen = false;
            footerPage = 0;
            rebuildSecondary();
        }
        } catch (RuntimeException | LinkageError error) {
            EvatexRecovery.report("EvatexTitleScreen", error);
        }
    }
}
