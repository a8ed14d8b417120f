package com.meldavex.rx.bind.task;

/**
 * An object which may later be used to stop a task which
 * will be executed in the foreground at some point in the future.
 */
public interface ForegroundTimer {
    /**
     * Stops the timer, and cancels any future execution(s).
     */
    void stop();
}
