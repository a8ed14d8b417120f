/*
 * Converts a fixed-size reply holding three 16-bit values (num, den and threshold) between the X
 * wire body, the compressed stream and a RawGetPointerControlReply envelope. The factory maps
 * GET_POINTER_CONTROL to the static readBody and decode. The instance methods pass the wrapped
 * response to writeBody and encode. No list or cache is involved, so every form is the three
 * values in one fixed order.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawGetPointerControlReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetPointerControlReplyEnvelope extends XReplyEnvelope<RawGetPointerControlReply> {


	/**
	 * readBody ignores both detail and length, because the size of this reply never varies.
	 */
	public static final IReplyFactory<RawGetPointerControlReply> factory = new IReplyFactory<RawGetPointerControlReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GET_POINTER_CONTROL;
		}

		@Override
		public Enum getMinorOpCode() {
			return null;
		}

		@Override
		public GetPointerControlReplyEnvelope create(int serverIndex, RawGetPointerControlReply reply) {
			return new GetPointerControlReplyEnvelope(reply, serverIndex);
		}

		@Override
		public GetPointerControlReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
			return GetPointerControlReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GetPointerControlReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GetPointerControlReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}

	};


	public static GetPointerControlReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int num, int den, int threshold) {
		RawGetPointerControlReply reply = new RawGetPointerControlReply(clientIndex, sequenceNumber, num, den, threshold);
		return new GetPointerControlReplyEnvelope(reply, serverIndex);
	}


	public static GetPointerControlReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
		int num = buffer.getCARD16();
		int den = buffer.getCARD16();
		int threshold = buffer.getCARD16();
		// The three CARD16 values take 6 bytes, and 18 padding bytes fill the rest of the 24-byte
		// body. writeBody must keep this same layout.
		buffer.skipPAD8(18);
		RawGetPointerControlReply reply = new RawGetPointerControlReply(clientIndex, sequenceNumber, num, den, threshold);
		return new GetPointerControlReplyEnvelope(reply, serverIndex);
	}


	public static void writeBody(RawGetPointerControlReply response, XByteBuffer buffer) {
		buffer.putCARD16(response.num);
		buffer.putCARD16(response.den);
		buffer.putCARD16(response.threshold);
		buffer.putPAD8(18);
	}


	public static GetPointerControlReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// The values are decoded in the order encode writes them. The client index and sequence
		// number come from the supplied client and request state rather than the stream.
		int num = buffer.decodeCARD16();
		int den = buffer.decodeCARD16();
		int threshold = buffer.decodeCARD16();
		RawGetPointerControlReply reply = new RawGetPointerControlReply(clientCache.index, requestCache.sequenceNumber, num, den, threshold);
		return new GetPointerControlReplyEnvelope(reply, serverIndex);
	}


	public static void encode(RawGetPointerControlReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// The order num, den, threshold must match decode.
		buffer.encodeCARD16(response.num);
		buffer.encodeCARD16(response.den);
		buffer.encodeCARD16(response.threshold);
	}


	public GetPointerControlReplyEnvelope(RawGetPointerControlReply reply, int serverIndex) {
		super(reply, serverIndex);
	}


	@Override
	public int getSize() {
		// The size is always 32: the 8-byte header plus the 24-byte body.
		return 32;
	}


	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// 24 is getSize minus the 8 header bytes that this method does not write.
		final XByteBuffer buffer = output.need(24);
		writeBody(response, buffer);
	}


	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}

}
