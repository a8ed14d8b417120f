/*
 * Converts a GLX GetTexGendv reply, whose payload is either one double or a list of doubles,
 * between X wire bytes, the compressed stream and a RawGLGetTexGendvReply holding a
 * RawGLXNewSingleDouble. n == 1 selects an inline 8-byte param followed by 8 pad bytes; any other
 * n selects 16 pad bytes followed by n doubles. The same test on n runs through getSize, readBody,
 * writeBody, decode and encode, which must all agree. Doubles take two 4-byte words each, which
 * changes the padding and the bound check compared with the float and int replies.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleDouble;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexGendvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetTexGendvReplyEnvelope extends XReplyEnvelope<RawGLGetTexGendvReply> {
	/**
	 * Factory for GLX with the GetTexGendv minor opcode. It forwards to the statics below and
	 * drops the unused detail byte in readBody.
	 */
	public static final IReplyFactory<RawGLGetTexGendvReply> factory = new IReplyFactory<RawGLGetTexGendvReply>() {
		public OpCode getMajorOpCode() { return OpCode.GLX; }
		public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetTexGendv; }
		
		public GLGetTexGendvReplyEnvelope create(int messageIndex, RawGLGetTexGendvReply reply) {
			return new GLGetTexGendvReplyEnvelope(reply, messageIndex);
		}
		public GLGetTexGendvReplyEnvelope readBody(int messageIndex, int clientIndex, byte detail, long sequenceNumber, int replyLength, XByteBuffer buf) {
			return GLGetTexGendvReplyEnvelope.readBody(messageIndex, clientIndex, sequenceNumber, replyLength, buf);
		}
		public GLGetTexGendvReplyEnvelope decode(int messageIndex, SequenceNumberQueueEntry reqCache, ForwarderClientState client, XDecodeBuffer buf) {
			return GLGetTexGendvReplyEnvelope.decode(messageIndex, reqCache, client, buf);
		}
	};
	
	/**
	 * Starts at 16 bytes: the 8 header bytes, 4 pad bytes and the 4-byte n. In single form, the
	 * 8-byte double and 8 pad bytes give 32. In list form, 16 pad bytes and 8 bytes per double
	 * follow; for example, 3 doubles give 16 + 16 + 24 = 56.
	 */
	public static int getSize(RawGLGetTexGendvReply response) {
		int size = 16;
		// param
		if (response.single.n == 1)
			size += 8;
		// pad
		if (response.single.n == 1)
			size += 8;
		// pad
		if (response.single.n != 1)
			size += 16;
		// Uses params.length, so in list form params must be non-null and contain n doubles for
		// the size to match writeBody's output.
		if (response.single.n != 1) {
			// params
			int count = response.single.params.length;
			size += 8 * count;
		}
		return size;
	}
	
	public static GLGetTexGendvReplyEnvelope create(int messageIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleDouble single) {
		RawGLGetTexGendvReply response = new RawGLGetTexGendvReply(clientIndex, sequenceNumber, single);
		return new GLGetTexGendvReplyEnvelope(response, messageIndex);
	}
	
	/**
	 * Reads what writeBody writes: 4 pad bytes and n, then the double and 8 pad bytes, or 16 pad
	 * bytes and the list.
	 */
	public static GLGetTexGendvReplyEnvelope readBody(int messageIndex, int clientIndex, long sequenceNumber, int replyLength, XByteBuffer buf) {
		buf.skipPAD8(4); // pad
		// An unsigned value of 2^31 or more becomes negative through the int cast and fails the
		// range check below.
		int n = (int) buf.getCARD32asInt();
		double param = 0; // initializer
		if (n == 1) {
			// param
			param = buf.getFLOAT64();
		}
		if (n == 1) {
			buf.skipPAD8(8); // pad
		}
		if (n != 1) {
			buf.skipPAD8(16); // pad
		}
		// params
		long count = (n != 1) ? n : 0;
		double params[] = null; // initializer
		// Each double spans two 4-byte words, hence count * 2 against the unsigned replyLength;
		// for example, replyLength 6 allows up to 3 doubles. count is a long, so the doubling
		// cannot overflow, and the check comes before the array is allocated.
		if (count < 0 || count * 2 > (replyLength & 0xFFFFFFFFL))
			throw new IllegalArgumentException("GLGetTexGendv reply count " + n + " exceeds reply size");
		if (n != 1) {
			params = new double[(int)count];
			buf.getLISTofFLOAT64(params);
		}
		
		// param stays 0 in list form, and params stays null in single form.
		RawGLXNewSingleDouble single = new RawGLXNewSingleDouble(n, param, params);
		RawGLGetTexGendvReply response = new RawGLGetTexGendvReply(clientIndex, sequenceNumber, single);
		return new GLGetTexGendvReplyEnvelope(response, messageIndex);
	}
	
	public static void writeBody(RawGLGetTexGendvReply response, XByteBuffer buf) {
		buf.putPAD8(4); // pad
		buf.putCARD32asInt(response.single.n);
		if (response.single.n == 1)
			buf.putFLOAT64(response.single.param);
		if (response.single.n == 1)
			buf.putPAD8(8); // pad
		if (response.single.n != 1)
			buf.putPAD8(16); // pad
		if (response.single.n != 1)
			buf.putLISTofFLOAT64(response.single.params);
	}
	
	/**
	 * The compressed form is n followed by either the double or the list, with no padding. The
	 * client index and sequence number come from the forwarder's state rather than the stream.
	 */
	public static GLGetTexGendvReplyEnvelope decode(int messageIndex, SequenceNumberQueueEntry reqCache, ForwarderClientState client, XDecodeBuffer buf) {
		int n = (int) buf.decodeCARD32asInt();
		double param = 0; // initializer
		if (n == 1) {
			// param
			param = buf.decodeFLOAT64();
		}
		// params
		long count = (n != 1) ? n : 0;
		double params[] = null; // initializer
		if (n != 1)
			params = buf.decodeLISTofFLOAT64((int)count);
		
		RawGLXNewSingleDouble single = new RawGLXNewSingleDouble(n, param, params);
		RawGLGetTexGendvReply response = new RawGLGetTexGendvReply(client.index, reqCache.sequenceNumber, single);
		return new GLGetTexGendvReplyEnvelope(response, messageIndex);
	}
	
	/**
	 * Writes in decode's order. decode reads exactly n doubles for a list, so params must hold n
	 * entries.
	 */
	public static void encode(RawGLGetTexGendvReply response, SequenceNumberQueueEntry reqCache, ForwarderClientState client, XEncodeBuffer buf) {
		buf.encodeCARD32asInt(response.single.n);
		if (response.single.n == 1)
			buf.encodeFLOAT64(response.single.param);
		if (response.single.n != 1)
			buf.encodeLISTofFLOAT64(response.single.params);
	}
	/**********************
	 * Construction
	 *********************/
	public GLGetTexGendvReplyEnvelope(RawGLGetTexGendvReply response, int messageIndex) {
		super(response, messageIndex);
	}
	/**********************
	 * GLGetTexGendvReplyEnvelope Implementation
	 *********************/
	@Override
	public int getSize() {
		return GLGetTexGendvReplyEnvelope.getSize(response);
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// The static writeBody emits getSize() - 8 bytes, leaving out the 8 header bytes, so that
		// many bytes are requested from the output buffer.
		int size = this.getSize() - 8;
		XByteBuffer buf = (XByteBuffer) buffer.need(size);
		GLGetTexGendvReplyEnvelope.writeBody(response, buf);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry reqCache, ForwarderClientState client, XEncodeBuffer buf) {
		encode(response, reqCache, client, buf);
	}
	
}
// End of GLGetTexGendvReplyEnvelope
