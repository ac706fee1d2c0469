package dev.misavik.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

/**
 * Runs per-connection cleanup on the server thread. A departure heard on the
 * server thread is cleaned up at once; one heard elsewhere is queued until the
 * next {@link #drain()}.
 */
public final class Departures<T> {

    /**
     * A concurrent queue is used because leave may be called off the server thread.
     */
    private final Queue<T> pending = new ConcurrentLinkedQueue<>();
    private final Consumer<T> cleanup;

    /** @param cleanup forgetting the connection, on the server thread only */
    public Departures(Consumer<T> cleanup) {
        this.cleanup = cleanup;
    }

    /**
     * A connection is gone.
     *
     * @param onServerThread whether the call is on the server thread, where
     *     cleaning up now is safe
     * @param wake makes sure the queued departure gets drained
     */
    public void leave(T connection, boolean onServerThread, Runnable wake) {
        if (onServerThread) {
            // On the server thread, cleanup runs at once instead of waiting for the next drain.
            cleanup.accept(connection);
        } else {
            pending.add(connection);
            // The wake comes after the add, so the drain it triggers already sees this connection.
            wake.run();
        }
    }

    /**
     * Cleans up every departure queued so far. Call it on the server thread.
     */
    public void drain() {
        T departed;
        // Departures queued while the drain runs are picked up in the same loop.
        while ((departed = pending.poll()) != null) {
            cleanup.accept(departed);
        }
    }

    /**
     * Number of departures still waiting to be drained.
     */
    public int pending() {
        return pending.size();
    }

    /**
     * Throws the queued departures away without running cleanup on them.
     */
    public void discard() {
        // Discarded connections are never cleaned up.
        pending.clear();
    }
}
