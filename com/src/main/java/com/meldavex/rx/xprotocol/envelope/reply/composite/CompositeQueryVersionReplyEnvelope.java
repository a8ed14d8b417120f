/*
 * Moves the Composite QueryVersion reply between its 32-byte wire form and a compressed form.
 * readBody and writeBody handle raw bytes in an XByteBuffer, while decode and encode handle the
 * compressed stream. The instance methods pass the inherited response to the static ones, so both
 * paths share one layout. The factory exposes these entry points under the COMPOSITE major opcode
 * and the QueryVersion minor opcode.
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
import com.meldavex.rx.xserver.clientconnector.reply.composite.RawCompositeQueryVersionReply;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Reply to the Composite QueryVersion request, carrying the major and minor version.
 */
public final class CompositeQueryVersionReplyEnvelope extends XReplyEnvelope<RawCompositeQueryVersionReply> {

	/**
	 * Builds the raw reply first, then wraps it with the server index it belongs to.
	 */
	public static CompositeQueryVersionReplyEnvelope create(int serverIndex, int clientIndex, long seqNum, int major, int minor) {
		RawCompositeQueryVersionReply response = new RawCompositeQueryVersionReply(clientIndex, seqNum, major, minor);
		return new CompositeQueryVersionReplyEnvelope(response, serverIndex);
	}
	
	/**
	 * Two 4-byte version numbers plus 16 bytes of padding make the 24-byte body.
	 */
	public static CompositeQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
		// Major is read before minor; the 16-byte skip then leaves the buffer just past the
		// 24-byte body.
		int major = buffer.getCARD32asInt();
		int minor = buffer.getCARD32asInt();
		buffer.skipPAD8(16);
		RawCompositeQueryVersionReply response = new RawCompositeQueryVersionReply(clientIndex, sequenceNumber, major, minor);
		return new CompositeQueryVersionReplyEnvelope(response, serverIndex);
	}
	
	/**
	 * Must mirror readBody: 4 + 4 + 16 bytes fill exactly the 24 bytes that writeBody reserves
	 * with need(24).
	 */
	public static void writeBody(RawCompositeQueryVersionReply response, XByteBuffer buffer) {
		buffer.putCARD32asInt(response.major);
		buffer.putCARD32asInt(response.minor);
		buffer.putPAD8(16);
	}

	
	public CompositeQueryVersionReplyEnvelope(RawCompositeQueryVersionReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		// 8-byte reply header plus the 24-byte body.
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> outBuffer) {
		// 4+4 bytes of version plus 16 of padding.
		XByteBuffer buffer = outBuffer.need(24);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XEncodeBuffer buffer) {
		encode(response, sequenceNumberEntry, client, buffer);
	}

	/**
	 * Reads major then minor, the order encode writes them. No padding is part of the compressed
	 * form.
	 */
	public static CompositeQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XDecodeBuffer buffer) {
		int major = buffer.decodeCARD32asInt();
		int minor = buffer.decodeCARD32asInt();
		// The client index and sequence number come from the client state and queue entry, not the
		// stream, which is why encode never writes them.
		RawCompositeQueryVersionReply response = new RawCompositeQueryVersionReply(client.index, sequenceNumberEntry.sequenceNumber, major, minor);
		return new CompositeQueryVersionReplyEnvelope(response, serverIndex);
	}

	/**
	 * The order here must match decode.
	 */
	public static void encode(RawCompositeQueryVersionReply response, SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XEncodeBuffer buffer) {
		// Unlike the overlay-window reply, no window cache is passed here. Each version goes
		// through the plain 32-bit encoder.
		buffer.encodeCARD32asInt(response.major);
		buffer.encodeCARD32asInt(response.minor);
	}
	
	/**
	 * Create wraps an already built reply without touching any buffer. readBody and decode rebuild
	 * one from raw bytes or from the compressed stream.
	 */
	public static final IReplyFactory<RawCompositeQueryVersionReply> factory = new IReplyFactory<RawCompositeQueryVersionReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.COMPOSITE;
		}

		@Override
		public Enum getMinorOpCode() {
			return CompositeOpCode.CompositeQueryVersion;
		}

		@Override
		public CompositeQueryVersionReplyEnvelope create(int serverIndex, RawCompositeQueryVersionReply response) {
			return new CompositeQueryVersionReplyEnvelope(response, serverIndex);
		}

		@Override
		public CompositeQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, byte responseData, long sequenceNumber, int length, XByteBuffer buffer) {
			// responseData and length are not used because the body size is fixed.
			return CompositeQueryVersionReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}

		@Override
		public CompositeQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XDecodeBuffer buffer) {
			return CompositeQueryVersionReplyEnvelope.decode(serverIndex, sequenceNumberEntry, client, buffer);
		}
	};


}
