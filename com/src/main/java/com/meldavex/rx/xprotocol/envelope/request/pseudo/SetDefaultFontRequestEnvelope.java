/*
 * Wraps a pseudo-request that carries two int values, fixed and cursor, always in that order. The
 * plain layout is two INT32 fields: an 8-byte body, or 12 bytes with the header. The compressed
 * layout writes and reads the same two values with encodeINT32 and decodeINT32. Unlike the
 * rollover and compression pseudo-requests, it holds no client index, so nothing is taken from the
 * cached client and translate passes the request through unchanged.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetDefaultFontRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SetDefaultFontRequestEnvelope extends XRequestEnvelope<RawSetDefaultFontRequest> {

	public static SetDefaultFontRequestEnvelope create(final int fixed, final int cursor) {
		final RawSetDefaultFontRequest request = new RawSetDefaultFontRequest(fixed, cursor);
		return new SetDefaultFontRequestEnvelope(request);
	}

	/**
	 * Reads fixed before cursor. Reversing this order relative to writeBody would swap the two
	 * values with no error raised.
	 */
	public static SetDefaultFontRequestEnvelope readBody(final XByteBuffer decode) throws ErrorException {
		final int fixed = decode.getINT32();
		final int cursor = decode.getINT32();
		final RawSetDefaultFontRequest request = new RawSetDefaultFontRequest(fixed, cursor);
		return new SetDefaultFontRequestEnvelope(request);
	}

	public static void writeBody(final RawSetDefaultFontRequest request, final XByteBuffer encode) {
		encode.putINT32(request.fixed);
		encode.putINT32(request.cursor);
	}

	/**
	 * Mirrors encode field by field. cachedClient is not consulted because the request has no
	 * per-client index.
	 */
	public static SetDefaultFontRequestEnvelope decode(final ForwarderClientState cachedClient, final XDecodeBuffer decode) {
		final int fixed = decode.decodeINT32();
		final int cursor = decode.decodeINT32();
		final RawSetDefaultFontRequest request = new RawSetDefaultFontRequest(fixed, cursor);
		return new SetDefaultFontRequestEnvelope(request);
	}
	
	public static void encode(final RawSetDefaultFontRequest request, final ForwarderClientState cachedClient, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encode) {
		encode.encodeINT32(request.fixed);
		encode.encodeINT32(request.cursor);		
	}

	public SetDefaultFontRequestEnvelope(final RawSetDefaultFontRequest request) {
		super(request);
	}

	@Override
	public boolean hasSequenceNumber() {
		return false;
	}

	@Override
	public int getSize() {
		// Header plus two 4-byte INT32 fields. The 8 must match the reservation in writeBody.
		return 4 + 8;
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> output) {
		// Prepare the buffer
		final XByteBuffer encode = output.need(8 /* RawSetDefaultFontRequest */);
		// Emits the 8 bytes reserved above, fixed first and then cursor.
		writeBody(this.request, encode);
	}

	@Override
	public void encode(final ForwarderClientState cachedClient, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encode) {
		encode(this.request, cachedClient, requestCache, encode);
	}

	/**
	 * No sequence number and not synchronous. readBody ignores every argument except the buffer.
	 */
	public final static IRequestFactory<RawSetDefaultFontRequest> factory = new IRequestFactory<RawSetDefaultFontRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.PSEUDO_REQUEST;
		}

		@Override
		public Enum getMinorOpCode() {
			return PseudoRequestsOpCode.PSEUDOSetDefaultFont;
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
		public SetDefaultFontRequestEnvelope create(final RawSetDefaultFontRequest request) {
			return new SetDefaultFontRequestEnvelope(request);
		}

		@Override
		public SetDefaultFontRequestEnvelope readBody(final int clientRequestSequenceNumber, final long serverSequenceNumber, final byte data, final int length, final XByteBuffer encode) throws ErrorException {
			return SetDefaultFontRequestEnvelope.readBody(encode);
		}

		@Override
		public SetDefaultFontRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState cachedClient, final XDecodeBuffer decode) {
			return SetDefaultFontRequestEnvelope.decode(cachedClient, decode);
		}

		@Override
		public RawSetDefaultFontRequest translate(final RawSetDefaultFontRequest request, final ITranslator translator) {
			// Returned as is, because neither value is tied to a client index in this code.
			return request;
		}

	};
}
