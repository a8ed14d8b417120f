/*
 * Carries the reply to the GLX GenBuffers request, a count field n followed by that many CARD32
 * buffer handles, so the reply size varies. readBody parses the raw form and checks n before it
 * allocates the array. writeBody writes the same layout back. decode and encode exchange only n
 * and the handle list with the compressed stream, in matching order. getSize sizes both the output
 * reservation and the reported length from the handle array. The nested factory offers these
 * methods under the GLX major opcode and the GenBuffers minor opcode.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenBuffersReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGenBuffersReplyEnvelope extends XReplyEnvelope<RawGLGenBuffersReply> {

	/**
	 * Unlike the fixed-size replies, readBody here is given bodyLength so the announced count can
	 * be checked against it.
	 */
	public static final IReplyFactory<RawGLGenBuffersReply> factory = new IReplyFactory<RawGLGenBuffersReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GenBuffers;
		}

		@Override
		public GLGenBuffersReplyEnvelope create(int serverIndex, RawGLGenBuffersReply response) {
			return new GLGenBuffersReplyEnvelope(response, serverIndex);
		}

		@Override
		public GLGenBuffersReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sn, int bodyLength, XByteBuffer buffer) {
			return GLGenBuffersReplyEnvelope.readBody(serverIndex, clientIndex, sn, bodyLength, buffer);
		}

		@Override
		public GLGenBuffersReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLGenBuffersReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}

	};

	/**
	 * Derived from the array length, not from n: 32 fixed bytes plus 4 per handle. For example,
	 * three handles give 32 + 12 = 44.
	 */
	public static int getSize(RawGLGenBuffersReply response) {
		int size = 32;
		size += ( 4 * response.buffers.length);
		return size;
	}

	public static GLGenBuffersReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int n, int[] buffers) {
		RawGLGenBuffersReply response =
			new RawGLGenBuffersReply(clientIndex, sequenceNumber, n, buffers);
		return new GLGenBuffersReplyEnvelope(response, serverIndex);
	}

	/**
	 * Layout: 4 pad bytes, the INT32 count n, 16 pad bytes, then n CARD32 handles.
	 */
	public static GLGenBuffersReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int bodyLength, XByteBuffer buffer) {
		// [byte] UNUSED @[4]
		buffer.skipPAD8(4);
		// [INT32] n
		int n = buffer.getINT32();
		// [byte] UNUSED @[16]
		buffer.skipPAD8(16);
		// [ObjectHandle... r=n] buffers
		if (n < 0 || n > bodyLength) {
			throw new IllegalArgumentException("GenBuffers reply count " + n + " exceeds reply length " + bodyLength);
		}
		int[] buffers = new int[n];
		// Fills the whole array, so exactly 4 * n bytes are consumed after the fixed part.
		buffer.getLISTofCARD32asInt(buffers);
		RawGLGenBuffersReply response =
			new RawGLGenBuffersReply(clientIndex, sequenceNumber, n, buffers);
		return new GLGenBuffersReplyEnvelope(response, serverIndex);
	}

	/**
	 * Writes 4 + 4 + 16 fixed bytes and then 4 bytes for each element of response.buffers. The
	 * count field is written from response.n.
	 */
	public static void writeBody(RawGLGenBuffersReply response, XByteBuffer buffer) {
		// [byte] UNUSED @[4]
		buffer.putPAD8(4);
		// [INT32] n
		buffer.putINT32(response.n);
		// [byte] UNUSED @[16]
		buffer.putPAD8(16);
		// [ObjectHandle... r=n] buffers
		buffer.putLISTofCARD32asInt(response.buffers);
	}

	/**
	 * Only n and the handles are carried in the compressed form. Padding is dropped, and the
	 * client index and sequence number come from the caches.
	 */
	public static GLGenBuffersReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// [INT32] n
		int n = buffer.decodeINT32();
		// [ObjectHandle... r=n] buffers
		int[] buffers = buffer.decodeLISTofCARD32asInt(n);
		RawGLGenBuffersReply response =
			new RawGLGenBuffersReply(clientCache.index, requestCache.sequenceNumber, n, buffers);
		return new GLGenBuffersReplyEnvelope(response, serverIndex);
	}

	/**
	 * Field order must match decode exactly, n first and then the list, or the decoder reads the
	 * handles as the wrong fields.
	 */
	public static void encode(RawGLGenBuffersReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// [INT32] n
		buffer.encodeINT32(response.n);
		// [ObjectHandle... r=n] buffers
		buffer.encodeLISTofCARD32asInt(response.buffers);
	}

	public GLGenBuffersReplyEnvelope(RawGLGenBuffersReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return getSize(this.response);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> o) {
		// Reserves the total size less 8. With three handles that is 44 - 8 = 36, equal to the 4 +
		// 4 + 16 + 12 bytes the static writeBody writes.
		XByteBuffer buffer = o.need(getSize() - 8);
		writeBody(this.response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(this.response, requestCache, clientCache, buffer);
	}

}
