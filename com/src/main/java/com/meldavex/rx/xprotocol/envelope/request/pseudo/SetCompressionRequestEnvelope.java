/*
 * Wraps a pseudo-request that switches compression, holding an enable flag plus a client index
 * that is not part of its body. The plain layout is one CARD8 flag followed by three pad bytes: a
 * 4-byte body, or 8 bytes with the header. The compressed layout encodes the flag as an XBoolean
 * enum with no padding. As with the rollover pseudo-request, the index comes from the factory's
 * sequence-number argument, the cached client or the translator, depending on the path.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetCompressionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SetCompressionRequestEnvelope extends XRequestEnvelope<RawSetCompressionRequest> {

	public static SetCompressionRequestEnvelope create(final int currentIndex, final int enable) {
		final RawSetCompressionRequest request = new RawSetCompressionRequest(currentIndex, enable);
		return new SetCompressionRequestEnvelope(request);
	}

	/**
	 * The three pad bytes after the flag must be skipped so that the buffer ends exactly at the
	 * end of the 4-byte body.
	 */
	public static SetCompressionRequestEnvelope readBody(final int currentIndex, final XByteBuffer decode) throws ErrorException {
		final int enable = decode.getCARD8asInt();
        decode.skipPAD8(3);
		final RawSetCompressionRequest request = new RawSetCompressionRequest(currentIndex, enable);
		return new SetCompressionRequestEnvelope(request);
	}

	/**
	 * Writes exactly the 4 bytes that instance writeBody reserves. Adding a field means updating
	 * that reservation and getSize together.
	 */
	public static void writeBody(final RawSetCompressionRequest request, final XByteBuffer encode) {
		encode.putCARD8asInt(request.enable);
        encode.putPAD8(3);
	}

	public static SetCompressionRequestEnvelope decode(final ForwarderClientState cachedClient, final XDecodeBuffer decode) {
		// The flag is decoded against XBoolean, the same enum type that encode uses, so both sides
		// stay in step. The index comes from the cached client, not the stream.
		final int enable = decode.decodeENUMasInt(com.meldavex.rx.xserver.dix.structures.XBoolean.class);
		final RawSetCompressionRequest request = new RawSetCompressionRequest(cachedClient.index, enable);
		return new SetCompressionRequestEnvelope(request);
	}
	
	public static void encode(final RawSetCompressionRequest request, final ForwarderClientState cachedClient, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encode) {
		encode.encodeENUMasInt(request.enable, com.meldavex.rx.xserver.dix.structures.XBoolean.class);
	}

	public SetCompressionRequestEnvelope(final RawSetCompressionRequest request) {
		super(request);
	}

	@Override
	public boolean hasSequenceNumber() {
		return false;
	}

	@Override
	public int getSize() {
		// 4-byte header plus the 4-byte body of flag and padding.
		return 4 + 4;
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> output) {
		// Prepare the buffer
		final XByteBuffer encode = output.need(4 /* RawSetCompressionRequest */);
		writeBody(this.request, encode);
	}

	@Override
	public void encode(final ForwarderClientState cachedClient, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encode) {
		encode(this.request, cachedClient, requestCache, encode);
	}

	public final static IRequestFactory<RawSetCompressionRequest> factory = new IRequestFactory<RawSetCompressionRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.PSEUDO_REQUEST;
		}

		@Override
		public Enum getMinorOpCode() {
			return PseudoRequestsOpCode.SetCompression;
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
		public SetCompressionRequestEnvelope create(final RawSetCompressionRequest request) {
			return new SetCompressionRequestEnvelope(request);
		}

		@Override
		public SetCompressionRequestEnvelope readBody(final int clientRequestSequenceNumber, final long serverSequenceNumber, final byte data, final int length, final XByteBuffer encode) throws ErrorException {
			// The client request sequence number is passed on as the current index.
			return SetCompressionRequestEnvelope.readBody(clientRequestSequenceNumber, encode);
		}

		@Override
		public SetCompressionRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState cachedClient, final XDecodeBuffer decode) {
			return SetCompressionRequestEnvelope.decode(cachedClient, decode);
		}
		
		@Override
		public RawSetCompressionRequest translate(final RawSetCompressionRequest request, final ITranslator translator) {
			// Keeps the recorded flag but replaces the index with the translator's client index.
			return new RawSetCompressionRequest(translator.getClientIndex(), request.enable);
		}

	};
}
