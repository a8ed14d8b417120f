/*
 * Converts the GLX GetBufferParameteriv reply between raw wire bytes, the compressed stream and
 * the reply object. The reply has one fixed shape, a count n and a single signed value param, with
 * no branch on n and no list. Its size is therefore a constant 32 bytes. readBody and writeBody
 * handle the 24-byte body, decode and encode carry only n and param, and the factory registers the
 * class for the GLX GetBufferParameteriv minor opcode.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetBufferParameterivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetBufferParameterivReplyEnvelope extends XReplyEnvelope<RawGLGetBufferParameterivReply> {

	/**
	 * Builds an envelope from values already known. n and param are stored as given, without any
	 * check between them.
	 */
	public static GLGetBufferParameterivReplyEnvelope create(int serverIndex,int clientIndex,long sequenceNumber,int n,int param ) {
		final RawGLGetBufferParameterivReply reply=new RawGLGetBufferParameterivReply(clientIndex,sequenceNumber,n,param );
		return new GLGetBufferParameterivReplyEnvelope(reply, serverIndex);
	}

	public static GLGetBufferParameterivReplyEnvelope readBody( int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer ) {
		// The body is 4 pad bytes, a 4-byte n, a 4-byte param and 12 pad bytes, 24 in all.
		// Whatever n holds, only one value is read, and the trailing skip leaves the cursor at the
		// end of this reply.
		buffer.skipPAD8(4);
		final int n=buffer.getCARD32asInt();
		final int param=buffer.getINT32();
		buffer.skipPAD8(12);
		final RawGLGetBufferParameterivReply reply=new RawGLGetBufferParameterivReply(clientIndex,sequenceNumber,n,param );
		return new GLGetBufferParameterivReplyEnvelope(reply, serverIndex);
	}

	public static void writeBody( final RawGLGetBufferParameterivReply response, XByteBuffer buffer ) {
		buffer.putPAD8(4);
		buffer.putCARD32asInt(response.n);
		// Writes the same 4 + 4 + 4 + 12 = 24 bytes that readBody consumes, in the same order, and
		// writeBody(OutputBuffer) reserves exactly this many.
		buffer.putINT32(response.param);
		buffer.putPAD8(12);
	}

	public static GLGetBufferParameterivReplyEnvelope decode( int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer ) {
		// The compressed form drops all padding and carries n then param, so encode must keep that
		// order. The client index and sequence number are taken from the caches rather than the
		// stream.
		final int n=buffer.decodeCARD32asInt();
		final int param=buffer.decodeINT32();
		final RawGLGetBufferParameterivReply reply=new RawGLGetBufferParameterivReply(clientCache.index,requestCache.sequenceNumber,n,param);
		return new GLGetBufferParameterivReplyEnvelope(reply, serverIndex);
	}

	public static void encode( final RawGLGetBufferParameterivReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer ) {
		buffer.encodeCARD32asInt(response.n);
		buffer.encodeINT32(response.param);
	}

	public GLGetBufferParameterivReplyEnvelope( RawGLGetBufferParameterivReply response, int serverIndex ) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		// Constant because the layout never varies: 8 bytes not written by writeBody plus the
		// 24-byte body.
		return 32;
	}

	@Override
	public void writeBody( OutputBuffer<XByteBuffer> output ) {
		// 24 = getSize() - 8, so both numbers must change together if the body layout changes.
		final XByteBuffer buffer = output.need(24);
		writeBody(response, buffer);
	}

	@Override
	public void encode( SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer ) {
		encode(response, requestCache, clientCache, buffer);
	}

	/** Factory to intercept self. */
	public static final IReplyFactory<RawGLGetBufferParameterivReply> factory = new IReplyFactory<RawGLGetBufferParameterivReply>() {
		@Override public com.meldavex.rx.xserver.protocol.OpCode getMajorOpCode() { return com.meldavex.rx.xserver.protocol.OpCode.GLX; }
		@Override public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetBufferParameteriv; }
		@Override public GLGetBufferParameterivReplyEnvelope create( int serverIndex, RawGLGetBufferParameterivReply reply ) { return new GLGetBufferParameterivReplyEnvelope(reply, serverIndex); }
		@Override public GLGetBufferParameterivReplyEnvelope decode( int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer ) {
			return GLGetBufferParameterivReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
		@Override public GLGetBufferParameterivReplyEnvelope readBody( int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer ) {
			// detail and length are dropped because the fixed layout needs neither.
			return GLGetBufferParameterivReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}
	};

}
