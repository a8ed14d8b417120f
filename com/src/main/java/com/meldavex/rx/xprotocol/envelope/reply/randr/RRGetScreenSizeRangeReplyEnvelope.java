/*
 * Converts the RandR GetScreenSizeRange reply, which carries four CARD16 size limits, between the
 * plain wire form and the compressed stream. The factory binds it to the RANDR major opcode and
 * the RRGetScreenSizeRange minor opcode. For readBody the factory drops the detail byte and the
 * length, since this reply has no variable part. The size is fixed at 32 bytes, so the wire body
 * is 8 bytes of values plus 16 pad bytes. encode and decode carry only the four values, in the
 * same order.
 */
package com.meldavex.rx.xprotocol.envelope.reply.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetScreenSizeRangeReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRGetScreenSizeRangeReplyEnvelope extends XReplyEnvelope<RawRRGetScreenSizeRangeReply> {

	public static final IReplyFactory<RawRRGetScreenSizeRangeReply> factory = new IReplyFactory<RawRRGetScreenSizeRangeReply>() {
		public OpCode getMajorOpCode() {
			return OpCode.RANDR;
		}

		public Enum getMinorOpCode() {
			return RandROpCode.RRGetScreenSizeRange;
		}

		public RRGetScreenSizeRangeReplyEnvelope create(int serverIndex, RawRRGetScreenSizeRangeReply obj) {
			return new RRGetScreenSizeRangeReplyEnvelope(obj, serverIndex);
		}

		@Override
		public RRGetScreenSizeRangeReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
			// detail and length are not passed on because the body layout never depends on them.
			return RRGetScreenSizeRangeReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}

		public RRGetScreenSizeRangeReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RRGetScreenSizeRangeReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};

	public static RRGetScreenSizeRangeReplyEnvelope create(
			int serverIndex, int clientIndex, long sequenceNumber, int minWidth, int minHeight, int maxWidth, int maxHeight) {
		RawRRGetScreenSizeRangeReply obj = new RawRRGetScreenSizeRangeReply(clientIndex, sequenceNumber, minWidth, minHeight, maxWidth, maxHeight);
		return new RRGetScreenSizeRangeReplyEnvelope(obj, serverIndex);
	}

	/**
	 * Reads the limits in the order min width, min height, max width, max height, then skips 16
	 * pad bytes. That consumes the 24 bytes that writeBody produces.
	 */
	public static RRGetScreenSizeRangeReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
		// minWidth
		int minWidth = buffer.getCARD16();
		// minHeight
		int minHeight = buffer.getCARD16();
		// maxWidth
		int maxWidth = buffer.getCARD16();
		// maxHeight
		int maxHeight = buffer.getCARD16();
		// pad1
		buffer.skipPAD8(0x10);
		RawRRGetScreenSizeRangeReply obj = new RawRRGetScreenSizeRangeReply(clientIndex, sequenceNumber, minWidth, minHeight, maxWidth, maxHeight);
		return new RRGetScreenSizeRangeReplyEnvelope(obj, serverIndex);
	}

	/**
	 * Writes exactly the 24 bytes that the instance writeBody reserves: 8 bytes of values and 16
	 * bytes of padding.
	 */
	public static void writeBody(RawRRGetScreenSizeRangeReply obj, XByteBuffer buffer) {
		// minWidth
		buffer.putCARD16(obj.minWidth);
		// minHeight
		buffer.putCARD16(obj.minHeight);
		// maxWidth
		buffer.putCARD16(obj.maxWidth);
		// maxHeight
		buffer.putCARD16(obj.maxHeight);
		// pad1
		buffer.putPAD8(0x10);
	}

	/**
	 * The compressed stream has no pad bytes and no length. The values come out in the order
	 * encode puts them in, and the client index and sequence number come from the caches.
	 */
	public static RRGetScreenSizeRangeReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// minWidth
		int minWidth = buffer.decodeCARD16();

		// minHeight
		int minHeight = buffer.decodeCARD16();

		// maxWidth
		int maxWidth = buffer.decodeCARD16();

		// maxHeight
		int maxHeight = buffer.decodeCARD16();

		RawRRGetScreenSizeRangeReply obj = new RawRRGetScreenSizeRangeReply(
				clientCache.index, requestCache.sequenceNumber, minWidth, minHeight, maxWidth, maxHeight);
		return new RRGetScreenSizeRangeReplyEnvelope(obj, serverIndex);
	}

	/**
	 * Writes no length, flag or padding, and decode reads none, so the four calls here must stay
	 * in step with decode's four reads.
	 */
	public static void encode(RawRRGetScreenSizeRangeReply obj, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// minWidth
		buffer.encodeCARD16(obj.minWidth);

		// minHeight
		buffer.encodeCARD16(obj.minHeight);

		// maxWidth
		buffer.encodeCARD16(obj.maxWidth);

		// maxHeight
		buffer.encodeCARD16(obj.maxHeight);
	}

	public RRGetScreenSizeRangeReplyEnvelope(RawRRGetScreenSizeRangeReply obj, int serverIndex) {
		super(obj, serverIndex);
	}

	/**
	 * Constant, since this reply never has a variable part.
	 */
	public int getSize() {
		return 0x20;
	}

	public void writeBody(OutputBuffer<XByteBuffer> buf) {
		// 24 bytes: the 32-byte reply less its first 8, which this method does not write.
		final int length = getSize() - 8;

		XByteBuffer bb = buf.need(length);

		writeBody(response, bb);
	}

	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}
}
