/*
 * Checks what pauses the mod through RecoveryCircuit and EvatexRecovery. A circuit trips on its
 * first runtime exception or linkage error, then stays tripped and keeps that failure; checked
 * exceptions and assertion errors leave it running. EvatexRecovery.run returns whether the task
 * completed, lets other failures propagate, and skips tasks once suspended.
 */
package com.braroza;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What pauses the mod: only the first runtime or linkage failure. */
class RecoveryCircuitTest {
    @TempDir static Path game;

    @BeforeAll
    static void folder() {
        System.setProperty("standin.gameDir", game.toString());
    }

    @Test
    void onlyTheFirstRuntimeOrLinkageFailureTrips() {
        RecoveryCircuit circuit = new RecoveryCircuit();
        assertFalse(circuit.trip(new IOException()));
        assertFalse(circuit.trip(new AssertionError()));
        assertFalse(circuit.suspended());
        IllegalStateException first = new IllegalStateException();
        assertTrue(circuit.trip(first));
        // The circuit is already tripped, so this linkage error returns false and failure() still
        // holds the first.
        assertFalse(circuit.trip(new NoClassDefFoundError()));
        assertSame(first, circuit.failure());
        RecoveryCircuit linkage = new RecoveryCircuit();
        assertTrue(linkage.trip(new NoSuchMethodError()));
        assertTrue(linkage.suspended());
    }

    @Test
    void runCatchesRuntimeAndLinkageFailuresAlone() {
        assertThrows(AssertionError.class, () -> EvatexRecovery.run("test", () -> { throw new AssertionError(); }));
        // The unchecked cast in sneaky throws a checked IOException from a lambda that declares
        // none, and run lets it through.
        assertThrows(IOException.class, () -> EvatexRecovery.run("test", RecoveryCircuitTest::sneaky));
        assertFalse(EvatexRecovery.suspended());
        assertTrue(EvatexRecovery.run("test", () -> {}));
        // EvatexRecovery's state is shared, so this suspension lasts for the rest of the test, and
        // the next task is never run.
        assertFalse(EvatexRecovery.run("linkage", () -> { throw new NoClassDefFoundError(); }));
        assertTrue(EvatexRecovery.suspended());
        assertTrue(EvatexRecovery.diagnostics().contains("Operation: linkage\nCause: java.lang.NoClassDefFoundError\n"));
        boolean[] ran = {false};
        assertFalse(EvatexRecovery.run("test", () -> ran[0] = true));
        assertFalse(ran[0]);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneaky() throws T {
        throw (T) new IOException();
    }
}
