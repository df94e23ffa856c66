/*
 * Runs the menu lifecycle at the start of every method_1574 call. EvatexRecovery.tick runs first,
 * and if recovery is then suspended nothing else happens. Any RuntimeException or LinkageError
 * from the update is reported to EvatexRecovery instead of propagating. The update classifies the
 * current screen and lets MenuOwnership decide whether to open EvatexTitleScreen, or swaps back to
 * class_442 when the custom main menu is off. It then refreshes late buttons and the shortcut, and
 * pushes the resulting screen into VideoBackground. method_1490 closes EvatexDiscord and
 * VideoBackground.
 */
package com.braroza.mixin;

import com.braroza.EvatexDiscord;
import com.braroza.EvatexRecovery;
import com.braroza.EvatexTitleScreen;
import com.braroza.MenuOwnership;
import com.braroza.MenuShortcut;
import com.braroza.ShortcutHost;
import com.braroza.video.VideoBackground;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin {
    /**
     * One ownership tracker per client instance, consulted by shouldOpen on every lifecycle call.
     */
    @Unique private final MenuOwnership evatex$ownership = new MenuOwnership();

    @Inject(method = "method_1574", at = @At("HEAD"))
    private void evatex$menuLifecycle(CallbackInfo callback) {
        class_310 client = (class_310) (Object) this;
        EvatexRecovery.tick(client);
        if (EvatexRecovery.suspended()) return;
        try {
            evatex$updateMenus(client);
        } catch (RuntimeException | LinkageError error) {
            EvatexRecovery.report("menu lifecycle", error);
        }
    }

    @Unique
    private void evatex$updateMenus(class_310 client) {
        class_437 current = client.field_1755;
        boolean evatexMainMenu = VideoBackground.INSTANCE.customMainMenu();
        // The checks run in order: EvatexTitleScreen first, then an exact class_442 (getClass() ==
        // excludes subclasses), then any screen MenuShortcut.titleMenu accepts as FOREIGN;
        // anything else is NONE.
        MenuOwnership.Kind screenKind = current instanceof EvatexTitleScreen ? MenuOwnership.Kind.EVATEX
            : current != null && current.getClass() == class_442.class ? MenuOwnership.Kind.VANILLA
            : MenuShortcut.titleMenu(current) ? MenuOwnership.Kind.FOREIGN : MenuOwnership.Kind.NONE;

        if (evatex$ownership.shouldOpen(evatexMainMenu, client.field_1687 != null, screenKind)) {
            client.method_1507(new EvatexTitleScreen());
            // current is re-read after method_1507 so the later steps act on the screen actually
            // set.
            current = client.field_1755;
        } else if (!evatexMainMenu && current instanceof EvatexTitleScreen && client.field_1687 == null) {
            client.method_1507(new class_442());
            current = client.field_1755;
        }

        if (current instanceof EvatexTitleScreen titleScreen) titleScreen.captureLateButtons();
        if (current instanceof ShortcutHost shortcutHost) shortcutHost.evatex$refreshShortcut();

        // These three calls run on every lifecycle pass, whether or not the screen changed, so
        // VideoBackground tracks the current screen continuously.
        VideoBackground.INSTANCE.setPresentationFor(current);
        VideoBackground.INSTANCE.setForeground(client.method_1569());
        VideoBackground.INSTANCE.setMenuVisible(VideoBackground.INSTANCE.supportsMenu(current, client.field_1687 != null));
    }

    @Inject(method = "method_1490", at = @At("HEAD"))
    private void evatex$shutdown(CallbackInfo info) {
        EvatexDiscord.close();
        VideoBackground.INSTANCE.close();
    }
}
