/*
 * Adds executor shutdown and a timed wait for termination to BackgroundExecutor.
 */
package com.meldavex.rx.bind.task;

import java.util.concurrent.TimeUnit;

public interface BackgroundExecutorService extends BackgroundExecutor {

    void shutdown();

    boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException;
}
