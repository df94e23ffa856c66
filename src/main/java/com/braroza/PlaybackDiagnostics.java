package com.braroza;

import com.braroza.video.ExternalVideoEngine;
import com.braroza.video.VideoBackground;

import org.lwjgl.opengl.GL11;

/** Builds a plain-text support report for playback problems. */
final class PlaybackDiagnostics {
    private PlaybackDiagnostics() {}

    static String report(VideoMenuConfig config) {
        String renderer;
        // glGetString can throw without a usable GL context, or return null; both cases report
        // "unavailable".
        try { renderer = GL11.glGetString(GL11.GL_RENDERER); } catch (RuntimeException | LinkageError ignored) {
            // Without a reachable GL context the renderer is reported as unavailable.
            renderer = "unavailable";
        }
        if (renderer == null) renderer = "unavailable";
        // No line breaks are added around the playback and Discord blocks, so each must end its
        // own lines to keep one entry per line. Downloaded size and secrets are not part of this
        // text.
        return "EVATEX playback diagnostics\nEVATEX: " + EvatexPlatform.modVersion("evatexbackgroundvideo")
                + "\nMinecraft: " + EvatexPlatform.modVersion("minecraft")
                + "\n" + EvatexPlatform.loaderName() + ": " + EvatexPlatform.loaderVersion()
                + "\nOS: " + System.getProperty("os.name") + ' ' + System.getProperty("os.version") + ' ' + System.getProperty("os.arch")
                + "\nJava: " + System.getProperty("java.version")
                + "\nGPU renderer: " + renderer + '\n'
                + VideoBackground.INSTANCE.diagnosticPlayback() + EvatexDiscord.diagnostics()
                + "Video engine distribution: " + (ExternalVideoEngine.externalDistribution() ? "external" : "bundled")
                + "\nVideo engine setup: " + ExternalVideoEngine.state
                + "\nConfigured FPS: " + config.fps
                + "\nDecode height limit: " + config.maxDecodeHeight
                + "\nResolution scale: " + config.scale
                + "\nHardware acceleration requested: " + config.hardwareAcceleration
                + "\nInstalled mod count: " + EvatexPlatform.modCount()
                + "\nPrivacy: excludes background paths, account names and connection secrets.\n";
    }
}
