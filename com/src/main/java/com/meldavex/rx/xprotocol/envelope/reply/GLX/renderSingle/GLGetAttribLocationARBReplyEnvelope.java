/*
 * Converts the GLX GetAttribLocation reply, whose payload is one signed 32-bit value, between the
 * raw wire layout, the compressed stream and a RawGLGetAttribLocationARBReply. readBody and
 * writeBody handle the fixed 24-byte body that follows the first 8 of the reply's 32 bytes. decode
 * and encode move only retval through the compression buffers. The factory lets reply dispatch
 * pick this class by the GLX major and GetAttribLocation minor opcodes.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetAttribLocationARBReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetAttribLocationARBReplyEnvelope extends XReplyEnvelope<RawGLGetAttribLocationARBReply> {

	/**
	 * Builds an envelope from values already known, with no buffer to parse.
	 */
	public static GLGetAttribLocationARBReplyEnvelope create(int serverIndex,int clientIndex,long sequenceNumber,int retval ) {
		final RawGLGetAttribLocationARBReply reply=new RawGLGetAttribLocationARBReply(clientIndex,sequenceNumber,retval );
		return new GLGetAttribLocationARBReplyEnvelope(reply, serverIndex);
	}

	public static GLGetAttribLocationARBReplyEnvelope readBody( int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer ) {
		// The cursor must already sit past the first 8 bytes of the reply. retval opens the body,
		// and the 20 skipped pad bytes complete its 24 bytes, leaving the cursor at the start of
		// the next reply.
		final int retval=buffer.getINT32();
		buffer.skipPAD8(20);
		final RawGLGetAttribLocationARBReply reply=new RawGLGetAttribLocationARBReply(clientIndex,sequenceNumber,retval );
		return new GLGetAttribLocationARBReplyEnvelope(reply, serverIndex);
	}

	public static void writeBody( final RawGLGetAttribLocationARBReply response, XByteBuffer buffer ) {
		// Mirrors readBody byte for byte: 4 bytes of retval plus 20 pad bytes fill exactly the 24
		// bytes reserved by writeBody(OutputBuffer).
		buffer.putINT32(response.retval);
		buffer.putPAD8(20);
	}

	public static GLGetAttribLocationARBReplyEnvelope decode( int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer ) {
		// Only retval travels in compressed form. The client index and sequence number come from
		// clientCache and requestCache instead, so those caches must describe the request this
		// reply answers.
		final int retval=buffer.decodeINT32();
		final RawGLGetAttribLocationARBReply reply=new RawGLGetAttribLocationARBReply(clientCache.index,requestCache.sequenceNumber,retval);
		return new GLGetAttribLocationARBReplyEnvelope(reply, serverIndex);
	}

	public static void encode( final RawGLGetAttribLocationARBReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer ) {
		buffer.encodeINT32(response.retval);
	}

	public GLGetAttribLocationARBReplyEnvelope( RawGLGetAttribLocationARBReply response, int serverIndex ) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public void writeBody( OutputBuffer<XByteBuffer> output ) {
		// 24 is getSize() minus the 8 bytes that writeBody does not produce, so change both
		// numbers together if the body layout changes.
		final XByteBuffer buffer = output.need(24);
		writeBody(response, buffer);
	}

	@Override
	public void encode( SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer ) {
		encode(response, requestCache, clientCache, buffer);
	}

	/** Factory to intercept self. */
	public static final IReplyFactory<RawGLGetAttribLocationARBReply> factory = new IReplyFactory<RawGLGetAttribLocationARBReply>() {
		@Override public com.meldavex.rx.xserver.protocol.OpCode getMajorOpCode() { return com.meldavex.rx.xserver.protocol.OpCode.GLX; }
		@Override public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetAttribLocation; }
		@Override public GLGetAttribLocationARBReplyEnvelope create( int serverIndex, RawGLGetAttribLocationARBReply reply ) { return new GLGetAttribLocationARBReplyEnvelope(reply, serverIndex); }
		@Override public GLGetAttribLocationARBReplyEnvelope decode( int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer ) {
			return GLGetAttribLocationARBReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
		// detail and length are dropped because this reply's body size never varies.
		@Override public GLGetAttribLocationARBReplyEnvelope readBody( int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer ) {
			return GLGetAttribLocationARBReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}
	};

}
