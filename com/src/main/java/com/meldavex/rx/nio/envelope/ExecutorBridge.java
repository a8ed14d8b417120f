/*
 * Pairs two one-way queues. Requests travel from the left executor to a sink on the right, and
 * responses travel from the right executor back to a sink on the left. Callers feed requests
 * through getRequestHandler and responses through getResponseHandler. Each direction has its own
 * sink, set by setRequestSink or setResponseSink.
 */
package com.meldavex.rx.nio.envelope;

import com.meldavex.rx.nio.executor.NioExecutor;

import org.jetbrains.annotations.NotNull;

public class ExecutorBridge<RequestType extends Envelope, ResponseType extends Envelope> {
    @NotNull
    protected final ExecutorBridgeQueue<RequestType> requestQueue;

    protected final ExecutorBridgeQueue<ResponseType> responseQueue;

    public ExecutorBridge(NioExecutor left, NioExecutor right) {
        requestQueue = new ExecutorBridgeQueue<RequestType>("Request", left, right);
        responseQueue = new ExecutorBridgeQueue<ResponseType>("Response", right, left);
    }

    public EnvelopeHandler<RequestType> getRequestHandler() {
        return requestQueue.getHandler();
    }

    public void setRequestSink(EnvelopeHandler<RequestType> requestSink) {
        requestQueue.setSink(requestSink);
    }

    public EnvelopeHandler<ResponseType> getResponseHandler() {
        return responseQueue.getHandler();
    }

    public void setResponseSink(EnvelopeHandler<ResponseType> responseSink) {
        responseQueue.setSink(responseSink);
    }
}
