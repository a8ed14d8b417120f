/*
 * Represents a pseudo-request with an empty body: its only value, a client index, never travels on
 * the wire and is supplied by whichever side builds it. readBody takes the index from the
 * sequence-number argument that the factory passes, decode takes it from the cached client state,
 * and translate takes it from the translator during replay. The size is the 4-byte header alone,
 * so both write paths emit nothing and both read paths consume nothing.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSequenceNumRolloverRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SequenceNumRolloverRequestEnvelope extends XRequestEnvelope<RawSequenceNumRolloverRequest> {

	public static SequenceNumRolloverRequestEnvelope create(final int currentIndex) {
		final RawSequenceNumRolloverRequest request = new RawSequenceNumRolloverRequest(currentIndex);
		return new SequenceNumRolloverRequestEnvelope(request);
	}

	/**
	 * The factory fills currentIndex with the client request sequence number; no bytes are read
	 * from decode.
	 */
	public static SequenceNumRolloverRequestEnvelope readBody(final int currentIndex, final XByteBuffer decode) throws ErrorException {
		final RawSequenceNumRolloverRequest request = new RawSequenceNumRolloverRequest(currentIndex);
		return new SequenceNumRolloverRequestEnvelope(request);
	}

	public static void writeBody(final RawSequenceNumRolloverRequest request, final XByteBuffer encode) {
		// NOP
	}

	/**
	 * Consumes nothing from the compressed stream, matching encode, which writes nothing. The
	 * index is the cached client's.
	 */
	public static SequenceNumRolloverRequestEnvelope decode(final ForwarderClientState cachedClient, final XDecodeBuffer decode) {
		final RawSequenceNumRolloverRequest request = new RawSequenceNumRolloverRequest(cachedClient.index);
		return new SequenceNumRolloverRequestEnvelope(request);
	}
	
	public static void encode(final RawSequenceNumRolloverRequest request, final ForwarderClientState cachedClient, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encode) {
		// NOP
	}

	public SequenceNumRolloverRequestEnvelope(final RawSequenceNumRolloverRequest request) {
		super(request);
	}

	@Override
	public boolean hasSequenceNumber() {
		return false;
	}

	@Override
	public int getSize() {
		// Header only: there is no body, which is why writeBody reserves zero bytes.
		return 4;
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> output) {
		// Prepare the buffer
		final XByteBuffer encode = output.need(0);
		// The static writeBody does nothing, so nothing follows the zero-byte reservation.
		writeBody(this.request, encode);
	}

	@Override
	public void encode(final ForwarderClientState cachedClient, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encode) {
		encode(this.request, cachedClient, requestCache, encode);
	}

	/**
	 * Each factory path wraps a fresh request in a new envelope. The envelope has no sequence
	 * number and is not synchronous.
	 */
	public final static IRequestFactory<RawSequenceNumRolloverRequest> factory = new IRequestFactory<RawSequenceNumRolloverRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.PSEUDO_REQUEST;
		}

		@Override
		public Enum getMinorOpCode() {
			return PseudoRequestsOpCode.PSEUDOSequenceNumRollover;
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
		public SequenceNumRolloverRequestEnvelope create(final RawSequenceNumRolloverRequest request) {
			return new SequenceNumRolloverRequestEnvelope(request);
		}

		@Override
		public SequenceNumRolloverRequestEnvelope readBody(final int clientRequestSequenceNumber, final long serverSequenceNumber, final byte data, final int length, final XByteBuffer encode) throws ErrorException {
			return SequenceNumRolloverRequestEnvelope.readBody(clientRequestSequenceNumber, encode);
		}

		@Override
		public SequenceNumRolloverRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState cachedClient, final XDecodeBuffer decode) {
			return SequenceNumRolloverRequestEnvelope.decode(cachedClient, decode);
		}
		
		@Override
		public RawSequenceNumRolloverRequest translate(final RawSequenceNumRolloverRequest request, final ITranslator translator) {
			// Replay rebuilds the request with the translator's client index instead of reusing
			// the recorded one.
			return new RawSequenceNumRolloverRequest(translator.getClientIndex());
		}

	};
}
