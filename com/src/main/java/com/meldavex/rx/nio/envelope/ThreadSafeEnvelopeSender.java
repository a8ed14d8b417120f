/*
 * Lets any thread hand envelopes to a sink dispatched on an executor. send holds the object's
 * monitor while it appends the envelope and takes a reference, and it schedules the flusher only
 * when the list was empty. The flusher drains the list one envelope at a time. It holds the
 * monitor only for each removal, so senders are not blocked while a sink runs. After shutdown, the
 * flusher releases queued envelopes without dispatching them.
 */
package com.meldavex.rx.nio.envelope;

import com.meldavex.rx.nio.executor.NioExecutor;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class ThreadSafeEnvelopeSender<Type extends Envelope> implements EnvelopeSender<Type> {
    private final NioExecutor executor;

    private final EnvelopeHandler<Type> sink;

    private final Logger logger;

    private final LinkedList<Type> messages = new LinkedList<Type>();

    private final Runnable flusher = new Flusher();

    /**
     * Once true, the flusher drops envelopes instead of dispatching them; send still accepts them.
     */
    private boolean shutdown = false;

    public ThreadSafeEnvelopeSender(NioExecutor executor, EnvelopeHandler<Type> sink) {
        this(executor, sink, null);
    }

    public ThreadSafeEnvelopeSender(NioExecutor executor, EnvelopeHandler<Type> sink, @Nullable Logger logger) {
        this.executor = executor;
        this.sink = sink;
        this.logger = (logger != null) ? logger : LogManager.getLogger(EnvelopeSender.class);
    }

    @Override
    public synchronized void send(Type message) {
        // The flusher stops only after it finds the list empty under this same monitor, so
        // scheduling on the empty-to-non-empty step reaches every queued envelope.
        if (messages.isEmpty()) {
            logger.debug("EnvelopeSender scheduling dispatch with executor");
            executor.execute(flusher);
        }

        logger.debug("EnvelopeSender queuing: {}", message);
        messages.add(message);
        message.addRef();
    }

    @Override
    public synchronized boolean isIdle() {
        return messages.isEmpty();
    }

    public void shutdown()
    {
        if (!shutdown)
        {
            shutdown = true;
        }
    }

    private class Flusher implements Runnable {
        @Override
        public void run() {
            logger.debug("EnvelopeSender dispatching...");
            boolean dispatching = true;
            while (dispatching) {
                Type message = null;
                // The monitor is held only for the removal, so the sink runs without it.
                synchronized (ThreadSafeEnvelopeSender.this) {
                    message = messages.pollFirst();
                }

                if (message != null) {
                    try {
                        if (!shutdown) {
                            logger.debug("EnvelopeSender dispatching: {}", message);
                            executor.dispatch(sink, message);
                        }
                        else
                        {
                            logger.debug("EnvelopeSender dropping queued message due to shutdown: {}", message);
                        }
                    } finally {
                        // Releases the reference taken in send, whether the dispatch succeeded,
                        // threw or was skipped.
                        message.release();
                    }
                } else {
                    dispatching = false;
                }
            }

            logger.debug("EnvelopeSender dispatching complete");
        }

        @Override
        public String toString() {
            return "EnvelopeSender.Flusher";
        }
    }
}
