/*
 * Contract for the side of a session that produces responses: it exposes its executor and response
 * handler, and accepts the sink to which it forwards requests.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

public interface XResponseEndPoint<RequestHandler extends EnvelopeHandler<XRequestEnvelope>, ResponseHandler extends EnvelopeHandler<XResponseEnvelope>>
{
    NioExecutor getExecutor();

    void setRequestSink(RequestHandler requestSink);

    ResponseHandler getResponseHandler();
}
