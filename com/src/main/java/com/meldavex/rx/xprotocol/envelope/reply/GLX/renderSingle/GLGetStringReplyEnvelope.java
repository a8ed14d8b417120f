/*
 * Converts a GLX GetString reply between three forms: raw X wire bytes (readBody/writeBody), the
 * compressed stream (decode/encode through XDecodeBuffer/XEncodeBuffer), and a RawGLGetStringReply
 * held by the envelope. The static factory sends the GLX GetString minor opcode to these static
 * methods. The instance overrides of getSize, writeBody and encode pass the stored response to the
 * same statics, so the wire size, the wire layout and the compressed layout must change together.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetStringReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetStringReplyEnvelope extends XReplyEnvelope<RawGLGetStringReply> {
	/**
	 * Looked up by its major and minor opcode pair. Each method forwards to the static of the same
	 * name, and readBody drops the detail byte because this reply's body does not use it.
	 */
	public static final IReplyFactory<RawGLGetStringReply> factory = new IReplyFactory<RawGLGetStringReply>() {
		public OpCode getMajorOpCode() { return OpCode.GLX; }
		public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetString; }
		
		public GLGetStringReplyEnvelope create(int messageIndex, RawGLGetStringReply reply) {
			return new GLGetStringReplyEnvelope(reply, messageIndex);
		}
		public GLGetStringReplyEnvelope readBody(int messageIndex, int clientIndex, byte detail, long sequenceNumber, int replyLength, XByteBuffer buf) {
			return GLGetStringReplyEnvelope.readBody(messageIndex, clientIndex, sequenceNumber, replyLength, buf);
		}
		public GLGetStringReplyEnvelope decode(int messageIndex, SequenceNumberQueueEntry reqCache, ForwarderClientState client, XDecodeBuffer buf) {
			return GLGetStringReplyEnvelope.decode(messageIndex, reqCache, client, buf);
		}
	};
	
	/**
	 * Wire size in bytes. The fixed 32 is the 8 header bytes plus the 24 bytes of pad, n and pad
	 * that writeBody emits. The string's length and its padding from XByteBuffer.pad are added to
	 * that. The length comes from str.length(), not from the stored n field.
	 */
	public static int getSize(RawGLGetStringReply response) {
		int size = 32;
		size += response.str.length();
		size += XByteBuffer.pad(response.str.length());
		return size;
	}
	
	public static GLGetStringReplyEnvelope create(int messageIndex, int clientIndex, long sequenceNumber, int n, String str) {
		RawGLGetStringReply response = new RawGLGetStringReply(clientIndex, sequenceNumber, n, str);
		return new GLGetStringReplyEnvelope(response, messageIndex);
	}
	
	/**
	 * Reads the body after the 8-byte header: 4 pad bytes, the count n, 16 pad bytes, then n
	 * string bytes. The client index and sequence number come from the caller, not from the
	 * buffer.
	 */
	public static GLGetStringReplyEnvelope readBody(int messageIndex, int clientIndex, long sequenceNumber, int replyLength, XByteBuffer buf) {
		buf.skipPAD8(4); // pad
		int n = buf.getINT32();
		buf.skipPAD8(16); // pad
		// replyLength counts 4-byte words and is masked so it reads as unsigned. For example,
		// replyLength 3 allows n up to 12. A negative n, or one past the reply, is rejected before
		// any string bytes are read.
		if (n < 0 || n > (replyLength & 0xFFFFFFFFL) * 4)
			throw new IllegalArgumentException("GLGetString reply length " + n + " exceeds reply size");
		String str = buf.getSTRING8(n, true);
		RawGLGetStringReply response = new RawGLGetStringReply(clientIndex, sequenceNumber, n, str);
		return new GLGetStringReplyEnvelope(response, messageIndex);
	}
	
	public static void writeBody(RawGLGetStringReply response, XByteBuffer buf) {
		buf.putPAD8(4); // pad
		buf.putINT32(response.n);
		buf.putPAD8(16); // pad
		buf.putSTRING8(response.str, true);
	}
	
	/**
	 * The compressed form holds only n and the string, with no padding. The client index and
	 * sequence number are rebuilt from the forwarder's client state and the queued request entry.
	 */
	public static GLGetStringReplyEnvelope decode(int messageIndex, SequenceNumberQueueEntry reqCache, ForwarderClientState client, XDecodeBuffer buf) {
		int n = buf.decodeINT32();
		String str = buf.decodeString(n);
		
		RawGLGetStringReply response = new RawGLGetStringReply(client.index, reqCache.sequenceNumber, n, str);
		return new GLGetStringReplyEnvelope(response, messageIndex);
	}
	
	/**
	 * Must write fields in the order decode reads them. reqCache and client are not used here.
	 */
	public static void encode(RawGLGetStringReply response, SequenceNumberQueueEntry reqCache, ForwarderClientState client, XEncodeBuffer buf) {
		buf.encodeINT32(response.n);
		buf.encodeString(response.str);
	}
	/**********************
	 * Construction
	 *********************/
	public GLGetStringReplyEnvelope(RawGLGetStringReply response, int messageIndex) {
		super(response, messageIndex);
	}
	/**********************
	 * GLGetStringReplyEnvelope Implementation
	 *********************/
	@Override
	public int getSize() {
		return getSize(response);
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// The static writeBody emits exactly getSize() - 8 bytes (24 fixed bytes plus the string
		// and its pad), so that is the amount requested from the output buffer. The 8 header bytes
		// are outside this count.
		int size = this.getSize() - 8;
		XByteBuffer buf = (XByteBuffer) buffer.need(size);
		GLGetStringReplyEnvelope.writeBody(response, buf);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry reqCache, ForwarderClientState client, XEncodeBuffer buf) {
		encode(response, reqCache, client, buf);
	}
	
}
// End of GLGetStringReplyEnvelope
