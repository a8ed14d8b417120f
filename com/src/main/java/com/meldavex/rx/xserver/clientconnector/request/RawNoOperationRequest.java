/*
 * Carries a no-operation request whose only payload is a run of padding words.
 * createSessionRequest wraps it in a NoOperationRequest for a SessionClient, and tracing prints
 * nothing.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.dix.request.NoOperationRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawNoOperationRequest extends RawRequest {
	/**
	 * Header size in bytes; shifted right by 2 it is 1 word, so the padding count is the request
	 * length minus 1. A length of 3 gives 2 pad words, and Math.max turns a length of 0 into 0
	 * rather than -1.
	 */
	public static final int sz_xNoOperationReq = 4;
	public @OBJECT_ARRAY(value = "Math.max(0, that.length - (RawNoOperationRequest.sz_xNoOperationReq >> 2))", rawType = WireTypeEnum.CARD32) final int[] padWords;

	public RawNoOperationRequest(final int clientIndex, final long sequenceNumber, final int[] padWords) {
		super(clientIndex, sequenceNumber, OpCode.NO_OPERATION);
		this.padWords = padWords;
	}

	@Override
	public NoOperationRequest createSessionRequest(final SessionClient client) {
		return new NoOperationRequest(client, this);
	}

	@Override
	public void traceRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
	}
}
