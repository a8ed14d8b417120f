/*
 * Converts a GLX GetTexEnvfv reply, whose payload is either one float or a list of floats, between
 * X wire bytes, the compressed stream and a RawGLGetTexEnvfvReply holding a RawGLXNewSingleFloat.
 * The count n picks the shape everywhere: n == 1 means a single inline param followed by padding,
 * and any other n means padding followed by n floats. getSize, readBody, writeBody, decode and
 * encode all branch on that same test, so a layout change has to be made in all five.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexEnvfvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetTexEnvfvReplyEnvelope extends XReplyEnvelope<RawGLGetTexEnvfvReply> {
	/**
	 * Factory for the GLX GetTexEnvfv minor opcode. Its methods forward to the statics below, and
	 * readBody drops the detail byte, which this reply does not use.
	 */
	public static final IReplyFactory<RawGLGetTexEnvfvReply> factory = new IReplyFactory<RawGLGetTexEnvfvReply>() {
		public OpCode getMajorOpCode() { return OpCode.GLX; }
		public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetTexEnvfv; }
		
		public GLGetTexEnvfvReplyEnvelope create(int messageIndex, RawGLGetTexEnvfvReply reply) {
			return new GLGetTexEnvfvReplyEnvelope(reply, messageIndex);
		}
		public GLGetTexEnvfvReplyEnvelope readBody(int messageIndex, int clientIndex, byte detail, long sequenceNumber, int replyLength, XByteBuffer buf) {
			return GLGetTexEnvfvReplyEnvelope.readBody(messageIndex, clientIndex, sequenceNumber, replyLength, buf);
		}
		public GLGetTexEnvfvReplyEnvelope decode(int messageIndex, SequenceNumberQueueEntry reqCache, ForwarderClientState client, XDecodeBuffer buf) {
			return GLGetTexEnvfvReplyEnvelope.decode(messageIndex, reqCache, client, buf);
		}
	};
	
	/**
	 * Starts at 16 bytes: the 8 header bytes, 4 pad bytes and the 4-byte n. With n == 1, the float
	 * and 12 pad bytes make 32 in all. Otherwise 16 pad bytes and 4 bytes per entry follow; for
	 * example, 4 params give 16 + 16 + 16 = 48.
	 */
	public static int getSize(RawGLGetTexEnvfvReply response) {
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
		// Counts params.length rather than n, so when n != 1 params must be non-null. It must also
		// hold n entries for the size to match what writeBody writes.
		if (response.single.n != 1) {
			// params
			int count = response.single.params.length;
			size += 4 * count;
		}
		return size;
	}
	
	public static GLGetTexEnvfvReplyEnvelope create(int messageIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleFloat single) {
		RawGLGetTexEnvfvReply response = new RawGLGetTexEnvfvReply(clientIndex, sequenceNumber, single);
		return new GLGetTexEnvfvReplyEnvelope(response, messageIndex);
	}
	
	/**
	 * Mirrors writeBody: 4 pad bytes and n, then either the param and 12 pad bytes, or 16 pad
	 * bytes and the list.
	 */
	public static GLGetTexEnvfvReplyEnvelope readBody(int messageIndex, int clientIndex, long sequenceNumber, int replyLength, XByteBuffer buf) {
		buf.skipPAD8(4); // pad
		// If the unsigned value is 2^31 or more, the int cast makes n negative, and the range
		// check below rejects it.
		int n = (int) buf.getCARD32asInt();
		float param = 0; // initializer
		if (n == 1) {
			// param
			param = buf.getFLOAT32();
		}
		if (n == 1) {
			buf.skipPAD8(12); // pad
		}
		if (n != 1) {
			buf.skipPAD8(16); // pad
		}
		// params
		long count = (n != 1) ? n : 0;
		float params[] = null; // initializer
		// Each float is one 4-byte word, so count is compared directly with the unsigned
		// replyLength; for example, replyLength 4 allows up to 4 floats. The check runs before the
		// array is allocated, so the allocation is bounded by the reply size.
		if (count < 0 || count > (replyLength & 0xFFFFFFFFL))
			throw new IllegalArgumentException("GLGetTexEnvfv reply count " + n + " exceeds reply size");
		if (n != 1) {
			params = new float[(int)count];
			buf.getLISTofFLOAT32(params);
		}
		
		// param stays 0 when a list was read, and params stays null when n == 1.
		RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);
		RawGLGetTexEnvfvReply response = new RawGLGetTexEnvfvReply(clientIndex, sequenceNumber, single);
		return new GLGetTexEnvfvReplyEnvelope(response, messageIndex);
	}
	
	public static void writeBody(RawGLGetTexEnvfvReply response, XByteBuffer buf) {
		buf.putPAD8(4); // pad
		buf.putCARD32asInt(response.single.n);
		if (response.single.n == 1)
			buf.putFLOAT32(response.single.param);
		if (response.single.n == 1)
			buf.putPAD8(12); // pad
		if (response.single.n != 1)
			buf.putPAD8(16); // pad
		if (response.single.n != 1)
			buf.putLISTofFLOAT32(response.single.params);
	}
	
	/**
	 * The compressed form has n, then either the float or the list, with no padding. The client
	 * index and sequence number come from the forwarder state, not the stream.
	 */
	public static GLGetTexEnvfvReplyEnvelope decode(int messageIndex, SequenceNumberQueueEntry reqCache, ForwarderClientState client, XDecodeBuffer buf) {
		int n = (int) buf.decodeCARD32asInt();
		float param = 0; // initializer
		if (n == 1) {
			// param
			param = buf.decodeFLOAT32();
		}
		// params
		long count = (n != 1) ? n : 0;
		float params[] = null; // initializer
		if (n != 1){
			params = buf.decodeLISTofFLOAT32((int)count);
		}
		
		RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);
		RawGLGetTexEnvfvReply response = new RawGLGetTexEnvfvReply(client.index, reqCache.sequenceNumber, single);
		return new GLGetTexEnvfvReplyEnvelope(response, messageIndex);
	}
	
	/**
	 * Writes fields in decode's order. decode reads back exactly n floats, so for n != 1 the
	 * params length must equal n.
	 */
	public static void encode(RawGLGetTexEnvfvReply response, SequenceNumberQueueEntry reqCache, ForwarderClientState client, XEncodeBuffer buf) {
		buf.encodeCARD32asInt(response.single.n);
		if (response.single.n == 1) {
			buf.encodeFLOAT32(response.single.param);
		}
		if (response.single.n != 1)
			buf.encodeLISTofFLOAT32(response.single.params);
	}
	/**********************
	 * Construction
	 *********************/
	public GLGetTexEnvfvReplyEnvelope(RawGLGetTexEnvfvReply response, int messageIndex) {
		super(response, messageIndex);
	}
	/**********************
	 * GLGetTexEnvfvReplyEnvelope Implementation
	 *********************/
	@Override
	public int getSize() {
		return getSize(response);
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// The static writeBody emits getSize() - 8 bytes, everything except the 8 header bytes, so
		// that is the space requested from the output buffer.
		int size = this.getSize() - 8;
		XByteBuffer buf = (XByteBuffer) buffer.need(size);
		GLGetTexEnvfvReplyEnvelope.writeBody(response, buf);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry reqCache, ForwarderClientState client, XEncodeBuffer buf) {
		encode(response, reqCache, client, buf);
	}
	
}
// End of GLGetTexEnvfvReplyEnvelope
