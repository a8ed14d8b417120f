package com.meldavex.rx.bind.task;

/**
 * In addition to extending <code>{@link ForegroundExecutor}</code>, this interface
 * supports additional methods which permit managed shutdown of the executor.
 *
 * @see TaskExecutors
 */
public interface ForegroundExecutorService extends ForegroundExecutor {
    /**
     * Shuts down the executor.
     */
    void shutdown();
}
