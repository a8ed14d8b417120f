/*
 * Converts the GLX MapBuffer reply between its raw 32-byte form and the compressed stream form.
 * The reply carries success and two 32-bit words, addressLow and addressHigh, held in a
 * RawGLMapBufferReply. readBody and writeBody handle the 24-byte raw body with its padding, while
 * decode and encode carry only the three data fields and take client index and sequence number
 * from the caches. The static factory ties this class to the GLX major opcode and the MapBuffer
 * minor opcode.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLMapBufferReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLMapBufferReplyEnvelope extends XReplyEnvelope<RawGLMapBufferReply> {
	
	public static GLMapBufferReplyEnvelope create(int serialNumber, int clientIndex, long sequenceNumber,
			int success, int addressLow, int addressHigh) {
		
		RawGLMapBufferReply response = new RawGLMapBufferReply(clientIndex, sequenceNumber, success, addressLow, addressHigh);
		return new GLMapBufferReplyEnvelope(response, serialNumber);
	}
	
	public static GLMapBufferReplyEnvelope readBody(int serialNumber, int clientIndex, long sequenceNumber,
			XByteBuffer in) {
		
		// Body layout is 4 pad bytes, success, addressLow, addressHigh, then 8 pad bytes, 24 bytes
		// in all; writeBody emits the same fields in the same order.
		in.skipPAD8(4);
		final int success = in.getINT32();
		// The two address words are read as unsigned 32-bit values but kept in separate ints and
		// never combined here, so an int can look negative when its top bit is set.
		final int addressLow = in.getCARD32asInt();
		final int addressHigh = in.getCARD32asInt();
		in.skipPAD8(8);
		
		RawGLMapBufferReply response= new RawGLMapBufferReply(clientIndex, sequenceNumber, success, addressLow,
				addressHigh);
		return new GLMapBufferReplyEnvelope(response, serialNumber);
	}
		
	public static void writeBody(RawGLMapBufferReply response, XByteBuffer out) {
		out.putPAD8(4);
		out.putINT32(response.success);
		out.putCARD32asInt(response.addressLow);
		out.putCARD32asInt(response.addressHigh);
		out.putPAD8(8);
	}
	
	public static GLMapBufferReplyEnvelope decode(int serialNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer in) {
		
		// Only the three data fields travel in the compressed stream, in this order, which encode
		// must keep; the pad bytes are not sent and writeBody puts them back.
		final int success = in.decodeINT32();
		final int addressLow = in.decodeCARD32asInt();
		final int addressHigh = in.decodeCARD32asInt();
		
		// Client index and sequence number come from the caches, not from the stream.
		RawGLMapBufferReply response = new RawGLMapBufferReply(clientCache.index, requestCache.sequenceNumber,
				success, addressLow, addressHigh);
		return new GLMapBufferReplyEnvelope(response, serialNumber);
	}
		
	public static void encode(RawGLMapBufferReply response, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XEncodeBuffer out) {
		out.encodeINT32(response.success);
		out.encodeCARD32asInt(response.addressLow);
		out.encodeCARD32asInt(response.addressHigh);
	}
	
	public GLMapBufferReplyEnvelope(final RawGLMapBufferReply response, final int serialNumber) {
		super(response, serialNumber);
	}
	
	@Override
	public int getSize() {
		// Fixed total: 8 bytes ahead of the body plus the 24-byte body.
		return 32;
	}
			
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Reserves getSize() minus 8 bytes, the exact amount the static writeBody fills.
		XByteBuffer bb = out.need(24);
		writeBody(response, bb);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer out) {
		encode(response, requestCache, clientCache, out);
	}
	
	public static final IReplyFactory<RawGLMapBufferReply> factory = new IReplyFactory<RawGLMapBufferReply>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		
		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_MapBuffer;
		}
		
		@Override
		public GLMapBufferReplyEnvelope create(int remote, RawGLMapBufferReply response) {
			return new GLMapBufferReplyEnvelope(response, remote);
		}

		@Override
		public GLMapBufferReplyEnvelope readBody(int serialNumber, int clientIndex,
				byte detail, long sequenceNumber, int length, XByteBuffer in) {
			return GLMapBufferReplyEnvelope.readBody(serialNumber, clientIndex, sequenceNumber, in);
		}
		
		@Override
		public GLMapBufferReplyEnvelope decode(int serialNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer in) {
			return GLMapBufferReplyEnvelope.decode(serialNumber, requestCache, clientCache, in);
		}
	};	
}
