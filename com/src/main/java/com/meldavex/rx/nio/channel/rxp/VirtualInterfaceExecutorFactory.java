/*
 * Hands out one shared NioExecutor at a time and counts its users. The first get starts a new
 * executor with a freshly numbered name, and later gets return that same executor. release shuts
 * the executor down when the count falls back to zero. Both methods synchronize on the singleton,
 * so counting cannot interleave with a start or a shutdown.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.executor.NioExecutor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a shared, reference-counted NioExecutor for virtual interfaces
 */
final class VirtualInterfaceExecutorFactory
{
    private static final Logger logger = LogManager.getLogger();
    private static final VirtualInterfaceExecutorFactory instance = new VirtualInterfaceExecutorFactory();

    static VirtualInterfaceExecutorFactory getInstance()
    {
        return instance;
    }

    private int nextExecutorId = 1;

    private int references = 0;

    @Nullable
    private NioExecutor currentExecutor = null;

    public synchronized NioExecutor get()
    {
        if (references == 0) {
            // Ids only grow, so an executor started after a full shutdown gets a new name, for
            // example VirtualInterface-2.
            int id = nextExecutorId++;
            this.currentExecutor = NioExecutor.start("VirtualInterface-" + id);
        }

        references++;

        logger.trace("Reference count for executor '{}' increased to {}", currentExecutor, references);
        return currentExecutor;
    }

    public synchronized void release(NioExecutor executor)
    {
        // Releasing an executor that is no longer current is only logged, so it cannot lower the
        // count of the executor that replaced it.
        if (currentExecutor == executor) {
            references--;

            logger.trace("Reference count for executor '{}' decreased to {}", currentExecutor, references);
            if (references == 0) {
                assert currentExecutor != null;
                currentExecutor.shutdown();
                currentExecutor = null;
            }
        } else {
            logger.warn("Attempt to release non-current executor: " + executor);
        }
    }
}
