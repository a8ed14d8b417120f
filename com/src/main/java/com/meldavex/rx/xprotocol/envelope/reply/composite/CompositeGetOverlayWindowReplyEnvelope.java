/*
 * Carries the Composite GetOverlayWindow reply, whose only field is the overlay window id, between
 * the raw X wire form (readBody, writeBody), a compressed form (encode, decode) and a
 * RawCompositeGetOverlayWindowReply held by the envelope. The compressed form goes through the
 * client's window cache, so encode on one side and decode on the other must see the same sequence
 * of window ids for their caches to agree. The factory registers the type under the COMPOSITE
 * major opcode and the GetOverlayWindow minor opcode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.composite;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.composite.RawCompositeGetOverlayWindowReply;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class CompositeGetOverlayWindowReplyEnvelope extends XReplyEnvelope<RawCompositeGetOverlayWindowReply> {

	public static CompositeGetOverlayWindowReplyEnvelope create(int serverIndex, int clientIndex, long seqNum, RawWINDOW overlayWin) {
		RawCompositeGetOverlayWindowReply response = new RawCompositeGetOverlayWindowReply(clientIndex, seqNum, overlayWin);
		return new CompositeGetOverlayWindowReplyEnvelope(response, serverIndex);
	}
	
	/**
	 * Four id bytes and 20 pad bytes make the 24-byte body behind the 8-byte header.
	 */
	public static CompositeGetOverlayWindowReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
		RawWINDOW overlayWin = new RawWINDOW(buffer.getCARD32asInt());
		buffer.skipPAD8(20);
		RawCompositeGetOverlayWindowReply response = new RawCompositeGetOverlayWindowReply(clientIndex, sequenceNumber, overlayWin);
		return new CompositeGetOverlayWindowReplyEnvelope(response, serverIndex);
	}
	
	/**
	 * Writes the id and padding in the order readBody reads them, which keeps the 32-byte reply
	 * layout unchanged.
	 */
	public static void writeBody(RawCompositeGetOverlayWindowReply response, XByteBuffer buffer) {
		buffer.putCARD32asInt(response.overlayWin.xid);
		buffer.putPAD8(20);
	}

	
	public CompositeGetOverlayWindowReplyEnvelope(RawCompositeGetOverlayWindowReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> outBuffer) {
		// Reserves the 24 body bytes; the 32 from getSize includes the header.
		XByteBuffer buffer = outBuffer.need(24);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XEncodeBuffer buffer) {
		encode(response, sequenceNumberEntry, client, buffer);
	}

	public static CompositeGetOverlayWindowReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XDecodeBuffer buffer) {
		// A leading flag bit tells whether the xid needs the full 32 bits or fits in 29
		final int xid = (1 == buffer.readLowOrderNBits(1)) ? buffer.decodeCARD32asInt(client.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(client.responseCache.windowCache, 29);
		// Client index and sequence number come from the forwarder state, not the compressed
		// stream.
		RawWINDOW overlayWin = new RawWINDOW(xid);
		RawCompositeGetOverlayWindowReply response = new RawCompositeGetOverlayWindowReply(client.index, sequenceNumberEntry.sequenceNumber, overlayWin);
		return new CompositeGetOverlayWindowReplyEnvelope(response, serverIndex);
	}

	public static void encode(RawCompositeGetOverlayWindowReply response, SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XEncodeBuffer buffer) {
		// The mask tests the top three bits: 0x00400001 has them clear and is sent with flag 0 in
		// 29 bits, while 0x20000000 sets flag 1 and takes all 32 bits.
		if ((response.overlayWin.xid&0xe0000000) != 0) {
			// The one-bit flag must come before the id, because decode reads it first to choose
			// the width.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.overlayWin.xid, client.responseCache.windowCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			// Dropping to 29 bits loses nothing here, since the mask check proved that bits 29 to
			// 31 are zero.
			buffer.encodeCARD32asInt(response.overlayWin.xid, client.responseCache.windowCache, 29);
		}
	}
	
	public static final IReplyFactory<RawCompositeGetOverlayWindowReply> factory = new IReplyFactory<RawCompositeGetOverlayWindowReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.COMPOSITE;
		}

		@Override
		public Enum getMinorOpCode() {
			return CompositeOpCode.CompositeGetOverlayWindow;
		}

		@Override
		public CompositeGetOverlayWindowReplyEnvelope create(int serverIndex, RawCompositeGetOverlayWindowReply response) {
			return new CompositeGetOverlayWindowReplyEnvelope(response, serverIndex);
		}

		@Override
		public CompositeGetOverlayWindowReplyEnvelope readBody(int serverIndex, int clientIndex, byte responseData, long sequenceNumber, int length, XByteBuffer buffer) {
			return CompositeGetOverlayWindowReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}

		@Override
		public CompositeGetOverlayWindowReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XDecodeBuffer buffer) {
			return CompositeGetOverlayWindowReplyEnvelope.decode(serverIndex, sequenceNumberEntry, client, buffer);
		}
	};


}
