/*
 * Converts the GLX IsVertexArrayNV reply between its raw 32-byte form and the compressed stream
 * form used by XEncodeBuffer and XDecodeBuffer. The reply carries one value, ret, held in a
 * RawGLIsVertexArrayReply. readBody and writeBody handle the 24 body bytes of the raw form, while
 * decode and encode move only ret and drop the padding. The static factory exposes the GLX major
 * opcode and the IsVertexArrayNV minor opcode, so callers can map this reply to these methods.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsVertexArrayReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLIsVertexArrayReplyEnvelope extends XReplyEnvelope<RawGLIsVertexArrayReply> {
	
	public static GLIsVertexArrayReplyEnvelope create(int serialNumber, int clientIndex, long sequenceNumber,
			int ret) {
		
		RawGLIsVertexArrayReply response = new RawGLIsVertexArrayReply(clientIndex, sequenceNumber, ret);
		return new GLIsVertexArrayReplyEnvelope(response, serialNumber);
	}
	
	public static GLIsVertexArrayReplyEnvelope readBody(int serialNumber, int clientIndex, long sequenceNumber,
			XByteBuffer in) {
		// The body is ret followed by 20 pad bytes, 24 bytes in all, which matches the 24 bytes
		// writeBody reserves; the 8 bytes ahead of the body are not read here.
		final int ret = in.getINT32();
		in.skipPAD8(20);
		
		RawGLIsVertexArrayReply response= new RawGLIsVertexArrayReply(clientIndex, sequenceNumber, ret);
		return new GLIsVertexArrayReplyEnvelope(response, serialNumber);
	}
		
	public static void writeBody(RawGLIsVertexArrayReply response, XByteBuffer out) {
		out.putINT32(response.ret);
		out.putPAD8(20);
	}
	
	public static GLIsVertexArrayReplyEnvelope decode(int serialNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer in) {
		
		final int ret = in.decodeINT32();
		// Client index and sequence number are not in the compressed stream but come from the
		// per-client and per-request caches, so encode writes only ret and decode reads only ret.
		RawGLIsVertexArrayReply response = new RawGLIsVertexArrayReply(clientCache.index, requestCache.sequenceNumber, ret);
		return new GLIsVertexArrayReplyEnvelope(response, serialNumber);
	}
		
	public static void encode(RawGLIsVertexArrayReply response, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XEncodeBuffer out) {
		out.encodeINT32(response.ret);
	}
	
	public GLIsVertexArrayReplyEnvelope(final RawGLIsVertexArrayReply response, final int serialNumber) {
		super(response, serialNumber);
	}
	
	@Override
	public int getSize() {
		// Fixed total: 8 bytes ahead of the body plus the 24-byte body written by writeBody.
		return 32;
	}
			
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Reserves exactly getSize() minus 8 bytes, so the static writeBody must emit exactly 24
		// bytes.
		XByteBuffer bb = out.need(24);
		writeBody(response, bb);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer out) {
		encode(response, requestCache, clientCache, out);
	}
	
	public static final IReplyFactory<RawGLIsVertexArrayReply> factory = new IReplyFactory<RawGLIsVertexArrayReply>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		
		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_IsVertexArrayNV;
		}
		
		@Override
		public GLIsVertexArrayReplyEnvelope create(int remote, RawGLIsVertexArrayReply response) {
			return new GLIsVertexArrayReplyEnvelope(response, remote);
		}

		@Override
		public GLIsVertexArrayReplyEnvelope readBody(int serialNumber, int clientIndex,
				byte detail, long sequenceNumber, int length, XByteBuffer in) {
			return GLIsVertexArrayReplyEnvelope.readBody(serialNumber, clientIndex, sequenceNumber, in);
		}
		
		@Override
		public GLIsVertexArrayReplyEnvelope decode(int serialNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer in) {
			return GLIsVertexArrayReplyEnvelope.decode(serialNumber, requestCache, clientCache, in);
		}
	};	
}
