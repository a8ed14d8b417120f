/*
 * Marks the point where a client's sequence numbers wrap. It passes MAX_SEQUENCE_NUMBER as the
 * last superclass argument, where the other pseudo requests in this package pass 0L, and it traces
 * no data of its own.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Raw request that indicates that sequence numbers need to wrap around.
 */
public class RawSequenceNumRolloverRequest extends RawExtensionRequest<PseudoRequestsOpCode> {
	/**
	 * Equals 65535, the largest value that a 16-bit counter can hold.
	 */
	public static final int MAX_SEQUENCE_NUMBER = 0xffff;
    public RawSequenceNumRolloverRequest(final int clientIndex){
        super(clientIndex, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOSequenceNumRollover, MAX_SEQUENCE_NUMBER);
    }

	@Override
	protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
		// No data to trace
	}
}
