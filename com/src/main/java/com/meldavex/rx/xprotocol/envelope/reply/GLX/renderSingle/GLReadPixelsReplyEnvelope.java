/*
 * Converts the GLX ReadPixels reply between its raw form and the compressed stream form. The reply
 * carries only a byte array of pixel data, held in a RawGLReadPixelsReply, so its size depends on
 * that array. The raw body is 24 pad bytes followed by the pixel bytes. The compressed form drops
 * the padding and sends a length in 4-byte units ahead of the bytes; the decoder uses it to size
 * the array. The static factory ties this class to the GLX major opcode and the ReadPixels minor
 * opcode.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLReadPixelsReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLReadPixelsReplyEnvelope extends XReplyEnvelope<RawGLReadPixelsReply> {
	
	public static int getSize(RawGLReadPixelsReply response) {
		// Total size is the 32-byte fixed part, plus the pixel bytes, plus whatever
		// XByteBuffer.pad returns for that count.
		int size = 32;
		size += response.pixels.length;
		size += XByteBuffer.pad(response.pixels.length);
		return size;
	}
	
	public static GLReadPixelsReplyEnvelope create(int serialNumber, int clientIndex, long sequenceNumber,
			byte[] pixels) {
		
		RawGLReadPixelsReply response = new RawGLReadPixelsReply(clientIndex, sequenceNumber, pixels);
		return new GLReadPixelsReplyEnvelope(response, serialNumber);
	}
	
	public static GLReadPixelsReplyEnvelope readBody(int serialNumber, int clientIndex, long sequenceNumber,
			int length, XByteBuffer in) {
		
		in.skipPAD8(24);
		// length counts 4-byte units, so a length of 5 gives a 20-byte array; the 24 pad bytes
		// skipped above complete the fixed part.
		byte[] pixels = new byte[length<<2];
		in.getLISTofCARD8asByte(pixels, true);
		
		RawGLReadPixelsReply response= new RawGLReadPixelsReply(clientIndex, sequenceNumber, pixels);
		return new GLReadPixelsReplyEnvelope(response, serialNumber);
	}
		
	public static void writeBody(RawGLReadPixelsReply response, XByteBuffer out) {
		
		out.putPAD8(24);
		out.putLISTofCARD8asByte(response.pixels, true);
	}
	
	public static GLReadPixelsReplyEnvelope decode(int serialNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer in) {
		
		// The length is sent first so the decoder can size the array before reading the pixel
		// bytes; it uses the same 4-byte unit count as the raw reply.
		final int length = in.decodeLength();
		byte[] pixels = in.decodeLISTofCARD8asByte(length<<2);
		
		RawGLReadPixelsReply response = new RawGLReadPixelsReply(clientCache.index, requestCache.sequenceNumber,
				pixels);
		return new GLReadPixelsReplyEnvelope(response, serialNumber);
	}
		
	public static void encode(RawGLReadPixelsReply response, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XEncodeBuffer out) {
		
		// Turns the total size back into 4-byte units of pixel data: a 72-byte reply gives (72 -
		// 32) >> 2 = 10, and decode then reads 10 << 2 = 40 bytes.
		final int length = (getSize(response)-32)>>2;
		out.encodeLength(length);
		out.encodeLISTofCARD8asByte(response.pixels);
	}
	
	public GLReadPixelsReplyEnvelope(final RawGLReadPixelsReply response, final int serialNumber) {
		super(response, serialNumber);
	}
	
	@Override
	public int getSize() {
		return getSize(response);
	}
			
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// The body is everything after the first 8 bytes: the 24 pad bytes plus the pixel data and
		// its padding.
		XByteBuffer bb = out.need(this.getSize()-8);
		writeBody(response, bb);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer out) {
		encode(response, requestCache, clientCache, out);
	}
	
	public static final IReplyFactory<RawGLReadPixelsReply> factory = new IReplyFactory<RawGLReadPixelsReply>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		
		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_ReadPixels;
		}
		
		@Override
		public GLReadPixelsReplyEnvelope create(int remote, RawGLReadPixelsReply response) {
			return new GLReadPixelsReplyEnvelope(response, remote);
		}

		@Override
		public GLReadPixelsReplyEnvelope readBody(int serialNumber, int clientIndex,
				byte detail, long sequenceNumber, int length, XByteBuffer in) {
			// The header length is passed on because it sizes the pixel array.
			return GLReadPixelsReplyEnvelope.readBody(serialNumber, clientIndex, sequenceNumber, length, in);
		}
		
		@Override
		public GLReadPixelsReplyEnvelope decode(int serialNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer in) {
			return GLReadPixelsReplyEnvelope.decode(serialNumber, requestCache, clientCache, in);
		}
	};	
}
