/*
 * Carries the reply to the GLX GenFramebuffers request: a signed count n and then n CARD32
 * framebuffer ids, giving a variable-length reply. readBody parses the raw bytes, checking n
 * against bodyLength before it allocates the id array, and writeBody writes the same layout back.
 * decode and encode pass only the count and the ids through the compressed stream and must keep
 * the same field order. getSize derives the full size from the id array, and the instance
 * writeBody uses it to reserve output space.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenFramebuffersReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGenFramebuffersReplyEnvelope extends XReplyEnvelope<RawGLGenFramebuffersReply> {

	/**
	 * Routes the interface calls to the static methods below. bodyLength is passed on to readBody
	 * because the id count varies from reply to reply.
	 */
	public static final IReplyFactory<RawGLGenFramebuffersReply> factory = new IReplyFactory<RawGLGenFramebuffersReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GenFramebuffers;
		}

		@Override
		public GLGenFramebuffersReplyEnvelope create(int serverIndex, RawGLGenFramebuffersReply response) {
			return new GLGenFramebuffersReplyEnvelope(response, serverIndex);
		}

		@Override
		public GLGenFramebuffersReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sn, int bodyLength, XByteBuffer buffer) {
			return GLGenFramebuffersReplyEnvelope.readBody(serverIndex, clientIndex, sn, bodyLength, buffer);
		}

		@Override
		public GLGenFramebuffersReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLGenFramebuffersReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}

	};

	/**
	 * 32 fixed bytes plus 4 for each id in the array. For example, five ids make 32 + 20 = 52
	 * bytes. n is not consulted here.
	 */
	public static int getSize(RawGLGenFramebuffersReply response) {
		int size = 32;
		size += ( 4 * response.ids.length);
		return size;
	}

	public static GLGenFramebuffersReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int n, int[] ids) {
		RawGLGenFramebuffersReply response =
			new RawGLGenFramebuffersReply(clientIndex, sequenceNumber, n, ids);
		return new GLGenFramebuffersReplyEnvelope(response, serverIndex);
	}

	/**
	 * Reads 4 pad bytes, the INT32 count, 16 more pad bytes, and then the id list, in that order.
	 */
	public static GLGenFramebuffersReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int bodyLength, XByteBuffer buffer) {
		// [byte] UNUSED @[4]
		buffer.skipPAD8(4);
		// [INT32] n
		int n = buffer.getINT32();
		// [byte] UNUSED @[16]
		buffer.skipPAD8(16);
		// [ObjectHandle... r=n] ids
		if (n < 0 || n > bodyLength) {
			throw new IllegalArgumentException("GenFramebuffers reply count " + n + " exceeds reply length " + bodyLength);
		}
		int[] ids = new int[n];
		// Reads one CARD32 per array slot, so 4 * n bytes are consumed and the buffer ends after
		// the last id.
		buffer.getLISTofCARD32asInt(ids);
		RawGLGenFramebuffersReply response =
			new RawGLGenFramebuffersReply(clientIndex, sequenceNumber, n, ids);
		return new GLGenFramebuffersReplyEnvelope(response, serverIndex);
	}

	/**
	 * Mirrors readBody. The count field comes from response.n, while the number of ids written
	 * comes from the length of response.ids.
	 */
	public static void writeBody(RawGLGenFramebuffersReply response, XByteBuffer buffer) {
		// [byte] UNUSED @[4]
		buffer.putPAD8(4);
		// [INT32] n
		buffer.putINT32(response.n);
		// [byte] UNUSED @[16]
		buffer.putPAD8(16);
		// [ObjectHandle... r=n] ids
		buffer.putLISTofCARD32asInt(response.ids);
	}

	/**
	 * The count is decoded first because it fixes how many ids the list decode reads. Padding has
	 * no compressed form, and the client index and sequence number come from the caches.
	 */
	public static GLGenFramebuffersReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// [INT32] n
		int n = buffer.decodeINT32();
		// [ObjectHandle... r=n] ids
		int[] ids = buffer.decodeLISTofCARD32asInt(n);
		RawGLGenFramebuffersReply response =
			new RawGLGenFramebuffersReply(clientCache.index, requestCache.sequenceNumber, n, ids);
		return new GLGenFramebuffersReplyEnvelope(response, serverIndex);
	}

	/**
	 * Writes n and then the ids, the order decode expects, and nothing for the padding.
	 */
	public static void encode(RawGLGenFramebuffersReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// [INT32] n
		buffer.encodeINT32(response.n);
		// [ObjectHandle... r=n] ids
		buffer.encodeLISTofCARD32asInt(response.ids);
	}

	public GLGenFramebuffersReplyEnvelope(RawGLGenFramebuffersReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return getSize(this.response);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> o) {
		// Reserves everything except 8 bytes of the total. Five ids give 52 - 8 = 44, matching the
		// 24 fixed body bytes plus 20 bytes of ids.
		XByteBuffer buffer = o.need(getSize() - 8);
		writeBody(this.response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(this.response, requestCache, clientCache, buffer);
	}

}
