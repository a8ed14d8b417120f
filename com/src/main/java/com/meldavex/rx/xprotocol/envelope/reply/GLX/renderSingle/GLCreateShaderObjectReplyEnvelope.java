/*
 * Reads, writes and compresses the reply that carries one shader handle for the GLX
 * CreateShaderObjectARB request. readBody parses the raw reply and writeBody re-emits it with the
 * same layout. decode and encode handle the compressed stream and must read and write the same
 * fields in the same order. Every path ends in a RawGLCreateShaderObjectReply wrapped with the
 * server index. The nested factory offers these static methods under the GLX major opcode and the
 * CreateShaderObjectARB minor opcode.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLCreateShaderObjectReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLCreateShaderObjectReplyEnvelope extends XReplyEnvelope<RawGLCreateShaderObjectReply> {

	/**
	 * Routes the interface calls to the static methods below. readBody drops the detail byte and
	 * bodyLength because this reply body always has the same 24-byte layout.
	 */
	public static final IReplyFactory<RawGLCreateShaderObjectReply> factory = new IReplyFactory<RawGLCreateShaderObjectReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_CreateShaderObjectARB;
		}

		@Override
		public GLCreateShaderObjectReplyEnvelope create(int serverIndex, RawGLCreateShaderObjectReply response) {
			return new GLCreateShaderObjectReplyEnvelope(response, serverIndex);
		}

		@Override
		public GLCreateShaderObjectReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sn, int bodyLength, XByteBuffer buffer) {
			return GLCreateShaderObjectReplyEnvelope.readBody(serverIndex, clientIndex, sn, buffer);
		}

		@Override
		public GLCreateShaderObjectReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLCreateShaderObjectReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}

	};

	public static GLCreateShaderObjectReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int shader) {
		RawGLCreateShaderObjectReply response =
			new RawGLCreateShaderObjectReply(clientIndex, sequenceNumber, shader);
		return new GLCreateShaderObjectReplyEnvelope(response, serverIndex);
	}

	/**
	 * Consumes exactly 24 body bytes, a 4-byte handle and then 20 pad bytes, so the next read
	 * starts just after this reply's body.
	 */
	public static GLCreateShaderObjectReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
		// [ObjectHandle] shader
		int shader = buffer.getCARD32asInt();
		// [byte] UNUSED @[20]
		buffer.skipPAD8(20);
		RawGLCreateShaderObjectReply response =
			new RawGLCreateShaderObjectReply(clientIndex, sequenceNumber, shader);
		return new GLCreateShaderObjectReplyEnvelope(response, serverIndex);
	}

	/**
	 * Mirrors readBody byte for byte, so a change to either layout must be made in both.
	 */
	public static void writeBody(RawGLCreateShaderObjectReply response, XByteBuffer buffer) {
		// [ObjectHandle] shader
		buffer.putCARD32asInt(response.shader);
		// [byte] UNUSED @[20]
		buffer.putPAD8(20);
	}

	/**
	 * Only the handle is carried in the compressed stream. Padding is dropped, and the client
	 * index and sequence number come from clientCache and requestCache instead of being read.
	 */
	public static GLCreateShaderObjectReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// [ObjectHandle] shader
		int shader = buffer.decodeCARD32asInt();
		RawGLCreateShaderObjectReply response =
			new RawGLCreateShaderObjectReply(clientCache.index, requestCache.sequenceNumber, shader);
		return new GLCreateShaderObjectReplyEnvelope(response, serverIndex);
	}

	/**
	 * Must write exactly what decode reads, in the same order, or the decoder falls out of step
	 * with the stream.
	 */
	public static void encode(RawGLCreateShaderObjectReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// [ObjectHandle] shader
		buffer.encodeCARD32asInt(response.shader);
	}

	public GLCreateShaderObjectReplyEnvelope(RawGLCreateShaderObjectReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		// Fixed at 32 bytes: the 4-byte handle and 20 pad bytes make up the 24-byte body, and
		// writeBody does not produce the other 8.
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> o) {
		// Asks for the 24 body bytes that the static writeBody fills, which is 32 from getSize
		// less the 8 bytes outside the body.
		XByteBuffer buffer = o.need(24);
		writeBody(this.response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(this.response, requestCache, clientCache, buffer);
	}

}
