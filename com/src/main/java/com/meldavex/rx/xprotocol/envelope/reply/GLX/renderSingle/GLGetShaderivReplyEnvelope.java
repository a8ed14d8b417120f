/*
 * Carries the GLX GetShaderiv reply, three INT32 values named retval, size and param, between the
 * X wire layout and the forwarder's compressed stream. The reply always occupies 32 bytes on the
 * wire. The factory reports the GLX major opcode and the GetShaderiv minor opcode, and forwards
 * create, readBody and decode to the static methods. Wire methods handle the 24-byte body after
 * the 8-byte header, and encode and decode pass the three values in one fixed order.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetShaderivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetShaderivReplyEnvelope extends XReplyEnvelope<RawGLGetShaderivReply> {

	public static final IReplyFactory<RawGLGetShaderivReply> factory = new IReplyFactory<RawGLGetShaderivReply>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		
		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetShaderiv;
		}
		
		@Override
		public GLGetShaderivReplyEnvelope create(int serverIndex, RawGLGetShaderivReply response) {
			return new GLGetShaderivReplyEnvelope(response, serverIndex);
		}
		
		@Override
		public GLGetShaderivReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer in) {
			// detail and length are dropped because this body has a fixed layout and never depends
			// on them.
			return GLGetShaderivReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, in);
		}
		
		@Override
		public GLGetShaderivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XDecodeBuffer in) {
			return GLGetShaderivReplyEnvelope.decode(serverIndex, requestState, clientState, in);
		}
	};
	
	public static GLGetShaderivReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
			int retval, int size, int param) {
		
		RawGLGetShaderivReply response = new RawGLGetShaderivReply(clientIndex, sequenceNumber,
				retval, size, param);
		
		return new GLGetShaderivReplyEnvelope(response, serverIndex);
	}
	public static GLGetShaderivReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer in) {
		// The three INT32 fields (12 bytes) come straight after the header, then 12 reserved bytes
		// complete the 24-byte body.
		final int retval = in.getINT32();
		final int size = in.getINT32();
		final int param = in.getINT32();
		in.skipPAD8(12);
		
		RawGLGetShaderivReply response = new RawGLGetShaderivReply(clientIndex, sequenceNumber,
				retval, size, param);
		
		return new GLGetShaderivReplyEnvelope(response, serverIndex);
	}
	/**
	 * Mirrors readBody; the 12 padding bytes keep the body at 24 bytes, so the reply totals 32.
	 */
	public static void writeBody(RawGLGetShaderivReply response, XByteBuffer out) {
		out.putINT32(response.retval);
		out.putINT32(response.size);
		out.putINT32(response.param);
		out.putPAD8(12);
	}
	
	public static GLGetShaderivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XDecodeBuffer in) {
		// The compressed stream has no length or padding, only the three values, in the same order
		// encode writes them.
		final int retval = in.decodeINT32();
		final int size = in.decodeINT32();
		final int param = in.decodeINT32();
		
		final RawGLGetShaderivReply response = new RawGLGetShaderivReply(clientState.index, requestState.sequenceNumber,
				retval, size, param);
		return new GLGetShaderivReplyEnvelope(response, serverIndex);
	}
	
	public static void encode(RawGLGetShaderivReply response, SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XEncodeBuffer out) {
		out.encodeINT32(response.retval);
		out.encodeINT32(response.size);
		out.encodeINT32(response.param);
	}
	
	public GLGetShaderivReplyEnvelope(RawGLGetShaderivReply response, int xServerIndex) {
		super(response, xServerIndex);
	}
	
	@Override
	public int getSize() {
		// Always 32, since the reply has no variable-length part.
		return 32;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// 32 - 8 = 24 body bytes, matching the three INT32 fields and 12 reserved bytes that
		// writeBody emits.
		final XByteBuffer buffer = out.need(32-8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestState, ForwarderClientState clientState, XEncodeBuffer out) {
		encode(response, requestState, clientState, out);
	}
}
