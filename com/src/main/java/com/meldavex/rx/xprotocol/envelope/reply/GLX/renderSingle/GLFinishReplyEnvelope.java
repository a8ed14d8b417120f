/*
 * Handles the reply to the GLX Finish request, which carries no data of its own because its
 * 24-byte body is all padding. readBody skips that padding and writeBody writes it again. decode
 * and encode move nothing through the compressed stream and rebuild the reply only from cached
 * client and request state. The nested factory offers these methods under the GLX major opcode and
 * the Finish minor opcode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLFinishReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLFinishReplyEnvelope extends XReplyEnvelope<RawGLFinishReply> {

	/**
	 * Routes the interface calls to the static methods below. The detail byte and bodyLength are
	 * ignored because the body never varies.
	 */
	public static final IReplyFactory<RawGLFinishReply> factory = new IReplyFactory<RawGLFinishReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_Finish;
		}

		@Override
		public GLFinishReplyEnvelope create(int serverIndex, RawGLFinishReply response) {
			return new GLFinishReplyEnvelope(response, serverIndex);
		}

		@Override
		public GLFinishReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sn, int bodyLength, XByteBuffer buffer) {
			return GLFinishReplyEnvelope.readBody(serverIndex, clientIndex, sn, buffer);
		}

		@Override
		public GLFinishReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLFinishReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}

	};

	public static GLFinishReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber) {
		RawGLFinishReply response =
			new RawGLFinishReply(clientIndex, sequenceNumber);
		return new GLFinishReplyEnvelope(response, serverIndex);
	}

	/**
	 * Skips all 24 body bytes and keeps none of them, so the next read starts just after this
	 * reply.
	 */
	public static GLFinishReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
		// [byte] UNUSED @[24]
		buffer.skipPAD8(24);
		RawGLFinishReply response =
			new RawGLFinishReply(clientIndex, sequenceNumber);
		return new GLFinishReplyEnvelope(response, serverIndex);
	}

	/**
	 * Writes the same 24 pad bytes that readBody skips, so the body stays the same size as the one
	 * that was read.
	 */
	public static void writeBody(RawGLFinishReply response, XByteBuffer buffer) {
		// [byte] UNUSED @[24]
		buffer.putPAD8(24);
	}

	/**
	 * Reads nothing from the buffer. The client index comes from clientCache and the sequence
	 * number from requestCache, so this reply has an empty compressed form.
	 */
	public static GLFinishReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		RawGLFinishReply response =
			new RawGLFinishReply(clientCache.index, requestCache.sequenceNumber);
		return new GLFinishReplyEnvelope(response, serverIndex);
	}

	/**
	 * Empty to match decode, which consumes no bytes. Writing anything here would put the decoder
	 * out of step for every later message.
	 */
	public static void encode(RawGLFinishReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
	}

	public GLFinishReplyEnvelope(RawGLFinishReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		// 32 bytes in all: the 24 padding bytes of the body plus 8 bytes that writeBody does not
		// produce.
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> o) {
		// Asks for exactly the 24 pad bytes that the static writeBody writes.
		XByteBuffer buffer = o.need(24);
		writeBody(this.response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(this.response, requestCache, clientCache, buffer);
	}

}
