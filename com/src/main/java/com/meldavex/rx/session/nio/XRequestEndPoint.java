/*
 * Contract for the side of a session that accepts requests: it exposes the executor it runs on,
 * which may be null, a non-null request handler, and a setter for the sink that receives
 * responses.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XRequestEndPoint<RequestHandler extends EnvelopeHandler<XRequestEnvelope>, ResponseHandler extends EnvelopeHandler<XResponseEnvelope>>
{
    @Nullable NioExecutor getExecutor();

    @NotNull RequestHandler getRequestHandler();

    void setResponseSink(ResponseHandler responseSink);
}
