/*
 * Draws a home-menu button as a translucent dark bar with a bright bottom line, both more opaque
 * as an eased hover value rises. Buttons 24 px tall or less form an icon row: the label is matched
 * against translated strings to pick an icon, may shrink to 90% scale and loses a trailing
 * ellipsis. Taller buttons get an arrow on the right. The label is trimmed one character at a time
 * until it fits, then drawn with the embossed text helper.
 */
package com.braroza;

import net.minecraft.class_1144;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/** Home command button with a restrained EvaTex material response. */
public final class AstralHomeButton extends class_4185 {
    private double hover;
    private long hoverAt;
    public AstralHomeButton(int x, int y, int width, int height, class_2561 message, class_4241 action) {
        super(x, y, width, height, message, action, field_40754);
    }

    @Override public void method_25354(class_1144 soundManager) {
        AstralSound.click(soundManager);
    }

    @Override
    protected void method_75752(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        boolean active = field_22762 || method_25370();
        long now = System.nanoTime();
        double dt = hoverAt == 0 ? 0 : Math.min(.1, (now - hoverAt) / 1.0e9);
        hoverAt = now;
        hover = AstralTheme.animated() ? hover + ((active ? 1 : 0) - hover) * (1 - Math.exp(-dt * 18)) : active ? 1 : 0;
        int x = method_46426(), y = method_46427(), width = method_25368(), height = method_25364();
        // Fill alpha runs from 0x24 at rest to 0x47 at full hover, and the bottom line from 0x41
        // to 0xD7.
        graphics.method_25294(x, y, x + width, y + height, (int) (0x24 + hover * 0x23) << 24 | 0x101010);
        graphics.method_25294(x, y + height - 1, x + width, y + height, (int) (0x41 + hover * 0x96) << 24 | 0xFFFFFF);
        int color = field_22763 ? 0xFFF2F2F2 : 0xFF777777;
        String raw = method_25369().getString();
        boolean iconRow = height <= 24;
        int icon = -1;
        if (iconRow) {
            // Icons come from comparing the shown text with translations, so a label matching none
            // of these keys gets no icon; options and more share icon 1.
            if (raw.equals(class_2561.method_43471("menu.options").getString())) icon = 1;
            else if (raw.equals(class_2561.method_43471("menu.quit").getString())) icon = 2;
            else if (raw.equals(class_2561.method_43471("evatex.title").getString())) icon = 0;
            else if (raw.equals(class_2561.method_43471("evatex.home.more").getString())) icon = 1;
            // Quit swaps in its own separate translated label.
            if (icon == 2) raw = class_2561.method_43471("evatex.home.quit").getString();
            if (raw.endsWith("...")) raw = raw.substring(0, raw.length() - 3);
        }
        float scale = 1f;
        int padding = icon < 0 ? 8 : 16;
        // Text room is the width less the left padding and a right margin of 4 px in icon rows or
        // 22 px otherwise, which leaves space for the arrow; width 100 with an icon gives 100 - 16
        // - 4 = 80.
        int available = Math.max(0, width - padding - (iconRow ? 4 : 22));
        // Icon rows may shrink the text, but never below 0.9; anything still too wide is cut by
        // the loop below.
        if (iconRow && AstralTypography.width(raw) > available) scale = Math.max(.9f, available / (float) Math.max(1, AstralTypography.width(raw)));
        String label = raw;
        while (AstralTypography.width(label) * scale > available && label.length() > 1) label = label.substring(0, label.length() - 1);
        // Centres vertically using 9 as the unscaled text height.
        int textY = y + (height - (int)(9 * scale)) / 2;
        if (icon >= 0) AstralDraw.homeIcon(graphics, icon, x + 5, y + (height - 9) / 2, 0xFFCCCCCC);
        AstralDraw.wallpaperText(graphics, label, x + padding, textY, scale, color);
        if (!iconRow) AstralDraw.wallpaperText(graphics, "→", x + width - 14, textY, 1f, color);
    }
}
