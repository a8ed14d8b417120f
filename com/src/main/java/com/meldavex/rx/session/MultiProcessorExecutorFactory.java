/*
 * Chooses the executor that runs each X server endpoint's work. A local endpoint gets its own
 * executor, which is shut down with the endpoint. An endpoint whose owner is the session owner
 * shares the session executor. Every other endpoint shares one remote-server executor, created on
 * first use and shut down when the last endpoint using it shuts down; listeners attached to the
 * endpoints tie each executor's lifetime to theirs.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.session.factory.NioExecutorFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

final class MultiProcessorExecutorFactory implements ExecutorFactory {

    private static final Logger logger = LogManager.getLogger();

    // thread name suffix
    private final String sessionThreadSuffix;

    private final NioExecutor sessionExecutor;

    // count of references to remoteServerExecutor
    private int remoteServerExecutorRefs = 0;
    // shared executor for remote servers - created/released on demand
    private NioExecutor remoteServerExecutor;

    MultiProcessorExecutorFactory(NioExecutor sessionExecutor, String sessionThreadSuffix) {
        this.sessionExecutor = sessionExecutor;
        this.sessionThreadSuffix = sessionThreadSuffix;
    }

    @Nullable
    public NioExecutor getExecutor(XServerEndPoint endPoint) {
        NioExecutor executor = null;
        // Thread names combine the session suffix with the endpoint index.
        String endPointThreadSuffix = com.meldavex.rx.service.node.xserver.ServerManager.getServerThreadSuffix(
                sessionThreadSuffix, endPoint.getIndex());
        if (endPoint.isLocal()) {
            executor = NioExecutorFactory.createXServerTaskExecutor(endPointThreadSuffix);
            endPoint.addListener(new ShutdownExecutorListener(executor));
        } else if (endPoint.isOwnerSessionOwner()) {
            executor = sessionExecutor;
        } else {
            executor = createExecutor(endPoint, endPointThreadSuffix);
        }
        return executor;
    }

    /**
     * Synchronized with releaseExecutor so the count and the executor change together. Example:
     * two remote endpoints take the count from 0 to 1 (executor created and named with the first
     * endpoint's suffix) and from 1 to 2 (shared). Their shutdowns take it from 2 to 1 and from 1
     * to 0, and only the last one shuts the executor down.
     */
    private synchronized NioExecutor createExecutor(XServerEndPoint endPoint, String endPointThreadSuffix) {
        if (remoteServerExecutorRefs == 0) {
            remoteServerExecutor = NioExecutorFactory.createNioExecutor(endPointThreadSuffix);
            logger.debug("Starting remote server executor: {}", remoteServerExecutor);
        }
        remoteServerExecutorRefs++;
        endPoint.addListener(new ReleaseExecutorListener());
        return remoteServerExecutor;
    }

    private synchronized void releaseExecutor() {
        remoteServerExecutorRefs--;
        if (remoteServerExecutorRefs == 0) {
            logger.debug("Shutting down remote server executor: {}", remoteServerExecutor);
            remoteServerExecutor.shutdown();
            remoteServerExecutor = null;
        }
    }

    private static class ShutdownExecutorListener extends AbstractXServerEndPointListener {

        private final NioExecutor executor;

        private ShutdownExecutorListener(NioExecutor executor) {
            this.executor = executor;
        }

        @Override
        public void shutdown() {
            executor.shutdown();
        }

    }

    private class ReleaseExecutorListener extends AbstractXServerEndPointListener {

        @Override
        public void shutdown() {
            releaseExecutor();
        }

    }

}
