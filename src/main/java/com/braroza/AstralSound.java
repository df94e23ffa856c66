/*
 * Builds one sound event for id ui.astral_click once, and click hands it to the given manager with
 * values 1.0 and 0.48.
 */
package com.braroza;

public final class AstralSound {
    private static final net.minecraft.class_3414 CLICK = net.minecraft.class_3414.method_47908(
            net.minecraft.class_2960.method_60655("evatexbackgroundvideo", "ui.astral_click")
    );

    private AstralSound() {
    }

    public static void click(net.minecraft.class_1144 manager) {
        manager.method_4873(net.minecraft.class_1109.method_4757(CLICK, 1.0F, 0.48F));
    }
}
