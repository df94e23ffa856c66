/*
 * Adds one AstralButton shortcut to class_437 screens and keeps its state current. The refresh
 * runs under EvatexRecovery after each method_25423, and MinecraftClientMixin also calls it
 * through ShortcutHost on every method_1574. On screens MenuShortcut counts as the options or
 * title menu, the button is created once, recreated if it leaves the child list, and placed by a
 * MenuShortcut.State. While recovery is suspended, on any other screen, or on the title menu with
 * custom UI, the button's two flags are cleared instead.
 */
package com.braroza.mixin;

import com.braroza.AstralButton;
import com.braroza.BackgroundLibraryScreen;
import com.braroza.EvatexRecovery;
import com.braroza.MenuShortcut;
import com.braroza.ShortcutHost;
import com.braroza.VideoSelectScreen;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public abstract class MenuShortcutMixin implements ShortcutHost {

    /**
     * Null until the first refresh on a matching screen; evatex$isShortcut compares against it by
     * identity.
     */
    @Unique private AstralButton evatex$shortcut;
    /**
     * Layout state used by place. It is replaced whenever the button is recreated, and again when
     * custom UI stops applying.
     */
    @Unique private MenuShortcut.State evatex$layout;
    /**
     * Records that a refresh hid the button for custom UI, so the next placing refresh starts from
     * a fresh layout state.
     */
    @Unique private boolean evatex$wasCustom;

    @Shadow protected abstract <T extends class_364 & class_4068 & class_6379> T method_37063(T child);

    @Inject(method = "method_25423", at = @At("TAIL"))
    private void evatex$afterMenuInit(CallbackInfo callback) {
        EvatexRecovery.run("shortcut initialization", this::evatex$refreshShortcut);
    }

    @Override
    public boolean evatex$isShortcut(Object candidate) {
        return candidate == evatex$shortcut;
    }

    @Override
    public void evatex$refreshShortcut() {
        if (EvatexRecovery.suspended()) {
            if (evatex$shortcut != null) {
                // Both flags are cleared rather than removing the button from the screen's
                // children.
                evatex$shortcut.field_22764 = false;
                evatex$shortcut.field_22763 = false;
            }
            return;
        }
        class_437 self = (class_437) (Object) this;
        boolean optionsMenu = MenuShortcut.optionsMenu(self);
        if (!optionsMenu && !MenuShortcut.titleMenu(self)) {
            if (evatex$shortcut != null) {
                evatex$shortcut.field_22764 = false;
                evatex$shortcut.field_22763 = false;
            }
            return;
        }
        // The button is rebuilt when none exists yet or when the screen's child list no longer
        // contains it; method_37063 adds the new button and returns it.
        if (evatex$shortcut == null || !self.method_25396().contains(evatex$shortcut)) {
            // The label key and click action are fixed at creation from optionsMenu: the options
            // menu opens VideoSelectScreen, and the title menu opens BackgroundLibraryScreen, each
            // given this screen.
            evatex$shortcut = method_37063(new AstralButton(
                4,
                4,
                100,
                14,
                class_2561.method_43471(optionsMenu ? "evatex.wallpaper_settings" : "evatex.title"),
                button -> class_310.method_1551().method_1507(optionsMenu ? new VideoSelectScreen(self, 0) : new BackgroundLibraryScreen(self, true)),
                false
            ));
            evatex$layout = new MenuShortcut.State();
        }
        // Custom UI hides the shortcut only on the title menu; on the options menu it is always
        // placed.
        if (!optionsMenu && MenuShortcut.customUi()) {
            evatex$wasCustom = true;
            evatex$shortcut.field_22764 = false;
            evatex$shortcut.field_22763 = false;
        } else {
            if (evatex$wasCustom) {
                evatex$layout = new MenuShortcut.State();
                evatex$wasCustom = false;
            }
            evatex$layout.place(self, evatex$shortcut);
        }
    }
}
