/*
 * Converts a GLX GetTexEnviv reply, whose payload is either one int or a list of ints, between X
 * wire bytes, the compressed stream and a RawGLGetTexEnvivReply holding a RawGLXNewSingleInteger.
 * The count n decides the shape: n == 1 carries one inline param followed by 12 pad bytes, and any
 * other n carries 16 pad bytes followed by n ints. getSize, readBody, writeBody, decode and encode
 * all test n the same way, so their layouts must stay identical.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexEnvivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetTexEnvivReplyEnvelope extends XReplyEnvelope<RawGLGetTexEnvivReply> {
	/**
	 * Factory keyed by GLX and the GetTexEnviv minor opcode. Each method forwards to the matching
	 * static, and readBody ignores the detail byte.
	 */
	public static final IReplyFactory<RawGLGetTexEnvivReply> factory = new IReplyFactory<RawGLGetTexEnvivReply>() {
		public OpCode getMajorOpCode() { return OpCode.GLX; }
		public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetTexEnviv; }
		
		public GLGetTexEnvivReplyEnvelope create(int messageIndex, RawGLGetTexEnvivReply reply) {
			return new GLGetTexEnvivReplyEnvelope(reply, messageIndex);
		}
		public GLGetTexEnvivReplyEnvelope readBody(int messageIndex, int clientIndex, byte detail, long sequenceNumber, int replyLength, XByteBuffer buf) {
			return GLGetTexEnvivReplyEnvelope.readBody(messageIndex, clientIndex, sequenceNumber, replyLength, buf);
		}
		public GLGetTexEnvivReplyEnvelope decode(int messageIndex, SequenceNumberQueueEntry reqCache, ForwarderClientState client, XDecodeBuffer buf) {
			return GLGetTexEnvivReplyEnvelope.decode(messageIndex, reqCache, client, buf);
		}
	};
	
	/**
	 * 16 bytes cover the 8 header bytes, 4 pad bytes and the 4-byte n. A single value adds 4 + 12
	 * for a total of 32. A list adds 16 pad bytes plus 4 per int; for example, 3 ints give 16 + 16
	 * + 12 = 44.
	 */
	public static int getSize(RawGLGetTexEnvivReply response) {
		int size = 16;
		// param
		if (response.single.n == 1)
			size += 4;
		// pad
		if (response.single.n == 1)
			size += 12;
		// pad
		if (response.single.n != 1)
			size += 16;
		// The size comes from params.length, not n, so for n != 1 params must be non-null and n
		// long to agree with the bytes writeBody puts out.
		if (response.single.n != 1) {
			// params
			int count = response.single.params.length;
			size += 4 * count;
		}
		return size;
	}
	
	public static GLGetTexEnvivReplyEnvelope create(int messageIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleInteger single) {
		RawGLGetTexEnvivReply response = new RawGLGetTexEnvivReply(clientIndex, sequenceNumber, single);
		return new GLGetTexEnvivReplyEnvelope(response, messageIndex);
	}
	
	/**
	 * Reads the body that follows the 8-byte header, in exactly the order writeBody writes it.
	 */
	public static GLGetTexEnvivReplyEnvelope readBody(int messageIndex, int clientIndex, long sequenceNumber, int replyLength, XByteBuffer buf) {
		buf.skipPAD8(4); // pad
		// A value of 2^31 or more turns negative through the int cast, and the range check below
		// rejects it.
		int n = (int) buf.getCARD32asInt();
		int param = 0; // initializer
		if (n == 1) {
			// param
			param = buf.getINT32();
		}
		if (n == 1) {
			buf.skipPAD8(12); // pad
		}
		if (n != 1) {
			buf.skipPAD8(16); // pad
		}
		// params
		long count = (n != 1) ? n : 0;
		int params[] = null; // initializer
		// Each int is one 4-byte word, so count may not exceed the unsigned replyLength; for
		// example, replyLength 5 allows 5 ints. Checking first keeps the array allocation bounded
		// by the reply.
		if (count < 0 || count > (replyLength & 0xFFFFFFFFL))
			throw new IllegalArgumentException("GLGetTexEnviv reply count " + n + " exceeds reply size");
		if (n != 1) {
			params = new int[(int)count];
			buf.getLISTofINT32(params);
		}
		
		// param stays 0 in list form, and params stays null in single form.
		RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
		RawGLGetTexEnvivReply response = new RawGLGetTexEnvivReply(clientIndex, sequenceNumber, single);
		return new GLGetTexEnvivReplyEnvelope(response, messageIndex);
	}
	
	public static void writeBody(RawGLGetTexEnvivReply response, XByteBuffer buf) {
		buf.putPAD8(4); // pad
		buf.putCARD32asInt(response.single.n);
		if (response.single.n == 1)
			buf.putINT32(response.single.param);
		if (response.single.n == 1)
			buf.putPAD8(12); // pad
		if (response.single.n != 1)
			buf.putPAD8(16); // pad
		if (response.single.n != 1)
			buf.putLISTofINT32(response.single.params);
	}
	
	/**
	 * The compressed form has no padding: just n, then the int or the list. The client index and
	 * sequence number come from the forwarder's client state and request entry.
	 */
	public static GLGetTexEnvivReplyEnvelope decode(int messageIndex, SequenceNumberQueueEntry reqCache, ForwarderClientState client, XDecodeBuffer buf) {
		int n = (int) buf.decodeCARD32asInt();
		int param = 0; // initializer
		if (n == 1) {
			// param
			param = buf.decodeINT32();
		}
		// params
		long count = (n != 1) ? n : 0;
		int params[] = null; // initializer
		if (n != 1)
			params = buf.decodeLISTofINT32((int)count);
		
		RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
		RawGLGetTexEnvivReply response = new RawGLGetTexEnvivReply(client.index, reqCache.sequenceNumber, single);
		return new GLGetTexEnvivReplyEnvelope(response, messageIndex);
	}
	
	/**
	 * Must match decode's read order. decode takes exactly n ints for the list, so params must
	 * hold n entries.
	 */
	public static void encode(RawGLGetTexEnvivReply response, SequenceNumberQueueEntry reqCache, ForwarderClientState client, XEncodeBuffer buf) {
		buf.encodeCARD32asInt(response.single.n);
		if (response.single.n == 1)
			buf.encodeINT32(response.single.param);
		if (response.single.n != 1)
			buf.encodeLISTofINT32(response.single.params);
	}
	
	/**********************
	 * Construction
	 *********************/
	public GLGetTexEnvivReplyEnvelope(RawGLGetTexEnvivReply response, int messageIndex) {
		super(response, messageIndex);
	}
	/**********************
	 * GLGetTexEnvivReplyEnvelope Implementation
	 *********************/
	@Override
	public int getSize() {
		return GLGetTexEnvivReplyEnvelope.getSize(response);
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// The static writeBody writes getSize() - 8 bytes, omitting the 8 header bytes, and that
		// is what is requested from the output buffer.
		int size = this.getSize() - 8;
		XByteBuffer buf = (XByteBuffer) buffer.need(size);
		GLGetTexEnvivReplyEnvelope.writeBody(response, buf);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry reqCache, ForwarderClientState client, XEncodeBuffer buf) {
		encode(response, reqCache, client, buf);
	}
	
}
// End of GLGetTexEnvivReplyEnvelope
