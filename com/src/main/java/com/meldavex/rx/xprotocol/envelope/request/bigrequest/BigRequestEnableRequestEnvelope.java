/*
 * Wraps the BIG-REQUESTS enable request, which has no body fields, for the three paths the program
 * moves requests through: raw X wire bytes (readBody/writeBody), the compressed bit stream
 * (decode/encode with the forwarder's per-client state), and replay translation. Each path only
 * rebuilds the request from a client index and a sequence number. The static factory exposes these
 * paths under the BIG_REQUESTS major opcode and the BigRequestEnable minor opcode, and marks the
 * request as sequence-numbered and synchronous.
 */
package com.meldavex.rx.xprotocol.envelope.request.bigrequest;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.bigrequest.RawBigRequestEnableRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.bigrequests.protocol.BigRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Request Envelope
 */
public final class BigRequestEnableRequestEnvelope extends XRequestEnvelope<RawBigRequestEnableRequest> {


	public BigRequestEnableRequestEnvelope(RawBigRequestEnableRequest request ) {
		super(request);
	}

	public static BigRequestEnableRequestEnvelope create( final int clientIndex,
			final long sequenceNumber ) {
		RawBigRequestEnableRequest request = new RawBigRequestEnableRequest( clientIndex, sequenceNumber );
		return new BigRequestEnableRequestEnvelope(request);
	}
	/**
	 * Nothing is read from buffer: the request has no fields after the header, so the envelope is
	 * built from the client index and sequence number alone.
	 */
	public static BigRequestEnableRequestEnvelope readBody(final int clientIndex,
			final long sequenceNumber,
			final XByteBuffer buffer ) throws ErrorException {
		RawBigRequestEnableRequest request = new RawBigRequestEnableRequest( clientIndex, sequenceNumber );
		return new BigRequestEnableRequestEnvelope(request);
	}


	/**
	 * Writes nothing, matching the empty body that readBody expects.
	 */
	public static void writeBody(final RawBigRequestEnableRequest request,
			final XByteBuffer buffer ) {
	}


	/**
	 * Consumes no bits from the compressed stream, mirroring encode, which emits none; the client
	 * index comes from clientCache rather than from a parameter.
	 */
	public static BigRequestEnableRequestEnvelope decode(final long sequenceNumber,
			SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache,
			final XDecodeBuffer buffer) {
		RawBigRequestEnableRequest request = new RawBigRequestEnableRequest( clientCache.index, sequenceNumber );
		return new BigRequestEnableRequestEnvelope(request);
	}

	/**
	 * Emits no bits, so decode on the other side reads none; a field added here needs the same
	 * change in decode, or the bit stream falls out of step.
	 */
	public static void encode(final RawBigRequestEnableRequest request,
			final ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer) {
	}

	public static final IRequestFactory<RawBigRequestEnableRequest> factory = new IRequestFactory<RawBigRequestEnableRequest>(){

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.BIG_REQUESTS;
		}

		@Override
		public Enum getMinorOpCode() {
			return BigRequestsOpCode.BigRequestEnable;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			return true;
		}

		@Override
		public BigRequestEnableRequestEnvelope create(RawBigRequestEnableRequest request) {
			return new BigRequestEnableRequestEnvelope(request);
		}

		@Override
        public BigRequestEnableRequestEnvelope readBody(final int clientIndex,
            final long sequenceNumber, final byte detail, final int length,
            final XByteBuffer buffer) throws ErrorException {
			return BigRequestEnableRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }



		@Override
		public BigRequestEnableRequestEnvelope decode(final long sequenceNumber,
                                                      SequenceNumberQueueEntry requestCache,
                                                      final ForwarderClientState clientCache,
                                                      final XDecodeBuffer buffer) {
			return BigRequestEnableRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}



		// Rebuilds the request with the replay translator's client index and sequence number
		// instead of copying those of the given request.
		@Override
		public RawBigRequestEnableRequest translate(
				RawBigRequestEnableRequest request, ITranslator translator) {
			return new RawBigRequestEnableRequest(translator.getClientIndex(), translator.getSequenceNumber());
		}






	};





	@Override
	public boolean isSynchronous() {
		return true;
	}
	/**
	 * Total request size in bytes: the 4-byte X request header with an empty body, which is why
	 * writeBody below asks the output for 0 bytes.
	 */
	@Override
	public int getSize() {
		return 4;
	}
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		XByteBuffer buffer = output.need(0);
		writeBody(request,buffer);
	}
	@Override
	public void encode(ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}
}
