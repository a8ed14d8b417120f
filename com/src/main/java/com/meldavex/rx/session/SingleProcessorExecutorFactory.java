package com.meldavex.rx.session;

import com.meldavex.rx.nio.executor.NioExecutor;

/**
 * Simple executor factory which always returns the same executor, regardless of the parameters.
 */
final class SingleProcessorExecutorFactory implements ExecutorFactory {

    private final NioExecutor executor;

    SingleProcessorExecutorFactory(final NioExecutor executor) {
        this.executor = executor;
    }

    @Override
    public NioExecutor getExecutor(final XServerEndPoint endPoint) {
        return executor;
    }

}
