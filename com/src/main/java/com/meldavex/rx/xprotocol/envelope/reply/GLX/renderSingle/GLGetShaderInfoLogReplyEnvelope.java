/*
 * Converts the GLX GetShaderInfoLog reply, a size field and a log string, between the X wire
 * layout and the forwarder's compressed stream, wrapped in an envelope tagged with the server
 * index. The factory reports the GLX major opcode and the GetShaderInfoLog minor opcode, and
 * passes create, readBody and decode to the static methods. Wire reading and writing cover only
 * the body after the 8-byte header. encode and decode send size before the string so the decoder
 * knows how many characters to take.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetShaderInfoLogReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetShaderInfoLogReplyEnvelope extends XReplyEnvelope<RawGLGetShaderInfoLogReply> {

	public static final IReplyFactory<RawGLGetShaderInfoLogReply> factory = new IReplyFactory<RawGLGetShaderInfoLogReply>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		
		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetShaderInfoLog;
		}
		
		@Override
		public GLGetShaderInfoLogReplyEnvelope create(int serverIndex, RawGLGetShaderInfoLogReply response) {
			return new GLGetShaderInfoLogReplyEnvelope(response, serverIndex);
		}
		
		@Override
		public GLGetShaderInfoLogReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer in) {
			return GLGetShaderInfoLogReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, in);
		}
		
		@Override
		public GLGetShaderInfoLogReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XDecodeBuffer in) {
			return GLGetShaderInfoLogReplyEnvelope.decode(serverIndex, requestState, clientState, in);
		}
	};
	
	public static int getSize(RawGLGetShaderInfoLogReply response) {
		// Size is 32 fixed bytes plus the log's character count padded by XByteBuffer.pad; a
		// 5-character log gives 32 + 5 + 3 = 40.
		int s = 32;
		s += (response.log.length()); s += XByteBuffer.pad(response.log.length());
		return s;
	}
	
	public static GLGetShaderInfoLogReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
			int size, String log) {
		
		RawGLGetShaderInfoLogReply response = new RawGLGetShaderInfoLogReply(clientIndex, sequenceNumber,
				size, log);
		
		return new GLGetShaderInfoLogReplyEnvelope(response, serverIndex);
	}
	public static GLGetShaderInfoLogReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
			int length, XByteBuffer in) {
		
		// The fixed body after the header is 4 reserved bytes, the size field and 16 reserved
		// bytes, 24 bytes in all, so the log starts at offset 32.
		in.skipPAD8(4);
		final int size = in.getINT32();
		in.skipPAD8(16);
		// The string length comes from the size field read just above, not from the header's
		// length argument, which this method does not use.
		final String log = in.getSTRING8(size, true);
		
		RawGLGetShaderInfoLogReply response = new RawGLGetShaderInfoLogReply(clientIndex, sequenceNumber,
				size, log);
		
		return new GLGetShaderInfoLogReplyEnvelope(response, serverIndex);
	}
	public static void writeBody(RawGLGetShaderInfoLogReply response, XByteBuffer out) {
		// Writes the same layout readBody expects; the space reserved for it comes from getSize,
		// which counts log.length() rather than response.size.
		out.putPAD8(4);
		out.putINT32(response.size);
		out.putPAD8(16);
		out.putSTRING8(response.log, true);
	}
	
	public static GLGetShaderInfoLogReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XDecodeBuffer in) {
		// Size must be decoded first because decodeString takes it as the number of characters to
		// read.
		final int size = in.decodeINT32();
		final String log = in.decodeString(size);
		
		final RawGLGetShaderInfoLogReply response = new RawGLGetShaderInfoLogReply(clientState.index, requestState.sequenceNumber,
				size, log);
		return new GLGetShaderInfoLogReplyEnvelope(response, serverIndex);
	}
	
	public static void encode(RawGLGetShaderInfoLogReply response, SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XEncodeBuffer out) {
		// Same order as decode: the size value, then the string.
		out.encodeINT32(response.size);
		out.encodeString(response.log);
	}
	
	public GLGetShaderInfoLogReplyEnvelope(RawGLGetShaderInfoLogReply response, int xServerIndex) {
		super(response, xServerIndex);
	}
	
	@Override
	public int getSize() {
		return getSize(this.response);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Subtracts the 8-byte header, written elsewhere, from the full size to get the body
		// space.
		final XByteBuffer buffer = out.need(getSize() - 8);
		writeBody(this.response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XEncodeBuffer out) {
		encode(response, requestState, clientState, out);
	}	
}
