package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.session.nio.XResponseEndPoint;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

import org.jetbrains.annotations.Nullable;

/**
 * Common base for any pipe-lineable processor.
 */
public abstract class ForwarderPipelineObjectBase implements XRequestEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>, XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>> {

    /**
     * The associated XServer number for which the pipe line object applies.
     */
    protected final int serverIndex;

    /**
     * Whether requests have been shutdown yet.
     */
    protected boolean requestsShutdown;

    /**
     * The rest of the request pipe-line in a chain.
     */
    private EnvelopeHandler<XRequestEnvelope> requestSink;

    /**
     * Whether responses have been shutdown yet.
     */
    protected boolean responsesShutdown;

    /**
     * The rest of the response pipe-line in a chain.
     */
    private EnvelopeHandler<XResponseEnvelope> responseSink;

    /**
     * The executor responsible for executing wrapped sinks.
     */
    protected final NioExecutor executor;

    /**
     * Constructor.
     * @param executor the {@link NioExecutor}.
     * @param serverIndex Associated server index
     */
    public ForwarderPipelineObjectBase(NioExecutor executor, int serverIndex) {
        // Both sinks start null and stay null until the pipeline is chained. getResponseSink is
        // nullable for this reason.
        this.executor = executor;
        // Used only to identify this stage in the toString output of subclasses.
        this.serverIndex = serverIndex;
        this.requestSink = null;
        // Subclasses set these flags when a shutdown envelope passes through. Neither flag is ever
        // reset here.
        this.requestsShutdown = false;
        this.responseSink = null;
        this.responsesShutdown = false;
    }

    /**
     * @return The underlying executor to be used.
     */
    @Override
    public final NioExecutor getExecutor() {
        return executor;
    }

    /**
     * Protected getter for derived classes to use.
     *
     * @return The sink for requests to use.
     */
    protected final EnvelopeHandler<XRequestEnvelope> getRequestSink() {
        return requestSink;
    }

    /**
     * Sets the request pipeline when chaining up the pipeline.  Stored internally for access using
     * {@link #getRequestSink()}.
     *
     * @param sink The next part of the request pipe-line to chain-to.
     */
    @Override
    public final void setRequestSink(EnvelopeHandler<XRequestEnvelope> sink) {
        // Final, so subclasses always read the sink through getRequestSink and cannot intercept
        // chaining. One object is the end point for both the request and the response pipelines.
        this.requestSink = sink;
    }

    /**
     * Protected getter for derived classes to use.
     *
     * @return The sink for responses to use.
     */
    protected final @Nullable EnvelopeHandler<XResponseEnvelope> getResponseSink() {
        return responseSink;
    }

    /**
     * Sets the response pipeline when chaining up the pipeline.  Stored internally for access using
     * {@link #getResponseSink()}.
     *
     * @param sink The next part of the response pipe-line to chain-to.
     */
    @Override
    public final void setResponseSink(EnvelopeHandler<XResponseEnvelope> sink) {
        this.responseSink = sink;
    }
}
