/*
 * Converts the GLX GetBooleanv reply between the raw wire layout, the compressed stream and a
 * reply object holding a RawGLXNewSingleBoolean. The count n picks one of two shapes: for n == 1
 * the single value sits in a fixed byte slot, and for any other n a 16-byte pad is followed by a
 * list of n bytes. getSize, readBody, writeBody, decode and encode all branch on n the same way,
 * so a change to one shape must be made in all five.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleBoolean;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetBooleanvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetBooleanvReplyEnvelope extends XReplyEnvelope<RawGLGetBooleanvReply> {

	public static int getSize(final RawGLGetBooleanvReply reply) {
		// The base 16 counts the 8 bytes writeBody leaves out plus the 4 pad bytes and 4-byte
		// count it writes first. For n == 1 the total is 16 + 1 + 15 = 32. Any other n gives 32
		// plus params.length and its padding, so params must be non-null then.
		int size = 16; /* includes unmapped fields */
		if(reply.bvalues.n==1) size += 1; /* includes fields in switch statement */
		if(reply.bvalues.n==1) size += 15; /* includes unmapped fields */
		if(reply.bvalues.n!=1) size += 16; /* includes unmapped fields */
		if(reply.bvalues.n!=1) {
			size += reply.bvalues.params.length;
			size += XByteBuffer.pad(reply.bvalues.params.length);
		}
		return size;
	}

	public static GLGetBooleanvReplyEnvelope create(int serverIndex,int clientIndex,long sequenceNumber,RawGLXNewSingleBoolean bvalues ) {
		final RawGLGetBooleanvReply reply=new RawGLGetBooleanvReply(clientIndex,sequenceNumber,bvalues );
		return new GLGetBooleanvReplyEnvelope(reply, serverIndex);
	}

	public static GLGetBooleanvReplyEnvelope readBody( int serverIndex, int clientIndex, long sequenceNumber, int bodylen, XByteBuffer buffer ) {
		buffer.skipPAD8(4);
		final int n=buffer.getCARD32asInt();
		// param is read only for n == 1 and is 0 otherwise. params is null exactly when n == 1, so
		// readers must branch on n.
		final byte param=(n==1)?buffer.getCARD8asByte():0;
		if(n==1) buffer.skipPAD8(15);
		if(n!=1) buffer.skipPAD8(16);
		final byte[] params;
		if(n!=1) {
			// bodylen is treated as a count of 4-byte units, and long arithmetic keeps 4*bodylen
			// from overflowing. A negative n, which comes from an unsigned count above
			// Integer.MAX_VALUE, is rejected before allocation. n == 0 passes and yields an empty
			// array.
			if(n<0 || (long)n>4L*bodylen) throw new IllegalArgumentException("GetBooleanv reply count "+n+" exceeds reply length "+bodylen);
			params=new byte[n];
			buffer.getLISTofCARD8asByte(params,true);
		} else params=null;
		final RawGLXNewSingleBoolean bvalues=new RawGLXNewSingleBoolean(n,param,params);
		final RawGLGetBooleanvReply reply=new RawGLGetBooleanvReply(clientIndex,sequenceNumber,bvalues );
		return new GLGetBooleanvReplyEnvelope(reply, serverIndex);
	}

	public static void writeBody( final RawGLGetBooleanvReply response, XByteBuffer buffer ) {
		buffer.putPAD8(4);
		// Field order must match readBody exactly. The list is written from params itself, so
		// params.length, not n, decides how many bytes go out.
		buffer.putCARD32asInt(response.bvalues.n);
		if(response.bvalues.n==1) buffer.putCARD8asByte(response.bvalues.param);
		if(response.bvalues.n==1) buffer.putPAD8(15);
		if(response.bvalues.n!=1) buffer.putPAD8(16);
		if(response.bvalues.n!=1) {
			buffer.putLISTofCARD8asByte(response.bvalues.params,true);
		}
	}

	public static GLGetBooleanvReplyEnvelope decode( int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer ) {
		final int n=buffer.decodeCARD32asInt();
		final byte param=(n==1)?buffer.decodeCARD8asByte():0;
		// The compressed form carries no padding. decode reads back exactly n bytes, so the params
		// given to encode must hold n entries for the stream to stay in step.
		final byte[] params=n!=1?buffer.decodeLISTofCARD8asByte(n):null;
		final RawGLXNewSingleBoolean bvalues=new RawGLXNewSingleBoolean(n,param,params);
		final RawGLGetBooleanvReply reply=new RawGLGetBooleanvReply(clientCache.index,requestCache.sequenceNumber,bvalues);
		return new GLGetBooleanvReplyEnvelope(reply, serverIndex);
	}

	public static void encode( final RawGLGetBooleanvReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer ) {
		buffer.encodeCARD32asInt(response.bvalues.n);
		if(response.bvalues.n==1) buffer.encodeCARD8asByte(response.bvalues.param);
		if(response.bvalues.n!=1) buffer.encodeLISTofCARD8asByte(response.bvalues.params);
	}

	public GLGetBooleanvReplyEnvelope( RawGLGetBooleanvReply response, int serverIndex ) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return getSize( response );
	}

	@Override
	public void writeBody( OutputBuffer<XByteBuffer> output ) {
		// Reserves all but the 8 bytes writeBody does not produce; for n == 1 that is 32 - 8 = 24.
		final XByteBuffer buffer = output.need(getSize()-8);
		writeBody(response, buffer);
	}

	@Override
	public void encode( SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer ) {
		encode(response, requestCache, clientCache, buffer);
	}

	/** Factory to intercept self. */
	public static final IReplyFactory<RawGLGetBooleanvReply> factory = new IReplyFactory<RawGLGetBooleanvReply>() {
		@Override public com.meldavex.rx.xserver.protocol.OpCode getMajorOpCode() { return com.meldavex.rx.xserver.protocol.OpCode.GLX; }
		@Override public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetBooleanv; }
		@Override public GLGetBooleanvReplyEnvelope create( int serverIndex, RawGLGetBooleanvReply reply ) { return new GLGetBooleanvReplyEnvelope(reply, serverIndex); }
		@Override public GLGetBooleanvReplyEnvelope decode( int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer ) {
			return GLGetBooleanvReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
		@Override public GLGetBooleanvReplyEnvelope readBody( int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer ) {
			// The length field is forwarded here, because readBody uses it to bound the list
			// count.
			return GLGetBooleanvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
		}
	};

}
