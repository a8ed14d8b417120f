/*
 * Builds HandleKeyRunnable tasks for selected keys, supplying the same executor and logger to
 * every task it creates.
 */
package com.meldavex.rx.nio.executor;

import java.nio.channels.SelectionKey;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class HandleKeyRunnableFactory {
    private final NioExecutor executor;
    private final Logger logger;

    public HandleKeyRunnableFactory(NioExecutor executor, Logger logger) {
        this.executor = executor;
        this.logger = logger;
    }

    @NotNull
    public HandleKeyRunnable build(SelectionKey key, boolean forceRead) {
        return new HandleKeyRunnable(executor, logger, key, forceRead);
    }
}
