/*
 * Converts the GLX GetBufferPointerv reply between raw wire bytes, the compressed stream and the
 * reply object. Each value travels as two signed 32-bit halves. For n == 1 the halves param_lo and
 * param_hi sit in fixed slots followed by 8 pad bytes. For any other n, a 16-byte pad is followed
 * by n pairs held in params as 2n ints. getSize, readBody, writeBody, decode and encode all branch
 * on n identically, and the factory ties the class to the GLX GetBufferPointerv minor opcode.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetBufferPointervReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetBufferPointervReplyEnvelope extends XReplyEnvelope<RawGLGetBufferPointervReply> {

	public static int getSize(final RawGLGetBufferPointervReply reply) {
		// For n == 1 the size is 16 + 4 + 4 + 8 = 32. For n == 3 with params of 6 ints it is 16 +
		// 16 + 4*6 = 56. The size is taken from params.length, so for n != 1 params must be
		// non-null and hold 2n ints.
		int size = 16; /* includes unmapped fields */
		if(reply.n==1) size += 4; /* includes fields in switch statement */
		if(reply.n==1) size += 4; /* includes fields in switch statement */
		if(reply.n==1) size += 8; /* includes unmapped fields */
		if(reply.n!=1) size += 16; /* includes unmapped fields */
		if(reply.n!=1) {
			size += 4*reply.params.length;
		}
		return size;
	}

	public static GLGetBufferPointervReplyEnvelope create(int serverIndex,int clientIndex,long sequenceNumber,int n,int param_lo,int param_hi,int[] params ) {
		final RawGLGetBufferPointervReply reply=new RawGLGetBufferPointervReply(clientIndex,sequenceNumber,n,param_lo,param_hi,params );
		return new GLGetBufferPointervReplyEnvelope(reply, serverIndex);
	}

	public static GLGetBufferPointervReplyEnvelope readBody( int serverIndex, int clientIndex, long sequenceNumber, int bodylen, XByteBuffer buffer ) {
		buffer.skipPAD8(4);
		final int n=buffer.getCARD32asInt();
		// param_lo and param_hi are read only for n == 1 and are 0 otherwise, and params stays
		// null in that case.
		final int param_lo=(n==1)?buffer.getINT32():0;
		final int param_hi=(n==1)?buffer.getINT32():0;
		if(n==1) buffer.skipPAD8(8);
		if(n!=1) buffer.skipPAD8(16);
		final int[] params;
		if(n!=1) {
			// Each entry takes 8 bytes while bodylen counts 4-byte units, so n = 3 needs a bodylen
			// of at least 6. A negative n from a large unsigned count is also rejected. Once the
			// check passes, n << 1 cannot exceed bodylen and so cannot overflow.
			if(n<0 || 8L*n>4L*bodylen) throw new IllegalArgumentException("GetBufferPointerv reply count "+n+" exceeds reply length "+bodylen);
			params=new int[n<<1];
			buffer.getLISTofINT32(params);
		} else params=null;
		final RawGLGetBufferPointervReply reply=new RawGLGetBufferPointervReply(clientIndex,sequenceNumber,n,param_lo,param_hi,params );
		return new GLGetBufferPointervReplyEnvelope(reply, serverIndex);
	}

	public static void writeBody( final RawGLGetBufferPointervReply response, XByteBuffer buffer ) {
		buffer.putPAD8(4);
		buffer.putCARD32asInt(response.n);
		// Must mirror readBody field for field: the two halves then 8 pad bytes for n == 1, or 16
		// pad bytes then the whole params list otherwise.
		if(response.n==1) buffer.putINT32(response.param_lo);
		if(response.n==1) buffer.putINT32(response.param_hi);
		if(response.n==1) buffer.putPAD8(8);
		if(response.n!=1) buffer.putPAD8(16);
		if(response.n!=1) {
			buffer.putLISTofINT32(response.params);
		}
	}

	public static GLGetBufferPointervReplyEnvelope decode( int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer ) {
		final int n=buffer.decodeCARD32asInt();
		final int param_lo=(n==1)?buffer.decodeINT32():0;
		final int param_hi=(n==1)?buffer.decodeINT32():0;
		// Reads n << 1 ints, two per entry, with no padding. encode writes params as given, so
		// params must hold exactly 2n ints for the stream to stay aligned.
		final int[] params=n!=1?buffer.decodeLISTofINT32(n<<1):null;
		final RawGLGetBufferPointervReply reply=new RawGLGetBufferPointervReply(clientCache.index,requestCache.sequenceNumber,n,param_lo,param_hi,params);
		return new GLGetBufferPointervReplyEnvelope(reply, serverIndex);
	}

	public static void encode( final RawGLGetBufferPointervReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer ) {
		buffer.encodeCARD32asInt(response.n);
		if(response.n==1) buffer.encodeINT32(response.param_lo);
		if(response.n==1) buffer.encodeINT32(response.param_hi);
		if(response.n!=1) buffer.encodeLISTofINT32(response.params);
	}

	public GLGetBufferPointervReplyEnvelope( RawGLGetBufferPointervReply response, int serverIndex ) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return getSize( response );
	}

	@Override
	public void writeBody( OutputBuffer<XByteBuffer> output ) {
		// Reserves all but the 8 bytes writeBody does not produce, for example 56 - 8 = 48 for n
		// == 3.
		final XByteBuffer buffer = output.need(getSize()-8);
		writeBody(response, buffer);
	}

	@Override
	public void encode( SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer ) {
		encode(response, requestCache, clientCache, buffer);
	}

	/** Factory to intercept self. */
	public static final IReplyFactory<RawGLGetBufferPointervReply> factory = new IReplyFactory<RawGLGetBufferPointervReply>() {
		@Override public com.meldavex.rx.xserver.protocol.OpCode getMajorOpCode() { return com.meldavex.rx.xserver.protocol.OpCode.GLX; }
		@Override public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetBufferPointerv; }
		@Override public GLGetBufferPointervReplyEnvelope create( int serverIndex, RawGLGetBufferPointervReply reply ) { return new GLGetBufferPointervReplyEnvelope(reply, serverIndex); }
		@Override public GLGetBufferPointervReplyEnvelope decode( int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer ) {
			return GLGetBufferPointervReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
		@Override public GLGetBufferPointervReplyEnvelope readBody( int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer ) {
			// The length field is forwarded so that readBody can bound the list count against it.
			return GLGetBufferPointervReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
		}
	};

}
