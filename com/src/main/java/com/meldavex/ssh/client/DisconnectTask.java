package com.meldavex.ssh.client;

/**
 * A disconnect task is a session task that disconnects the sesion.
 */
public interface DisconnectTask extends Task {
    /**
     * Wait for the result of running the task.
     *
     * @throws InterruptedException If this thread was interrupted while waiting for the result
     */
    void await() throws InterruptedException;
}
