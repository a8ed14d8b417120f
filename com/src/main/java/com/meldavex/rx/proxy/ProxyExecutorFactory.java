/*
 * Shares one reference-counted executor among proxy connections. Each getExecutor call starts a
 * new named executor if none is running and then raises the count. Each release of that same
 * executor lowers the count and shuts it down at zero, so the next request starts a fresh one.
 * Every getExecutor call must be matched by exactly one release.
 */
package com.meldavex.rx.proxy;

import com.meldavex.rx.nio.executor.NioExecutor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

class ProxyExecutorFactory {
    private static final Logger logger = LogManager.getLogger();
    private static final ProxyExecutorFactory instance = new ProxyExecutorFactory(); 

    public static ProxyExecutorFactory getInstance() {
        return instance;
    }
    
    private int nextExecutorIndex = 1;
    @Nullable
    private NioExecutor executor = null;
    private int executorRefs = 0;

    public synchronized NioExecutor getExecutor() {
        if (executor == null) {
            // The index only grows, so after ProxyExecutor-1 shuts down the next executor started
            // is ProxyExecutor-2.
            executor = NioExecutor.start("ProxyExecutor-" + nextExecutorIndex);
            nextExecutorIndex++;
        }
        executorRefs++;
        return executor;
    }
    
    public synchronized void release(NioExecutor executor) {
        if (executor != null) {
            if (executor == this.executor) {
                executorRefs--;
                if (executorRefs == 0) {
                    this.executor.shutdown();
                    this.executor = null;
                }
            } else if (this.executor != null) {
                // Releasing an executor other than the current one is only logged and leaves the
                // count unchanged.
                logger.warn("Attempt to release executor '" + executor + "' when the current executor is '" + this.executor + "'.");
            } else {
                logger.warn("Attempt to release executor '" + executor + "' when there is no current executor.");
            }
        }
    }
}
