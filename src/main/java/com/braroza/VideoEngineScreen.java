/*
 * Shows a download button and a back button. Pressing download starts ExternalVideoEngine.install
 * for the game directory and disables the button; on success the config is reloaded and playback
 * retried, and on failure a warning is logged. The install future is kept in a field, so
 * method_25393 re-enables the button once the future is done and method_25394 shows downloading,
 * failed, ready or idle, with the megabytes downloaded while it runs.
 */
package com.braroza;

import com.braroza.video.ExternalVideoEngine;
import com.braroza.video.VideoBackground;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Asks for consent before downloading the external video engine and shows the setup progress. */
public final class VideoEngineScreen extends class_437 {
    private final class_437 parent;
    private CompletableFuture<Path> install;
    private boolean completed;
    private AstralButton download;

    public VideoEngineScreen(class_437 parent) {
        super(text("title"));
        this.parent = parent;
    }

    /**
     * Every translation key gets the evatex.engine. prefix, so text("title") looks up
     * evatex.engine.title.
     */
    private static class_2561 text(String key, Object... arguments) {
        return class_2561.method_43469("evatex.engine." + key, arguments);
    }

    @Override
    protected void method_25426() {
        // Each button is half the width minus 20, capped at 170, so a 300-wide screen gets
        // 130-wide buttons. They sit 5 pixels either side of the centre, 40 above the bottom.
        int width = Math.min(170, (field_22789 - 40) / 2), y = field_22790 - 40;
        download = method_37063(new AstralButton(field_22789 / 2 - width - 5, y, width, 22, text("download"),
                button -> {
                    install = ExternalVideoEngine.install(EvatexPlatform.gameDir());
                    completed = false;
                    download.field_22763 = false;
                    // The completion callback may run on whichever thread finished the future, so
                    // the reload and retry are handed to class_310.method_1551().execute instead
                    // of running in the callback.
                    install.whenComplete((path, error) -> class_310.method_1551().execute(() -> {
                        if (error == null) {
                            VideoBackground.INSTANCE.reload(VideoMenuConfig.load());
                            VideoBackground.INSTANCE.retryPlayback();
                        } else {
                            VideoMenuClient.LOGGER.warn("EVATEX video engine setup failed", error);
                        }
                    }));
                }, false));
        method_37063(new AstralButton(field_22789 / 2 + 5, y, width, 22,
                class_2561.method_43471("gui.back"), button -> this.method_25419(), false));
        // If this method runs again while an install is still going, the newly built download
        // button starts disabled.
        download.field_22763 = install == null || install.isDone();
    }

    @Override
    public void method_25393() {
        // completed is set once per install and cleared by each new press. It is also set after a
        // failed install, but the status line checks for failure before it checks completed, so a
        // failure still shows as failed.
        if (install != null && install.isDone() && !completed) {
            completed = true;
            download.field_22763 = true;
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25296(0, 0, field_22789, field_22790, 0xFF08090B, 0xFF111215);
        AstralTypography.centered(context, text("title").getString(), field_22789 / 2, 24, 0xFFF2F2F2);
        String[] lines = {"body", "consent", "source", "manual"};
        for (int index = 0; index < lines.length; index++) {
            AstralTypography.centered(context, AstralTypography.fit(text(lines[index]).getString(), field_22789 - 30), field_22789 / 2, 48 + index * 16, 0xFFADB2B7);
        }
        String state = install != null && !install.isDone() ? "downloading"
                : install != null && install.isCompletedExceptionally() ? "failed"
                : completed ? "ready" : "idle";
        String status = text(state).getString();
        if (state.equals("downloading")) status += " \u00b7 " + ExternalVideoEngine.downloaded / (1024 * 1024) + " MiB";
        AstralTypography.centered(context, AstralTypography.fit(status, field_22789 - 30),
                field_22789 / 2, field_22790 - 69, 0xFFE8E8E8);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Closing returns to the screen this one was opened from.
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        // Takes the answer from the parent, and is false when there is none.
        return parent != null && parent.method_25421();
    }
}
