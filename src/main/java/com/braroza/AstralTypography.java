package com.braroza;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

/**
 * Astral text, drawn by the vanilla text renderer in the mod's own fonts. The ui variants share
 * their metrics, so widths measured in ui hold for every scale.
 */
public final class AstralTypography {
    private static final class_2960 UI = font("ui");
    private static final class_2583 UI_STYLE = class_2583.field_24360.method_27704(UI);
    private static final class_2583 MEDIUM = class_2583.field_24360.method_27704(font("ui_medium"));
    private static final class_2583 LARGE = class_2583.field_24360.method_27704(font("ui_large"));
    private static final class_2583 DISPLAY = class_2583.field_24360.method_27704(font("ui_display"));
    private static final class_2583 BRAND = class_2583.field_24360.method_27704(font("brand"));
    private static final class_2583 ICONS = class_2583.field_24360.method_27704(font("home_icons"));
    private static final class_2583 METEOR = class_2583.field_24360.method_27704(font("meteor"));
    /** The single glyph of the brand and meteor fonts; home icons follow it in order. */
    private static final int GLYPH = 0xE000;
    private static final String CUT = "\u2026";
    /**
     * Restyled texts and ordered texts of the current native-text frame, by identity. Vanilla
     * widgets hand the same objects over every frame, so each is copied once per frame; the frame
     * start drops them, so a changed label is never served stale. Calls outside a frame keep nothing.
     */
    private static final Map<Object, Object> FRAME = new IdentityHashMap<>();

    private AstralTypography() {}

    private static class_2960 font(String name) {
        return class_2960.method_60655("evatexbackgroundvideo", name);
    }

    private static class_327 renderer() {
        return class_310.method_1551().field_1772;
    }

    /** Starts a frame of restyled vanilla text. */
    public static void beginNativeText() {
        FRAME.clear();
    }

    /** The same style in the ui font; colour and the rest are kept. */
    public static class_2583 styled(class_2583 style) {
        return style.method_27704(UI);
    }

    public static class_5481 styled(class_5481 text) {
        return (class_5481) framed(text, key -> (class_5481) visitor ->
                text.accept((index, style, codePoint) -> visitor.accept(index, styled(style), codePoint)));
    }

    public static class_2561 styled(class_2561 text) {
        return (class_2561) framed(text, key -> text.method_27661().method_10862(styled(text.method_10866())));
    }

    private static Object framed(Object text, Function<Object, Object> restyle) {
        return AstralMenus.nativeText() ? FRAME.computeIfAbsent(text, restyle) : restyle.apply(text);
    }

    /** A literal text in the ui font. */
    public static class_5250 text(String value) {
        return class_2561.method_43470(value).method_10862(UI_STYLE);
    }

    public static int width(String value) {
        return renderer().method_27525(text(value));
    }

    public static void draw(class_332 graphics, String value, int x, int y, int argb) {
        graphics.method_51439(renderer(), text(value), x, y, argb, false);
    }

    public static void centered(class_332 graphics, String value, int centreX, int y, int argb) {
        draw(graphics, value, centreX - width(value) / 2, y, argb);
    }

    /**
     * The longest prefix that fits maxWidth with the cut mark after it, or the whole value when it
     * fits. Prefixes end on code point boundaries. For example, "Background" at 30 px gives
     * something like "Back…"; when not even the mark fits the result is empty.
     */
    public static String fit(String value, int maxWidth) {
        if (width(value) <= maxWidth) return value;
        int low = 0, high = value.codePointCount(0, value.length()) - 1;
        // Binary search for the largest count of code points whose prefix plus mark still fits.
        while (low < high) {
            int middle = (low + high + 1) / 2;
            if (width(value.substring(0, value.offsetByCodePoints(0, middle)) + CUT) <= maxWidth) low = middle;
            else high = middle - 1;
        }
        String prefix = value.substring(0, value.offsetByCodePoints(0, low)).stripTrailing();
        return prefix.isEmpty() && width(CUT) > maxWidth ? "" : prefix + CUT;
    }

    /**
     * Draws in the ui variant made for the scale the caller has already applied: 1.5 and up use
     * ui_medium, 2.5 and up ui_large, 4 and up ui_display.
     */
    public static void drawScaled(class_332 graphics, String value, int x, int y, int argb, float scale) {
        class_2583 style = scale >= 4 ? DISPLAY : scale >= 2.5F ? LARGE : scale >= 1.5F ? MEDIUM : UI_STYLE;
        graphics.method_51439(renderer(), class_2561.method_43470(value).method_10862(style), x, y, argb, false);
    }

    /** The 14 px brand mark with its top-left at (x, y). */
    public static void brand(class_332 graphics, int x, int y, int argb) {
        glyph(graphics, BRAND, GLYPH, x, y, argb);
    }

    /** A 9 px home icon: 0 library, 1 options or more, 2 quit. */
    public static void icon(class_332 graphics, int which, int x, int y, int argb) {
        glyph(graphics, ICONS, GLYPH + which, x, y, argb);
    }

    /** One meteor, 82 px square, with its top-left at (x, y). */
    public static void meteor(class_332 graphics, int x, int y, int argb) {
        glyph(graphics, METEOR, GLYPH, x, y, argb);
    }

    private static void glyph(class_332 graphics, class_2583 style, int codePoint, int x, int y, int argb) {
        graphics.method_51439(renderer(), class_2561.method_43470(Character.toString(codePoint)).method_10862(style), x, y, argb, false);
    }
}
