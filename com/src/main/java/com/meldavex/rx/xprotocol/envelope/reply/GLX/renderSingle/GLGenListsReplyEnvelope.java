/*
 * Reads, writes and compresses the GLX GenLists reply, whose body holds a single CARD32 value ret
 * followed by padding. readBody and writeBody use the same fixed 24-byte body layout, and decode
 * and encode pass only ret through the compressed stream. The reply rebuilt from compressed data
 * takes its client index and sequence number from cached state rather than from the stream. The
 * nested factory offers these methods under the GLX major opcode and the GenLists minor opcode.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenListsReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGenListsReplyEnvelope extends XReplyEnvelope<RawGLGenListsReply> {

	/**
	 * Routes the interface calls to the static methods below. The detail byte and bodyLength are
	 * not passed on because the body size is fixed.
	 */
	public static final IReplyFactory<RawGLGenListsReply> factory = new IReplyFactory<RawGLGenListsReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GenLists;
		}

		@Override
		public GLGenListsReplyEnvelope create(int serverIndex, RawGLGenListsReply response) {
			return new GLGenListsReplyEnvelope(response, serverIndex);
		}

		@Override
		public GLGenListsReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sn, int bodyLength, XByteBuffer buffer) {
			return GLGenListsReplyEnvelope.readBody(serverIndex, clientIndex, sn, buffer);
		}

		@Override
		public GLGenListsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLGenListsReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}

	};

	public static GLGenListsReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int ret) {
		RawGLGenListsReply response =
			new RawGLGenListsReply(clientIndex, sequenceNumber, ret);
		return new GLGenListsReplyEnvelope(response, serverIndex);
	}

	/**
	 * Reads the 4-byte ret and skips 20 pad bytes, consuming exactly the 24-byte body.
	 */
	public static GLGenListsReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
		// [CARD32] ret
		int ret = buffer.getCARD32asInt();
		// [byte] UNUSED @[20]
		buffer.skipPAD8(20);
		RawGLGenListsReply response =
			new RawGLGenListsReply(clientIndex, sequenceNumber, ret);
		return new GLGenListsReplyEnvelope(response, serverIndex);
	}

	/**
	 * Writes ret and then 20 pad bytes, the same 24-byte layout that readBody consumes.
	 */
	public static void writeBody(RawGLGenListsReply response, XByteBuffer buffer) {
		// [CARD32] ret
		buffer.putCARD32asInt(response.ret);
		// [byte] UNUSED @[20]
		buffer.putPAD8(20);
	}

	/**
	 * Only ret is read from the compressed stream. The client index comes from clientCache and the
	 * sequence number from requestCache.
	 */
	public static GLGenListsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// [CARD32] ret
		int ret = buffer.decodeCARD32asInt();
		RawGLGenListsReply response =
			new RawGLGenListsReply(clientCache.index, requestCache.sequenceNumber, ret);
		return new GLGenListsReplyEnvelope(response, serverIndex);
	}

	/**
	 * Must stay in step with decode: one CARD32 and nothing else, since the padding is never
	 * encoded.
	 */
	public static void encode(RawGLGenListsReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// [CARD32] ret
		buffer.encodeCARD32asInt(response.ret);
	}

	public GLGenListsReplyEnvelope(RawGLGenListsReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		// Fixed at 32 bytes: a 24-byte body of ret plus padding, and 8 bytes that writeBody does
		// not write.
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> o) {
		// Reserves the 24 bytes filled by the static writeBody, which is the 32 from getSize less
		// 8.
		XByteBuffer buffer = o.need(24);
		writeBody(this.response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(this.response, requestCache, clientCache, buffer);
	}

}
