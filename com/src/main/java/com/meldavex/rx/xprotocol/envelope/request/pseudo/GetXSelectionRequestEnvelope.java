/*
 * Represents the get-selection pseudo-request, which has no body and no sequence number. Every
 * path from the wire, the compressed stream or replay therefore yields a fresh empty request. The
 * factory routes readBody and decode to static methods that ignore their buffers, while writeBody
 * and encode emit nothing. The envelope reports a 4-byte size with zero body bytes.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawGetXSelectionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetXSelectionRequestEnvelope extends XRequestEnvelope<RawGetXSelectionRequest> {
	/**
	 * Unlike the sequenced pseudo-requests, hasSequenceNumber is false here. The client index,
	 * sequence number, detail and length given to readBody and decode are all dropped.
	 */
	public final static IRequestFactory<RawGetXSelectionRequest> factory = new IRequestFactory<RawGetXSelectionRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.PSEUDO_REQUEST;
		}

		@Override
		public Enum getMinorOpCode() {
			return PseudoRequestsOpCode.PSEUDOGetXSelectionRequest;
		}

		@Override
		public boolean hasSequenceNumber() {
			return false;
		}

		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public GetXSelectionRequestEnvelope create(RawGetXSelectionRequest request) {
			return new GetXSelectionRequestEnvelope(request);
		}

		@Override
		public GetXSelectionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return GetXSelectionRequestEnvelope.readBody(buffer);
		}

		@Override
		public GetXSelectionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GetXSelectionRequestEnvelope.decode(clientCache, buffer);
		}


		// Returning the same instance is enough because the request holds no client index or
		// sequence number to remap.
		@Override
		public RawGetXSelectionRequest translate(RawGetXSelectionRequest request, ITranslator translator) {
			// nothing to translate
			return request;
		}

	};

	public static GetXSelectionRequestEnvelope create() {
		RawGetXSelectionRequest request = new RawGetXSelectionRequest();
		return new GetXSelectionRequestEnvelope(request);
	}

	/**
	 * Consumes no bytes from buffer; the request has no fields to read.
	 */
	public static GetXSelectionRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException {

		RawGetXSelectionRequest request = new RawGetXSelectionRequest();

		return new GetXSelectionRequestEnvelope(request);
	}

	public static void writeBody(RawGetXSelectionRequest request, XByteBuffer buffer) {
	}

	/**
	 * Reads nothing from the compressed stream, matching encode, which writes nothing, so both
	 * ends stay aligned.
	 */
	public static GetXSelectionRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {

		RawGetXSelectionRequest request = new RawGetXSelectionRequest();

		return new GetXSelectionRequestEnvelope(request);
	}

	public static void encode(RawGetXSelectionRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
	}

	public GetXSelectionRequestEnvelope(RawGetXSelectionRequest request) {
		super(request);
	}

	/**
	 * Agrees with the factory, so code holding only the envelope also treats the request as
	 * unsequenced.
	 */
	@Override
	public boolean hasSequenceNumber() {
		return false;
	}

	@Override
	public int getSize() {
		return 4;
	}
	 
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves zero bytes, since the 4 bytes counted by getSize are not written here and the
		// body is empty.
		XByteBuffer buffer = output.need(0);
		
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

}
