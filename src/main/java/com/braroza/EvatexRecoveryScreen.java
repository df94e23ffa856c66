/*
 * Shows a full-window notice after EVATEX pauses, with a continue button that hands control to
 * EvatexRecovery.resume and a copy button that passes EvatexRecovery.diagnostics() to
 * field_22787.field_1774. Labels come from evatex.recovery.* translation keys, and each line is
 * cut to the panel width instead of wrapped.
 */
package com.braroza;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class EvatexRecoveryScreen extends class_437 {
    /**
     * Set only after a copy call returns normally; method_25394 then draws the copied line.
     */
    private boolean copied;

    public EvatexRecoveryScreen() {
        super(label("title"));
    }

    private static class_2561 label(String key) {
        return class_2561.method_43471("evatex.recovery." + key);
    }

    @Override
    protected void method_25426() {
        // Buttons are at most 280 wide with at least 16 on each side; at window width 200 that
        // gives width 168 and x 16. y sits 40 below the middle but no lower than 59 above the
        // bottom, so the second button, 25 further down and 20 high, ends 14 above the edge.
        int width = Math.min(280, field_22789 - 32);
        int x = (field_22789 - width) / 2;
        int y = Math.min(field_22790 - 59, field_22790 / 2 + 40);
        method_37063(new SafeButton(x, y, width, label("continue"), button -> method_25419()));
        method_37063(new SafeButton(x, y + 25, width, label("copy"), button -> {
            try {
                field_22787.field_1774.method_1455(EvatexRecovery.diagnostics());
                copied = true;
            } catch (RuntimeException error) {
                VideoMenuClient.LOGGER.warn("Cannot copy EVATEX diagnostics", error);
            }
        }));
    }

    @Override
    public void method_25419() {
        EvatexRecovery.resume(field_22787);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xFF0D0F12);
        int width = Math.min(330, field_22789 - 32);
        int x = (field_22789 - width) / 2;
        int y = Math.max(16, field_22790 / 2 - 68);
        draw(context, class_2561.method_43470("EVATEX"), x, y, 0xFFF0F1F3);
        context.method_25294(x, y + 19, x + 28, y + 20, 0xFF9299A3);
        draw(context, label("title"), x, y + 32, 0xFFF0F1F3);
        draw(context, label("body"), x, y + 49, 0xFFAEB3BB);
        draw(context, label("saved"), x, y + 65, 0xFFAEB3BB);
        if (copied) {
            draw(context, label("copied"), x, y + 81, 0xFFAEB3BB);
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    private void draw(class_332 context, class_2561 text, int x, int y, int color) {
        String line = text.getString();
        int maxWidth = Math.min(330, field_22789 - 32);
        // Drops one code point at a time from the end until the font width fits maxWidth, so a
        // surrogate pair is never split; the empty check ends the loop if nothing fits.
        while (!line.isEmpty() && field_22793.method_1727(line) > maxWidth) {
            line = line.substring(0, line.offsetByCodePoints(line.length(), -1));
        }
        context.method_51439(field_22793, class_2561.method_43470(line), x, y, color, false);
    }

    /**
     * Draws its own fixed 20-high face: a fill, a one-pixel bottom line and a centred label, with
     * the fill and line lighter while field_22762 or method_25370 is true.
     */
    private static final class SafeButton extends class_4185 {
        SafeButton(int x, int y, int width, class_2561 label, class_4241 action) {
            super(x, y, width, 20, label, action, field_40754);
        }

        @Override
        protected void method_75752(class_332 context, int mouseX, int mouseY, float delta) {
            int left = method_46426();
            int top = method_46427();
            int width = method_25368();
            boolean active = field_22762 || method_25370();
            context.method_25294(left, top, left + width, top + 20,
                    active ? 0xFF383D45 : 0xFF24282E);
            context.method_25294(left, top + 19, left + width, top + 20,
                    active ? 0xFFE1E4E9 : 0xFF656D78);
            class_327 renderer = class_310.method_1551().field_1772;
            // Centres the label: a 280-wide button with 60-wide text draws it at left + 110.
            context.method_51439(renderer, method_25369(),
                    left + (width - renderer.method_27525(method_25369())) / 2, top + 6,
                    0xFFE8EAEE, false);
        }
    }
}
