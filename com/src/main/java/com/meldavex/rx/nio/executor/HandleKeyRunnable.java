/*
 * Runs on the executor thread to dispatch one selected key's ready operations to the handlers
 * attached to the key as ChannelHandlers. It tries read, write, accept and connect in that order.
 * Each callback is bracketed by bumpDispatchLevel and dropDispatchLevel on the owning NioExecutor.
 * Exceptions are logged rather than propagated, so a failing handler does not end the executor
 * loop.
 */
package com.meldavex.rx.nio.executor;

import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;

import org.apache.logging.log4j.Logger;

public class HandleKeyRunnable implements Runnable {
    private final NioExecutor executor;
    private final Logger logger;
    private final SelectionKey key;
    private final boolean forceRead;

    public HandleKeyRunnable(NioExecutor executor, Logger logger, SelectionKey key, boolean forceRead) {
        this.executor = executor;
        this.logger = logger;
        this.key = key;
        this.forceRead = forceRead;
    }

    SelectionKey getKey() {
        return key;
    }

    /**
     * A key cancelled since this task was queued makes the key accessors throw
     * CancelledKeyException. That stops the remaining dispatches and is only traced.
     */
    public void run() {
        try {
            ChannelHandlers handlers = (ChannelHandlers)key.attachment();

            // Besides the ready bit, interestOps is read again at this moment. A handler that ran
            // earlier in this run, or a change applied since select, can remove the interest and
            // suppress the dispatch. forceRead bypasses only the readiness check; OP_READ interest
            // is still required.
            if ((forceRead || key.isReadable()) && ((key.interestOps() & SelectionKey.OP_READ) != 0)) {
                if (logger.isTraceEnabled()) {
                    logger.trace(executor.getLogPrefix() + "handling readable channel " + key.channel());
                }

                try {
                    // The drop sits in finally so the pair stays balanced even when the handler
                    // throws.
                    executor.bumpDispatchLevel();
                    handlers.getReader().onReadable();
                } finally {
                    executor.dropDispatchLevel();
                }
            }

            // Readiness here comes from the last select. The interest check lets an onReadable
            // that cleared OP_WRITE prevent this writer call.
            if (key.isWritable() && ((key.interestOps() & SelectionKey.OP_WRITE) != 0)) {
                if (logger.isTraceEnabled()) {
                    logger.trace(executor.getLogPrefix() + "handling writable channel " + key.channel());
                }

                try {
                    executor.bumpDispatchLevel();
                    handlers.getWriter().onWritable();
                } finally {
                    executor.dropDispatchLevel();
                }
            }

            if (key.isAcceptable() && ((key.interestOps() & SelectionKey.OP_ACCEPT) != 0)) {
                if (logger.isTraceEnabled()) {
                    logger.trace(executor.getLogPrefix() + "handling acceptable channel " + key.channel());
                }

                try {
                    executor.bumpDispatchLevel();
                    handlers.getAcceptor().onAcceptable();
                } finally {
                    executor.dropDispatchLevel();
                }
            }

            if (key.isConnectable() && ((key.interestOps() & SelectionKey.OP_CONNECT) != 0)) {
                if (logger.isTraceEnabled()) {
                    logger.trace(executor.getLogPrefix() + "handling connectable channel " + key.channel());
                }

                try {
                    executor.bumpDispatchLevel();
                    handlers.getConnector().onConnect();
                } finally {
                    executor.dropDispatchLevel();
                }
            }
        } catch (CancelledKeyException e) {
            //    The key in question may have been cancelled by another thread since this task was queued so it is not reported
            //    as an error.
            if (logger.isTraceEnabled()) {
                logger.trace(executor.getLogPrefix() + "key was cancelled during processing: " + key);
            }
        } catch (Throwable e) {
            // Any other failure, including one from a handler, skips the dispatches that follow in
            // this run.
            logger.error(executor.getLogPrefix() + "channel handling resulted in uncaught exception:", e);
        }
    }
}
