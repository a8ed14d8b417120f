/*
 * Converts the GLX IsBuffer reply between raw bytes, a RawGLIsBufferReply inside this envelope,
 * and the compressed encode/decode stream. The reply always has a fixed 32-byte size and carries
 * one signed 32-bit ret value. The factory maps the GLX major and IsBuffer minor opcodes to
 * readBody and decode. readBody and writeBody mirror each other over bytes 8-31, and decode and
 * encode over ret alone.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsBufferReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * envelope for IsBufferReply
 */
public final class GLIsBufferReplyEnvelope extends XReplyEnvelope<RawGLIsBufferReply> {

	/**
	 * Both detail and dataLength are dropped because this reply's body never changes length.
	 */
	public static final IReplyFactory<RawGLIsBufferReply> factory = new IReplyFactory<RawGLIsBufferReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_IsBuffer;
		}

		@Override
		public GLIsBufferReplyEnvelope create(int index, RawGLIsBufferReply response) {
			return new GLIsBufferReplyEnvelope(response, index);
		}

		@Override
		public GLIsBufferReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber,
				int dataLength, XByteBuffer buffer) {
			return GLIsBufferReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLIsBufferReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLIsBufferReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}

	};

	public GLIsBufferReplyEnvelope(RawGLIsBufferReply response, int index) {
		super(response, index);
	}

	/**
	 * The client index and sequence number go into the raw reply, and the server index is kept by
	 * the envelope.
	 */
	public static GLIsBufferReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int ret) {
		RawGLIsBufferReply request = new RawGLIsBufferReply(clientIndex, sequenceNumber, ret);
		return new GLIsBufferReplyEnvelope(request, serverIndex);
	}

	/**
	 * Consumes exactly 24 bytes, ret at 8-11 plus 20 pad bytes, which leaves the buffer at the end
	 * of the 32-byte reply.
	 */
	public static GLIsBufferReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
			XByteBuffer buffer) {

		// Ret
		int ret = buffer.getINT32();
		// Unused	12-31
		buffer.skipPAD8(20);

		RawGLIsBufferReply request = new RawGLIsBufferReply(clientIndex, sequenceNumber, ret);
		return new GLIsBufferReplyEnvelope(request, serverIndex);
	}

	public static void writeBody(RawGLIsBufferReply response, XByteBuffer buffer) {
		// Ret
		buffer.putINT32(response.ret);
		// Unused
		buffer.putPAD8(20);
	}

	/**
	 * The client index and sequence number are rebuilt from clientCache and requestCache instead
	 * of the stream, so those caches must describe the request this reply answers.
	 */
	public static GLIsBufferReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Ret
		int ret = buffer.decodeINT32();

		RawGLIsBufferReply request = new RawGLIsBufferReply(clientCache.index, requestCache.sequenceNumber, ret);
		return new GLIsBufferReplyEnvelope(request, serverIndex);
	}

	/**
	 * Writes only ret, in the same form decode reads it. The 20 pad bytes are recreated by
	 * writeBody on the wire side.
	 */
	public static void encode(RawGLIsBufferReply response, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// Ret
		buffer.encodeINT32(response.ret);
	}

	@Override
	public int getSize() {
		// 8 header bytes, 4 for ret and 20 padding make 32, regardless of ret.
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Asks for 32-8 = 24 bytes, exactly what the static writeBody fills from byte 8 onward.
		XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}
}
