/*
 * Converts a SHAPE InputSelected reply between the raw X wire form and the compressed stream form.
 * On the wire its only field, enabled, travels in the header's detail byte, so the 24-byte body is
 * all padding. In the compressed form it is a single XBoolean enum value, and the instance methods
 * delegate to the static ones with the held response.
 */
package com.meldavex.rx.xprotocol.envelope.reply.shape;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeInputSelectedReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ShapeInputSelectedReplyEnvelope extends XReplyEnvelope<RawShapeInputSelectedReply> {

	/**
	 * Adapts the static methods to IReplyFactory for the SHAPE major and InputSelected minor
	 * opcode; the length argument is dropped because the body size is fixed.
	 */
	public static final IReplyFactory<RawShapeInputSelectedReply> factory = new IReplyFactory<RawShapeInputSelectedReply>() {
		@Override public OpCode getMajorOpCode() {return OpCode.SHAPE;}
		@Override public Enum getMinorOpCode() {return ShapeOpCode.SHAPEInputSelected;}
		@Override public ShapeInputSelectedReplyEnvelope create(int serverIndex, RawShapeInputSelectedReply response) {
			return new ShapeInputSelectedReplyEnvelope(response, serverIndex);
		}
		@Override public ShapeInputSelectedReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer src) {
			return ShapeInputSelectedReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, src);
		}
		@Override public ShapeInputSelectedReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer src) {
			return ShapeInputSelectedReplyEnvelope.decode(serverIndex, requestCache, clientCache, src);
		}
	};

	public static ShapeInputSelectedReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
			int enabled) {
		RawShapeInputSelectedReply response = new RawShapeInputSelectedReply(clientIndex, sequenceNumber, enabled);
		return new ShapeInputSelectedReplyEnvelope(response, serverIndex);
	}

	/**
	 * The detail byte is masked with 0xFF so it reads as 0 to 255. The 24 pad bytes are skipped so
	 * the source ends just past this reply.
	 */
	public static ShapeInputSelectedReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, XByteBuffer src) {
		int enabled = detail & 0xFF;
		src.skipPAD8(24);
		RawShapeInputSelectedReply response = new RawShapeInputSelectedReply(
				clientIndex, sequenceNumber, enabled);
		return new ShapeInputSelectedReplyEnvelope(response, serverIndex);
	}

	/**
	 * Writes only the 24 pad bytes, since enabled is not part of the body.
	 */
	public static void writeBody(RawShapeInputSelectedReply response, XByteBuffer buffer) {
		buffer.putPAD8(24);
	}

	/**
	 * Client index and sequence number come from clientCache and requestCache, not from the
	 * stream. The single enum read must match the single value encode writes.
	 */
	public static ShapeInputSelectedReplyEnvelope decode(
			int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decoder) {
		int enabled = decoder.decodeENUMasInt(XBoolean.class);
		RawShapeInputSelectedReply response = new RawShapeInputSelectedReply(
				clientCache.index, requestCache.sequenceNumber, enabled);
		return new ShapeInputSelectedReplyEnvelope(response, serverIndex);
	}

	public static void encode(RawShapeInputSelectedReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
			XEncodeBuffer encoder) {
		encoder.encodeENUMasInt(response.enabled, XBoolean.class);
	}

	public ShapeInputSelectedReplyEnvelope(RawShapeInputSelectedReply response, int serverIndex) {
		super(response, serverIndex);
	}

	/**
	 * Fixed size of 8 header bytes plus 24 pad bytes, so writeBody reserves 24.
	 */
	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> dst) {
		XByteBuffer buffer = dst.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encoder) {
		encode(response, requestCache, clientCache, encoder);
	}
}
