/*
 * Request factory variant that redeclares the six-argument readBody as abstract. In
 * IRequestFactory that method is a default that throws IllegalArgumentException, so every
 * implementing class here must supply the fault-tolerant body reader.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

public interface IGLXRenderRequestFactory<RequestType extends RawRequest> extends IRequestFactory<RequestType> {
	@Override
	XRequestEnvelope<RequestType> readBody(int clientIndex, long seqNum, byte detail, int length, XByteBuffer buffer, boolean faultTolerant) throws ErrorException;
}
