/*
 * Converts the GLX IsFramebuffer reply between raw bytes, a RawGLIsFramebufferReply wrapped in
 * this envelope, and the compressed stream. The reply is a constant 32 bytes carrying a single
 * signed 32-bit ret. The factory maps the GLX major and IsFramebuffer minor opcodes onto readBody
 * and decode. readBody/writeBody handle bytes 8-31 of the raw reply, and decode/encode handle only
 * ret. The client index and sequence number are taken from caches when decoding.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsFramebufferReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * envelope for IsFramebufferReply
 */
public final class GLIsFramebufferReplyEnvelope extends XReplyEnvelope<RawGLIsFramebufferReply> {

	/**
	 * The header's detail and dataLength are not passed on because the body layout never varies.
	 */
	public static final IReplyFactory<RawGLIsFramebufferReply> factory = new IReplyFactory<RawGLIsFramebufferReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_IsFramebuffer;
		}

		@Override
		public GLIsFramebufferReplyEnvelope create(int index, RawGLIsFramebufferReply response) {
			return new GLIsFramebufferReplyEnvelope(response, index);
		}

		@Override
		public GLIsFramebufferReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber,
				int dataLength, XByteBuffer buffer) {
			return GLIsFramebufferReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLIsFramebufferReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLIsFramebufferReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}

	};

	public GLIsFramebufferReplyEnvelope(RawGLIsFramebufferReply response, int index) {
		super(response, index);
	}

	/**
	 * The server index goes to the envelope, while the client index and sequence number are stored
	 * in the raw reply.
	 */
	public static GLIsFramebufferReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int ret) {
		RawGLIsFramebufferReply request = new RawGLIsFramebufferReply(clientIndex, sequenceNumber, ret);
		return new GLIsFramebufferReplyEnvelope(request, serverIndex);
	}

	/**
	 * Consumes 24 bytes: ret at 8-11 and 20 pad bytes at 12-31.
	 */
	public static GLIsFramebufferReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
			XByteBuffer buffer) {

		// Ret
		int ret = buffer.getINT32();
		// Unused	12-31
		buffer.skipPAD8(20);

		RawGLIsFramebufferReply request = new RawGLIsFramebufferReply(clientIndex, sequenceNumber, ret);
		return new GLIsFramebufferReplyEnvelope(request, serverIndex);
	}

	public static void writeBody(RawGLIsFramebufferReply response, XByteBuffer buffer) {
		// Ret
		buffer.putINT32(response.ret);
		// Unused
		buffer.putPAD8(20);
	}

	/**
	 * Reads just ret from the compressed stream. The client index and sequence number come from
	 * clientCache and requestCache, so these must match the request this reply answers.
	 */
	public static GLIsFramebufferReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Ret
		int ret = buffer.decodeINT32();

		RawGLIsFramebufferReply request = new RawGLIsFramebufferReply(clientCache.index, requestCache.sequenceNumber,
				ret);
		return new GLIsFramebufferReplyEnvelope(request, serverIndex);
	}

	/**
	 * Writes only ret, and must mirror decode's single decodeINT32 call so both sides stay
	 * aligned.
	 */
	public static void encode(RawGLIsFramebufferReply response, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// Ret
		buffer.encodeINT32(response.ret);
	}

	@Override
	public int getSize() {
		// 8 header bytes + 4 ret + 20 padding always total 32.
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Requests 32-8 = 24 bytes, the part from byte 8 onward that the static writeBody fills.
		XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
		}
}
