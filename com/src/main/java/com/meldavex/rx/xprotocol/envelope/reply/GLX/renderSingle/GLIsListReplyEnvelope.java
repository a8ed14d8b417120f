/*
 * Converts the GLX IsList reply between raw bytes, a RawGLIsListReply wrapped in this envelope,
 * and the compressed stream. The reply is always 32 bytes and carries one signed 32-bit ret. The
 * factory binds the GLX major and IsList minor opcodes to readBody and decode. Raw reading and
 * writing cover bytes 8-31, and compression sends ret alone. Each pair must handle fields in the
 * same order and form.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsListReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * envelope for IsListReply
 */
public final class GLIsListReplyEnvelope extends XReplyEnvelope<RawGLIsListReply> {

	/**
	 * readBody drops detail and dataLength because this reply's body has a fixed length.
	 */
	public static final IReplyFactory<RawGLIsListReply> factory = new IReplyFactory<RawGLIsListReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_IsList;
		}

		@Override
		public GLIsListReplyEnvelope create(int index, RawGLIsListReply response) {
			return new GLIsListReplyEnvelope(response, index);
		}

		@Override
		public GLIsListReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber,
				int dataLength, XByteBuffer buffer) {
			return GLIsListReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLIsListReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLIsListReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}

	};

	public GLIsListReplyEnvelope(RawGLIsListReply response, int index) {
		super(response, index);
	}

	/**
	 * The client index and sequence number are stored in the raw reply, and the server index in
	 * the envelope.
	 */
	public static GLIsListReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int ret) {
		RawGLIsListReply request = new RawGLIsListReply(clientIndex, sequenceNumber, ret);
		return new GLIsListReplyEnvelope(request, serverIndex);
	}

	/**
	 * Reads exactly 24 bytes, ret then 20 pad bytes, ending at byte 32 of the reply.
	 */
	public static GLIsListReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
			XByteBuffer buffer) {

		// ret	8-11
		int ret = buffer.getINT32();
		// Unused	12-31
		buffer.skipPAD8(20);

		RawGLIsListReply request = new RawGLIsListReply(clientIndex, sequenceNumber, ret);
		return new GLIsListReplyEnvelope(request, serverIndex);
	}

	public static void writeBody(RawGLIsListReply response, XByteBuffer buffer) {
		// Ret
		buffer.putINT32(response.ret);
		// Unused
		buffer.putPAD8(20);
	}

	/**
	 * The compressed form holds only ret. The client index and sequence number are filled in from
	 * clientCache and requestCache.
	 */
	public static GLIsListReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Ret
		int ret = buffer.decodeINT32();

		RawGLIsListReply request = new RawGLIsListReply(clientCache.index, requestCache.sequenceNumber, ret);
		return new GLIsListReplyEnvelope(request, serverIndex);
	}

	/**
	 * Emits ret as an INT32 to match the decodeINT32 call in decode. The padding is never sent in
	 * compressed form.
	 */
	public static void encode(RawGLIsListReply response, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// Ret
		buffer.encodeINT32(response.ret);
	}

	@Override
	public int getSize() {
		// Fixed at 32: 8 header bytes, 4 for ret and 20 padding.
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Subtracts the 8 header bytes the static writeBody does not write, so it asks for 24
		// bytes.
		XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
		}
}
