/*
 * Converts the GLX GetShaderSourceARB reply, a size field and the source string, between the X
 * wire layout and the forwarder's compressed stream, wrapped in an envelope tagged with the server
 * index. The factory reports the GLX major opcode and the GetShaderSourceARB minor opcode, and
 * routes create, readBody and decode to the static methods. Wire methods deal only with the body
 * after the 8-byte header. The compressed form is just size followed by the string, read back in
 * that same order.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetShaderSourceReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetShaderSourceReplyEnvelope extends XReplyEnvelope<RawGLGetShaderSourceReply> {

	public static final IReplyFactory<RawGLGetShaderSourceReply> factory = new IReplyFactory<RawGLGetShaderSourceReply>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		
		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetShaderSourceARB;
		}
		
		@Override
		public GLGetShaderSourceReplyEnvelope create(int serverIndex, RawGLGetShaderSourceReply response) {
			return new GLGetShaderSourceReplyEnvelope(response, serverIndex);
		}
		
		@Override
		public GLGetShaderSourceReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer in) {
			return GLGetShaderSourceReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, in);
		}
		
		@Override
		public GLGetShaderSourceReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XDecodeBuffer in) {
			return GLGetShaderSourceReplyEnvelope.decode(serverIndex, requestState, clientState, in);
		}
	};
	
	public static int getSize(RawGLGetShaderSourceReply response) {
		// Size is 32 fixed bytes plus the source's character count padded by XByteBuffer.pad; a
		// 10-character source gives 32 + 10 + 2 = 44.
		int s = 32;
		s += (response.src.length()); s += XByteBuffer.pad(response.src.length());
		return s;
	}
	
	public static GLGetShaderSourceReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
			int size, String src) {
		
		RawGLGetShaderSourceReply response = new RawGLGetShaderSourceReply(clientIndex, sequenceNumber,
				size, src);
		
		return new GLGetShaderSourceReplyEnvelope(response, serverIndex);
	}
	public static GLGetShaderSourceReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
			int length, XByteBuffer in) {
		
		// 4 reserved bytes, the size field and 16 reserved bytes fill the 24-byte fixed body,
		// placing the source text at offset 32.
		in.skipPAD8(4);
		final int size = in.getINT32();
		in.skipPAD8(16);
		// The size field, not the header length, decides how many characters are read.
		final String src = in.getSTRING8(size, true);
		
		RawGLGetShaderSourceReply response = new RawGLGetShaderSourceReply(clientIndex, sequenceNumber,
				size, src);
		
		return new GLGetShaderSourceReplyEnvelope(response, serverIndex);
	}
	public static void writeBody(RawGLGetShaderSourceReply response, XByteBuffer out) {
		// Field order and padding match readBody exactly, so the offsets line up on both ends.
		out.putPAD8(4);
		out.putINT32(response.size);
		out.putPAD8(16);
		out.putSTRING8(response.src, true);
	}
	
	public static GLGetShaderSourceReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XDecodeBuffer in) {
		// decodeString needs the count, so size is decoded before the text.
		final int size = in.decodeINT32();
		final String src = in.decodeString(size);
		
		final RawGLGetShaderSourceReply response = new RawGLGetShaderSourceReply(clientState.index, requestState.sequenceNumber,
				size, src);
		return new GLGetShaderSourceReplyEnvelope(response, serverIndex);
	}
	
	public static void encode(RawGLGetShaderSourceReply response, SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XEncodeBuffer out) {
		// Order must match decode: size, then the source string.
		out.encodeINT32(response.size);
		out.encodeString(response.src);
	}
	
	public GLGetShaderSourceReplyEnvelope(RawGLGetShaderSourceReply response, int xServerIndex) {
		super(response, xServerIndex);
	}
	
	@Override
	public int getSize() {
		return getSize(this.response);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// The 8-byte header is written elsewhere, so only getSize() - 8 bytes are claimed here.
		final XByteBuffer buffer = out.need(getSize() - 8);
		writeBody(this.response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XEncodeBuffer out) {
		encode(response, requestState, clientState, out);
	}	
}
