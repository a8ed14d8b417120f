/*
 * Bridges request and response envelopes between two NioExecutors through the inherited
 * ExecutorBridge, and wraps each non-null sink so that a shutdown envelope detaches it. The
 * wrapper passes each envelope to the real sink first. Then, if that envelope reports isShutdown,
 * it clears the sink of the matching inherited queue, so the shutdown envelope itself is still
 * delivered.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.ExecutorBridge;
import com.meldavex.rx.nio.envelope.ExecutorBridgeQueue;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XEnvelope;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

import org.jetbrains.annotations.Nullable;

public class XExecutorBridge extends ExecutorBridge<XRequestEnvelope, XResponseEnvelope>
{
    public XExecutorBridge(NioExecutor left, NioExecutor right)
    {
        super(left, right);
    }

    @Override
    public void setRequestSink(EnvelopeHandler<XRequestEnvelope> requestSink)
    {
        // A null sink is passed through unwrapped, so clearing a sink still works.
        if (requestSink != null) {
            requestSink = new ShutdownHandler<>(requestSink, requestQueue);
        }
        super.setRequestSink(requestSink);
    }

    @Override
    public void setResponseSink(@Nullable EnvelopeHandler<XResponseEnvelope> responseSink)
    {
        if (responseSink != null) {
            responseSink = new ShutdownHandler<>(responseSink, responseQueue);
        }
        super.setResponseSink(responseSink);
    }

    private static class ShutdownHandler<EnvelopeType extends XEnvelope> extends AbstractEnvelopeHandler<EnvelopeType>
    {
        private final EnvelopeHandler<EnvelopeType> sink;
        private final ExecutorBridgeQueue<EnvelopeType> queue;

        private ShutdownHandler(EnvelopeHandler<EnvelopeType> sink, ExecutorBridgeQueue<EnvelopeType> queue)
        {
            this.sink = sink;
            this.queue = queue;
        }

        @Override public EnvelopeHandler<EnvelopeType> handle(EnvelopeType envelope)
        {
            // The sink sees the envelope before the queue is detached; doing these steps the other
            // way round would keep the shutdown envelope from reaching the sink.
            EnvelopeHandler<EnvelopeType> next = sink.handle(envelope);
            if (envelope.isShutdown()) {
                queue.setSink(null);
            }
            return next;
        }

        @Override public String toString()
        {
            // Reports the wrapped sink's text, so logs show the real handler rather than the
            // wrapper.
            return sink.toString();
        }
    }
}
