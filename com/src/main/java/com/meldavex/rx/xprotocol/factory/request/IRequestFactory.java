package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Creates a request given parsed input
 */
public interface IRequestFactory<RequestType extends RawRequest> {

    /**
     * Create a request envelope based on the passed in RawRequest
     * @param rawRequest request to wrap
     * @return a new Request Envelope
     */
	XRequestEnvelope<RequestType> create(RequestType rawRequest);

	XRequestEnvelope<RequestType> readBody(int clientIndex, long seqNum, byte numericOpcode, int length, XByteBuffer buffer) throws ErrorException;

	/**
	 * Fault-tolerant reading is opt-in. This default throws IllegalArgumentException, so only
	 * factories that override it, such as GLX render factories, support the call.
	 */
	default XRequestEnvelope<RequestType> readBody(int clientIndex, long seqNum, byte numericOpcode, int length, XByteBuffer buffer, boolean faultTolerant) throws ErrorException{
		throw new IllegalArgumentException("Unsupported call");
	}

	XRequestEnvelope<RequestType> decode(long requestNumber, SequenceNumberQueueEntry originClient, ForwarderClientState originClientState, XDecodeBuffer decodeBuffer);

	/**
	 * Translate the request using the given translation context
	 * @return translated version of rawRequest
	 */
	RequestType translate(RequestType rawRequest, ITranslator translationContext);

	/**
	 * The major opcode is returned as an OpCode, the minor one as a raw Enum, so any enum type can
	 * be returned.
	 */
	OpCode getMajorOpCode();
    Enum getMinorOpCode();

	boolean hasSequenceNumber();

	/**
	 * returns true if the request is synchronous
	 */
	boolean isSynchronous();
}
