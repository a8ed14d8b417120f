/*
 * Converts the XInput2 GetFocus reply, whose body holds only the focus window XID, between raw
 * reply bytes, the compressed stream and a RawXInput2GetFocusReply held by this envelope.
 * readBody/writeBody and decode/encode are mirrored pairs. The compressed pair shares
 * clientCache.responseCache.windowCache, so both ends see the same cache history. The static
 * factory registers the reply under the XINPUT major opcode and the GetFocus minor opcode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2GetFocusReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2GetFocusReplyEnvelope extends XReplyEnvelope<RawXInput2GetFocusReply> {

	public static XInput2GetFocusReplyEnvelope create(
			final int seq,
			final int clientIndex,
			final long sequenceNumber,
			RawWINDOW window) {
		// seq goes to the envelope and sequenceNumber to the body; the window object is stored as
		// given.
		final RawXInput2GetFocusReply body = new RawXInput2GetFocusReply(clientIndex, sequenceNumber, window);
		return new XInput2GetFocusReplyEnvelope(body, seq);
	}

	public static XInput2GetFocusReplyEnvelope readBody(final int seq, final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) {
		// The body is the 4-byte window followed by 20 pad bytes, 24 bytes in all, which matches
		// writeBody and getSize() - 8.
		final int xid = buffer.getCARD32asInt();
		RawWINDOW window = new RawWINDOW(xid);
		// Unused:
		buffer.skipPAD8(20);

		final RawXInput2GetFocusReply body = new RawXInput2GetFocusReply(clientIndex, sequenceNumber, window);
		return new XInput2GetFocusReplyEnvelope(body, seq);
	}

	public static void writeBody(final RawXInput2GetFocusReply message, final XByteBuffer buffer) {
		buffer.putCARD32asInt(message.window.xid);
		// Unused:
		buffer.putPAD8(20);
	}

	public static XInput2GetFocusReplyEnvelope decode(final int seq, final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		int winXID;
		// encode writes a leading flag bit that says whether the XID was sent in 32 or 29 bits;
		// reading it first keeps this method aligned with encode.
		if (buffer.readLowOrderNBits(1) == 1) {
			winXID = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		} else {
			winXID = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		}

		RawWINDOW window = new RawWINDOW(winXID);

		final RawXInput2GetFocusReply body = new RawXInput2GetFocusReply(clientCache.index, requestCache.sequenceNumber, window);
		return new XInput2GetFocusReplyEnvelope(body, seq);
	}

	public static void encode(final RawXInput2GetFocusReply message, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
			final XEncodeBuffer buffer) {
		// 7 << 29 selects bits 29 to 31, and if any of them is set the XID does not fit in 29
		// bits. For example, 0x00400001 has them clear and takes the 29-bit path with flag 0,
		// while 0x20000000 sets bit 29 and takes the 32-bit path with flag 1.
		if ((message.window.xid & (7 << 29)) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(message.window.xid, clientCache.responseCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(message.window.xid, clientCache.responseCache.windowCache, 29);
		}
	}

	public XInput2GetFocusReplyEnvelope(final RawXInput2GetFocusReply response, final int seq) {
		super(response, seq);
	}

	@Override
	public int getSize() {
		// The reply is a fixed 32 bytes: 8 of header, 4 for the window and 20 of padding.
		return 1 + // responseType
				1 + // unused
				2 + // sequenceNumber
				4 + // length
				4 + // focus window
				20; // padding
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> buffer) {
		// The 8 header bytes counted in getSize are left out, so 24 bytes are requested.
		final XByteBuffer body = buffer.need(getSize() - 8);
		XInput2GetFocusReplyEnvelope.writeBody(response, body);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		XInput2GetFocusReplyEnvelope.encode(response, requestCache, clientCache, buffer);
	}

	/**
	 * reply Factory
	 */
	public static final IReplyFactory<RawXInput2GetFocusReply> factory = new IReplyFactory<RawXInput2GetFocusReply>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XINPUT;
		}

		@Override
		public Enum getMinorOpCode() {
			return XInputOpCode.XInput2GetFocus;
		}

		@Override
		public XInput2GetFocusReplyEnvelope create(final int seq, final RawXInput2GetFocusReply response) {
			return new XInput2GetFocusReplyEnvelope(response, seq);
		}

		@Override
		public XInput2GetFocusReplyEnvelope readBody(final int seq, final int clientId, final byte detail, final long sequenceNumber, final int length,
				final XByteBuffer buffer) {
			// detail and length are ignored because the body has a fixed size.
			return XInput2GetFocusReplyEnvelope.readBody(seq, clientId, sequenceNumber, buffer);
		}

		@Override
		public XInput2GetFocusReplyEnvelope decode(final int seq, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
			return XInput2GetFocusReplyEnvelope.decode(seq, requestCache, clientCache, buffer);
		}

	};
}
