/*
 * Converts the GLX GetSeparableFilter reply between its X wire layout and the forwarder's
 * compressed stream. The raw reply holds width, height and two byte lists, and is wrapped in an
 * envelope tagged with the server index. The anonymous factory reports the GLX major opcode and
 * the GetSeparableFilter minor opcode, and hands create, readBody and decode to the static methods
 * here. readBody and writeBody handle the wire body that follows the 8-byte reply header. decode
 * and encode carry the same fields in the fixed order length, width, height, row, column, and the
 * two sides must keep that order in step.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetSeparableFilterReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetSeparableFilterReplyEnvelope extends XReplyEnvelope<RawGLGetSeparableFilterReply> {

	public static final IReplyFactory<RawGLGetSeparableFilterReply> factory = new IReplyFactory<RawGLGetSeparableFilterReply>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		
		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetSeparableFilter;
		}
		
		@Override
		public GLGetSeparableFilterReplyEnvelope create(int serverIndex, RawGLGetSeparableFilterReply response) {
			return new GLGetSeparableFilterReplyEnvelope(response, serverIndex);
		}
		
		@Override
		public GLGetSeparableFilterReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer in) {
			return GLGetSeparableFilterReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, in);
		}
		
		@Override
		public GLGetSeparableFilterReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XDecodeBuffer in) {
			return GLGetSeparableFilterReplyEnvelope.decode(serverIndex, requestState, clientState, in);
		}
	};
	
	public static int getSize(RawGLGetSeparableFilterReply response) {
		// Total wire size is the 32-byte fixed reply part plus each byte list padded by
		// XByteBuffer.pad; row and column of 12 bytes each give 32 + 12 + 12 = 56.
		int s = 32;
		s += response.row.length; s += XByteBuffer.pad(response.row.length);
		s += response.column.length; s += XByteBuffer.pad(response.column.length);
		return s;
	}
	
	public static GLGetSeparableFilterReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
			int width, int height, byte[] row, byte[] column) {
		
		RawGLGetSeparableFilterReply response = new RawGLGetSeparableFilterReply(clientIndex, sequenceNumber,
				width, height, row, column);
		
		return new GLGetSeparableFilterReplyEnvelope(response, serverIndex);
	}
	public static GLGetSeparableFilterReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
			int length, XByteBuffer in) {
		
		// The body starts after the 8-byte header: 8 reserved bytes, width, height and 8 more
		// reserved bytes make 24 bytes, so the lists begin at offset 32.
		in.skipPAD8(8);
		final int width = in.getINT32();
		final int height = in.getINT32();
		in.skipPAD8(8);
		// Each list is sized as length << 1 bytes, so together they take length * 4 bytes, the
		// variable part that the header length counts in 4-byte units; length 6 gives two 12-byte
		// lists.
		final byte[] row = new byte[length << 1];
		in.getLISTofCARD8asByte(row, true);
		final byte[] column = new byte[length << 1];
		in.getLISTofCARD8asByte(column, true);
		
		RawGLGetSeparableFilterReply response = new RawGLGetSeparableFilterReply(clientIndex, sequenceNumber,
				width, height, row, column);
		
		return new GLGetSeparableFilterReplyEnvelope(response, serverIndex);
	}
	public static void writeBody(RawGLGetSeparableFilterReply response, XByteBuffer out) {
		// Mirrors readBody field for field, so a body written here reads back with the same
		// offsets.
		out.putPAD8(8);
		out.putINT32(response.width);
		out.putINT32(response.height);
		out.putPAD8(8);
		out.putLISTofCARD8asByte(response.row, true);
		out.putLISTofCARD8asByte(response.column, true);
	}
	
	public static GLGetSeparableFilterReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XDecodeBuffer in) {
		// The length comes first because the decoder needs it to size both lists, using the same
		// length << 1 split as readBody.
		final int length = in.decodeLength();
		final int width = in.decodeINT32();
		final int height = in.decodeINT32();
		final byte[] row = in.decodeLISTofCARD8asByte(length << 1);
		final byte[] column = in.decodeLISTofCARD8asByte(length << 1);
		
		final RawGLGetSeparableFilterReply response = new RawGLGetSeparableFilterReply(clientState.index, requestState.sequenceNumber,
				width, height, row, column);
		return new GLGetSeparableFilterReplyEnvelope(response, serverIndex);
	}
	
	public static void encode(RawGLGetSeparableFilterReply response, SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XEncodeBuffer out) {
		// Recovers the header length in 4-byte units from the padded size: 56 bytes gives (56 -
		// 32) >> 2 = 6, which decode turns back into two 12-byte lists.
		final int length = (getSize(response) - 32) >> 2;
		out.encodeLength(length);
		out.encodeINT32(response.width);
		out.encodeINT32(response.height);
		out.encodeLISTofCARD8asByte(response.row);
		out.encodeLISTofCARD8asByte(response.column);
	}
	
	public GLGetSeparableFilterReplyEnvelope(RawGLGetSeparableFilterReply response, int xServerIndex) {
		super(response, xServerIndex);
	}
	
	@Override
	public int getSize() {
		return getSize(this.response);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Asks for getSize() - 8 bytes because the 8-byte header is written elsewhere; what
		// remains is the 24-byte fixed body plus the padded lists.
		final XByteBuffer buffer = out.need(getSize() - 8);
		writeBody(this.response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XEncodeBuffer out) {
		encode(response, requestState, clientState, out);
	}	
}
