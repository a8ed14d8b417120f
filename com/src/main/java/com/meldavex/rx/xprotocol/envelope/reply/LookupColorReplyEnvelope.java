/*
 * Carries the reply to a LookupColor request: six 16-bit fields (exact and visual red, green and
 * blue) and 12 pad bytes in a fixed 32-byte reply. readBody and writeBody handle the plain body.
 * encode and decode handle the compressed form, where each field has its own named short cache.
 * The factory dispatches incoming data to the static methods, and the instance methods forward the
 * envelope's reply to them.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.RawLookupColorReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class LookupColorReplyEnvelope extends XReplyEnvelope<RawLookupColorReply> {

	public static final IReplyFactory<RawLookupColorReply> factory = new IReplyFactory<RawLookupColorReply>() {
		public OpCode getMajorOpCode() { return OpCode.LOOKUP_COLOR; }
		public Enum   getMinorOpCode() { return null; }
		public LookupColorReplyEnvelope create(final int serverIndex,
				final RawLookupColorReply response) {
			return new LookupColorReplyEnvelope(response,serverIndex);
		}
		// Neither mDeltaSize nor replyBodyLength is passed on, since this body has a fixed layout.
		public LookupColorReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte mDeltaSize,
				final long sequenceNumber, final int replyBodyLength, final XByteBuffer payload) {
			return LookupColorReplyEnvelope.readBody(serverIndex,clientIndex,
					sequenceNumber, payload);
		}
		public LookupColorReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
				final ForwarderClientState cache, final XDecodeBuffer reader) {
			return LookupColorReplyEnvelope.decode(serverIndex,requestCache,cache,reader);
		}
	};

	public static LookupColorReplyEnvelope create( final int serverIndex, int destinationIndex,
			final long XSequenceNumber, int exactRed, int exactGreen, int exactBlue,
			int visualRed, int visualGreen, int visualBlue) {
		RawLookupColorReply response = new RawLookupColorReply(
				destinationIndex,XSequenceNumber,
				exactRed,exactGreen,exactBlue,
				visualRed,visualGreen,visualBlue);
		return new LookupColorReplyEnvelope(response,serverIndex);
	}
	
	/**
	 * Reads exact red, green and blue, then visual red, green and blue. It then skips the 12
	 * trailing pad bytes so the read position lands at the end of the 24-byte body.
	 */
	public static LookupColorReplyEnvelope readBody(final int serverIndex, int destinationIndex, final long XSequenceNumber,
			final XByteBuffer payload) {
		int exactRed    = payload.getCARD16();
		int exactGreen  = payload.getCARD16();
		int exactBlue   = payload.getCARD16();
		int visualRed   = payload.getCARD16();
		int visualGreen = payload.getCARD16();
		int visualBlue  = payload.getCARD16();

		payload.skipPAD8(12);

		RawLookupColorReply response = new RawLookupColorReply(
				destinationIndex,XSequenceNumber,
				exactRed,exactGreen,exactBlue,
				visualRed,visualGreen,visualBlue);
		return new LookupColorReplyEnvelope(response,serverIndex);
	}

	/**
	 * Writes the same 24 bytes readBody expects: 6 × 2 bytes of fields, then 12 bytes of padding.
	 */
	public static void writeBody(final RawLookupColorReply response, final XByteBuffer payload) {
		payload.putCARD16(response.exactRed);
		payload.putCARD16(response.exactGreen);
		payload.putCARD16(response.exactBlue);
		payload.putCARD16(response.visualRed);
		payload.putCARD16(response.visualGreen);
		payload.putCARD16(response.visualBlue);
		payload.putPAD8(12);
	}
	
	/**
	 * Reads the fields in the order encode wrote them. The exact fields use 9 as the last cache
	 * argument and the visual fields use 5. Each key and argument must match encode for that
	 * field, or decoding falls out of step with encoding.
	 */
	public static LookupColorReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestReply, final ForwarderClientState cache, final XDecodeBuffer reader) {
		
		final int exactRed = reader.decodeCARD16(
				cache.responseCache.getShortCache("RawLookupColorReply.exactRed",0,9),16,9);
		final int exactGreen = reader.decodeCARD16(
				cache.responseCache.getShortCache("RawLookupColorReply.exactGreen",0,9),16,9);
		final int exactBlue = reader.decodeCARD16(
				cache.responseCache.getShortCache("RawLookupColorReply.exactBlue",0,9),16,9);
		final int visualRed = reader.decodeCARD16(
				cache.responseCache.getShortCache("RawLookupColorReply.visualRed",0,5),16,5);
		final int visualGreen = reader.decodeCARD16(
				cache.responseCache.getShortCache("RawLookupColorReply.visualGreen",0,5),16,5);
		final int visualBlue = reader.decodeCARD16(
				cache.responseCache.getShortCache("RawLookupColorReply.visualBlue",0,5),16,5);
		
		// Destination and sequence number come from the client state and the queued request entry
		// rather than from the compressed stream.
		RawLookupColorReply response = new RawLookupColorReply(cache.index,
				requestReply.sequenceNumber,exactRed,exactGreen,exactBlue,
				visualRed,visualGreen,visualBlue);
		return new LookupColorReplyEnvelope(response,serverIndex);
	}

	/**
	 * Each field is looked up under its own cache key. The order of fields and the arguments of
	 * each call must mirror decode.
	 */
	public static void encode(final RawLookupColorReply response, SequenceNumberQueueEntry requestReply,
			final ForwarderClientState cache, final XEncodeBuffer writer) {
		writer.encodeCARD16(response.exactRed,
				cache.responseCache.getShortCache("RawLookupColorReply.exactRed",0,9),16,9);
		writer.encodeCARD16(response.exactGreen,
				cache.responseCache.getShortCache("RawLookupColorReply.exactGreen",0,9),16,9);
		writer.encodeCARD16(response.exactBlue,
				cache.responseCache.getShortCache("RawLookupColorReply.exactBlue",0,9),16,9);
		writer.encodeCARD16(response.visualRed,
				cache.responseCache.getShortCache("RawLookupColorReply.visualRed",0,5),16,5);
		writer.encodeCARD16(response.visualGreen,
				cache.responseCache.getShortCache("RawLookupColorReply.visualGreen",0,5),16,5);
		writer.encodeCARD16(response.visualBlue,
				cache.responseCache.getShortCache("RawLookupColorReply.visualBlue",0,5),16,5);
	}
	
	public LookupColorReplyEnvelope(final RawLookupColorReply response, final int serverIndex) {
		super(response,serverIndex);
	}

	/**
	 * The size is fixed at 8 header bytes plus the 24-byte body, whatever the field values.
	 */
	public int getSize() { return 8 + 24; }

	public void writeBody(final OutputBuffer<XByteBuffer> writer) {
		// Requests exactly the 24 body bytes that writeBody fills.
		final XByteBuffer payload = writer.need(getSize() - 8);
		writeBody(response,payload);
	}

	public void encode(final SequenceNumberQueueEntry requestReply, final ForwarderClientState cache, final XEncodeBuffer writer) {
		encode(response,requestReply,cache,writer);
	}
}
