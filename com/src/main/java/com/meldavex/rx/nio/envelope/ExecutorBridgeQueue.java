/*
 * Carries envelopes one way, from a source executor to a destination executor. The handler takes a
 * reference and schedules a task on the destination. When that task runs it reads the current
 * sink, dispatches through the destination executor and releases the reference either way. With no
 * sink set, it logs the envelope and drops it. setSink registers this queue as an envelope source
 * on the destination only while a sink is set.
 */
package com.meldavex.rx.nio.envelope;

import com.meldavex.rx.nio.executor.NioExecutor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExecutorBridgeQueue<Type extends Envelope> {
    private static final Logger logger = LogManager.getLogger();
    private final String name;
    private final NioExecutor sourceExecutor;
    private final NioExecutor destinationExecutor;

    @NotNull
    private final InternalEnvelopeHandler handler = new InternalEnvelopeHandler();

    private EnvelopeHandler<Type> sink;

    ExecutorBridgeQueue(String name, NioExecutor sourceExecutor, NioExecutor destinationExecutor) {
        this.name = name;
        this.sourceExecutor = sourceExecutor;
        this.destinationExecutor = destinationExecutor;
    }

    @NotNull
    public EnvelopeHandler<Type> getHandler() {
        return handler;
    }

    /**
     * Only a real change touches registration. The old sink is unregistered before the new one is
     * registered, and null leaves the queue unregistered.
     */
    public void setSink(@Nullable EnvelopeHandler<Type> sink) {
        if (sink != this.sink) {
            if (this.sink != null) {
                destinationExecutor.removeEnvelopeSource(this);
            }

            this.sink = sink;

            if (this.sink != null) {
                destinationExecutor.addEnvelopeSource(this);
            }
        }
    }

    private class InternalEnvelopeHandler extends AbstractEnvelopeHandler<Type> {
        @Override
        public final EnvelopeHandler<Type> handle(final Type envelope) {
            // Keeps the envelope alive until the scheduled task's finally releases it.
            envelope.addRef();

            destinationExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Read when the task runs, not when it was queued, so a sink set or
                        // cleared in between decides delivery.
                        if (sink != null) {
                            destinationExecutor.dispatch(sink, envelope);
                        } else {
                            logger.warn("NioExecutorBridge[" + sourceExecutor.getName() + "->"
                                    + destinationExecutor.getName() + "] dropping envelope: " + envelope);
                        }
                    } finally {
                        envelope.release();
                    }
                }
            });

            return null;
        }

        @Override
        public String toString() {
            return "NioExecutorBridge[" + sourceExecutor.getName() + "->" + destinationExecutor.getName() + "]." + name + "Handler";
        }
    }
}
