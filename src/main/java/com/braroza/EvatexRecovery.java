/*
 * Catches failures from guarded EVATEX work and turns each one the shared RecoveryCircuit accepts
 * into a deferred switch to EvatexRecoveryScreen. run and other classes call report, which only
 * records the phase and raises pending; the next tick then does the cleanup and the screen change.
 * diagnostics builds the copyable text from the recorded phase and the circuit's stored failure.
 */
package com.braroza;

import com.braroza.video.VideoBackground;

import net.minecraft.class_310;
import net.minecraft.class_442;

/** Pauses EVATEX for the session after an unexpected error and shows a recovery screen. */
public final class EvatexRecovery {
    private static final RecoveryCircuit CIRCUIT = new RecoveryCircuit();
    /**
     * Volatile so that a report made on another thread is seen by the next tick call.
     */
    private static volatile boolean pending;
    /**
     * Shown as the operation in diagnostics; only a report that trip accepts overwrites this
     * default.
     */
    private static String phase = "interface";

    private EvatexRecovery() {
    }

    public static boolean suspended() {
        return CIRCUIT.suspended();
    }

    /**
     * Returns true only when the operation completed; while suspended it is skipped, and a caught
     * error is reported before returning false.
     */
    public static boolean run(String phaseName, Runnable operation) {
        if (suspended()) {
            return false;
        }
        try {
            operation.run();
            return true;
        } catch (RuntimeException | LinkageError error) {
            report(phaseName, error);
            return false;
        }
    }

    public static void report(String phaseName, Throwable error) {
        // When trip returns false nothing is logged, phase keeps its value and no screen is
        // queued.
        if (!CIRCUIT.trip(error)) {
            return;
        }
        phase = phaseName;
        VideoMenuClient.LOGGER.error("EVATEX paused for this session after an unexpected {} error", phaseName, error);
        // Written after phase, so a tick that reads pending as true also sees that phase.
        pending = true;
    }

    public static void tick(class_310 client) {
        if (!pending) {
            return;
        }
        // Cleared before the work, so one accepted report gives one cleanup and one screen
        // attempt.
        pending = false;
        try {
            // A cleanup failure is only logged, so the recovery screen is still attempted.
            VideoBackground.INSTANCE.close();
        } catch (RuntimeException | LinkageError cleanupError) {
            VideoMenuClient.LOGGER.warn("EVATEX recovery cleanup", cleanupError);
        }
        try {
            client.method_1507(new EvatexRecoveryScreen());
        } catch (RuntimeException | LinkageError guiError) {
            VideoMenuClient.LOGGER.warn("EVATEX recovery screen unavailable; returning to Minecraft", guiError);
            resume(client);
        }
    }

    public static void resume(class_310 client) {
        client.method_1507(client.field_1687 == null ? new class_442() : null);
    }

    public static String diagnostics() {
        Throwable failure = CIRCUIT.failure();
        return "EVATEX recovery diagnostics\n"
                + "EVATEX: " + EvatexPlatform.modVersion("evatexbackgroundvideo") + '\n'
                + "Minecraft: " + EvatexPlatform.modVersion("minecraft") + '\n'
                + "Loader: " + EvatexPlatform.loaderName() + ' ' + EvatexPlatform.loaderVersion() + '\n'
                + "OS: " + System.getProperty("os.name") + ' ' + System.getProperty("os.arch") + '\n'
                + "Java: " + System.getProperty("java.version") + '\n'
                + "Operation: " + phase + '\n'
                + "Cause: " + (failure == null ? "none" : failure.getClass().getName()) + '\n'
                + "EVATEX disabled for this session; media and saved preferences unchanged.\n"
                + "See latest.log for the full cause.\n";
    }
}
