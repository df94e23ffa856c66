/*
 * Draws a themed clickable button in one of three looks: a flat translucent bar with a bottom line
 * and accent stripe, a rounded two-layer surface, or a rounded card drawn without a label. Builder
 * methods pick the look and label before use. Each frame the render method eases a hover value
 * toward the hovered-or-focused state and blends colours with it. A click sets a short deadline
 * during which the button is drawn pressed.
 */
package com.braroza;

import java.util.Objects;

import net.minecraft.class_1144;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

import org.joml.Matrix3x2fStack;

/** Themed button with hover animation, press offset and an optional rotated label. */
public final class AstralButton extends class_4185 {
    private final boolean selected;
    private boolean surface;
    private boolean emphasized;
    private boolean card;
    private String visualLabel;
    /**
     * Deadline in nanoTime units; while it lies in the future the button draws as pressed.
     */
    private long pressedUntil;
    private boolean vertical;
    private boolean clockwise;
    private double hoverAmount;
    private long hoverAt;
    public AstralButton caption(String label) { visualLabel = label; return this; }
    public AstralButton astralSurface(boolean accent) { surface = true; emphasized = accent; return this; }
    public AstralButton catalogCard() { surface = true; card = true; return this; }
    /**
     * Overwrites the button's width and height directly and switches to a label rotated a quarter
     * turn, clockwise when rotatedRight is true.
     */
    public void shortcutShape(int rectangleWidth, int rectangleHeight, boolean axisVertical, boolean rotatedRight) {
        this.field_22758 = rectangleWidth; this.field_22759 = rectangleHeight; vertical = axisVertical; clockwise = rotatedRight;
    }

    public AstralButton(int x, int y, int width, int height, class_2561 message, class_4241 action, boolean selected) {
        // The caller's action runs inside EvatexRecovery.run under the label "button action".
        super(x, y, width, height, message, button -> EvatexRecovery.run("button action", () -> action.onPress(button)), field_40754);
        this.selected = selected;
    }

    @Override public void method_25354(class_1144 soundManager) {
        // Marks the button pressed for 110 ms; render compares nanoTime with this to shift a
        // non-card face down one pixel or to darken a surface tile.
        pressedUntil = System.nanoTime() + 110_000_000L;
        AstralSound.click(soundManager);
    }

    @Override
    protected void method_75752(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        boolean active = field_22762 || method_25370();
        long now = System.nanoTime();
        // Seconds since the previous frame, capped at 0.1 so a long pause does not jump the
        // animation; zero on the first frame, while hoverAt is still 0.
        double dt = hoverAt == 0 ? 0 : Math.min(0.1, (now - hoverAt) / 1.0e9);
        hoverAt = now;
        // Exponential easing: each frame closes 1 - e^(-18·dt) of the gap, about 26% at 60 fps (dt
        // ≈ 0.0167). With animation off the value snaps to 0 or 1.
        hoverAmount = AstralTheme.animated() ? hoverAmount + ((active ? 1 : 0) - hoverAmount) * (1 - Math.exp(-dt * 18)) : active ? 1 : 0;
        AstralTheme.Palette p = AstralTheme.current();
        if (!card && System.nanoTime() < pressedUntil) y += 1;
        // Selected buttons use a fixed 65% blend; the others follow hover.
        int fill = AstralTheme.blend(0x9A181818, 0xC83C3C3C, selected ? .65 : hoverAmount);
        if (surface) {
            // The light tile is reserved for active, non-card buttons that are selected or
            // emphasized; the label colour below turns near-black for the same cases.
            boolean focused = field_22763 && !card && (selected || emphasized);
            AstralDraw.rounded(graphics, x, y, w, h, selected || method_25370() ? 0xFFF1F1F1 : AstralTheme.blend(0xFF292B2F, 0xFF72757B, hoverAmount));
            boolean pressed = System.nanoTime() < pressedUntil;
            int tile = focused ? AstralTheme.blend(0xFFE5E5E5, 0xFFFFFFFF, hoverAmount) : AstralTheme.blend(0xFF17191C, 0xFF2A2D32, hoverAmount);
            AstralDraw.rounded(graphics, x + 1, y + 1, w - 2, h - 2, pressed ? AstralTheme.blend(tile, focused ? 0xFFBFC2C6 : 0xFF08090B, .55) : tile);
            // Cards stop here and never draw a label.
            if (card) return;
        } else {
            graphics.method_25294(x, y, x + w, y + h, fill);
            graphics.method_25294(x, y + h - 1, x + w, y + h, selected ? p.accent() : AstralTheme.blend(0x44FFFFFF, 0xCCFFFFFF, hoverAmount));
            if (selected) graphics.method_25294(x, y, x + 2, y + h, p.accent());
        }

        class_327 font = class_310.method_1551().field_1772;
        // Fits the label to the button's long axis less a 14 px margin; for vertical shapes that
        // axis is the height.
        String caption = AstralTypography.fit(visualLabel == null ? method_25369().getString() : visualLabel, Math.max(0, (vertical ? h : w) - 14));
        int color = !field_22763 ? 0xFF777777 : surface && (selected || emphasized) ? 0xFF121316 : p.text();
        if (vertical) {
            Matrix3x2fStack pose = graphics.method_51448(); pose.pushMatrix();
            try {
                // Rotating about the button's centre lets the label be centred at the origin; the
                // finally block keeps the pose stack balanced if drawing throws.
                pose.translate(x + w / 2f, y + h / 2f); pose.rotate(clockwise ? (float) (Math.PI / 2) : -(float) (Math.PI / 2));
                AstralTypography.centered(graphics, caption, 0, -font.field_2000 / 2, color);
            } finally { pose.popMatrix(); }
        } else AstralTypography.centered(graphics, caption, x + w / 2, y + (h - font.field_2000) / 2, color);
    }
}
