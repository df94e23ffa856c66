package com.braroza;

/** Suspends an optional path after its first runtime or linkage failure. */
public final class RecoveryCircuit {
    private volatile Throwable failure;

    public synchronized boolean trip(Throwable thrown) {
        // Checked exceptions and other errors never trip the circuit.
        if (!(thrown instanceof RuntimeException) && !(thrown instanceof LinkageError)) return false;
        // Only the first failure is kept; later calls return false.
        if (failure != null) return false;
        failure = thrown;
        return true;
    }

    /**
     * volatile lets this read happen without the lock.
     */
    public boolean suspended() { return failure != null; }
    public Throwable failure() { return failure; }
}
