/*
 * Converts the GLX GetUniformfvARB reply between the raw X wire layout, a compact stream form and
 * the RawGLGetUniformfvReply value. Its layout matches the GetTexParameterfv reply. When the count
 * n is 1, the reply is a fixed 32 bytes with one inline float. Any other n keeps those 32 bytes,
 * with the float slot turned to padding, and appends n floats. Reading, writing and sizing all
 * branch on n == 1 the same way, and the stream pair keeps one field order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetUniformfvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetUniformfvReplyEnvelope extends XReplyEnvelope<RawGLGetUniformfvReply> {
	/**
	 * The factory binds the GLX major opcode and the GetUniformfvARB minor opcode to the static
	 * methods below; the data byte given to readBody is ignored.
	 */
	public final static IReplyFactory<RawGLGetUniformfvReply> factory = new IReplyFactory<RawGLGetUniformfvReply>() {

			@Override
			public OpCode getMajorOpCode() {
				return OpCode.GLX;
			}

			@Override
			public Enum getMinorOpCode() {
				return GLXOpCode.X_GLsop_GetUniformfvARB;
			}

			@Override
			public GLGetUniformfvReplyEnvelope create(int serverIndex, RawGLGetUniformfvReply response) {
				return new GLGetUniformfvReplyEnvelope(response, serverIndex);
			}

			@Override
			public GLGetUniformfvReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long sequenceNumber, int length, XByteBuffer buffer) {
				return GLGetUniformfvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
			}

			@Override
			public GLGetUniformfvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientCache, XDecodeBuffer buffer) {
				return GLGetUniformfvReplyEnvelope.decode(serverIndex, requestCacheEntry, clientCache, buffer);
			}
		};

	/**
	 * Starts at 16 for the bytes up to and including the count, then adds 16 for the value slot
	 * and its padding, plus 4 per list entry when n is not 1. So n equal to 1 gives 32, and n
	 * equal to 4 gives 32 + 16 = 48.
	 */
	public static int getSize(RawGLGetUniformfvReply response) {
		int length = 16;
		if (response.single.n==1) {
			length+=4;
		}
		if (response.single.n==1) {
			length+=12;
		}
		if (response.single.n!=1) {
			length+=16;
		}
		if (response.single.n!=1) {
			length+=(response.single.params.length*4);
			}
		return length;
	}

	public static GLGetUniformfvReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleFloat single) {
		RawGLGetUniformfvReply response = new RawGLGetUniformfvReply(clientIndex, sequenceNumber, single);
		return new GLGetUniformfvReplyEnvelope(response, serverIndex);
	}

	/**
	 * Reads, in order, 4 pad bytes, the count, the inline float or padding, and then the optional
	 * list.
	 */
	public static GLGetUniformfvReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
		
		buffer.skipPAD8(4);
		int n = (int)buffer.getCARD32asInt();
		// param holds the single float only when n is 1, and 0 otherwise.
		float param = n==1 ? buffer.getFLOAT32() : 0f;
		if (n==1) {
			buffer.skipPAD8(12);
		}
		if (n!=1) {
			buffer.skipPAD8(16);
		}
		float [] params = null;
		if (n!=1){
			// The count is bounded by the reply length, and negatives are refused, before the
			// float array is sized from it.
			if (n < 0 || n > length) {
				throw new IllegalArgumentException("Element count " + n + " exceeds reply length " + length);
			}
			params = new float[(int)n];
			buffer.getLISTofFLOAT32(params );
		}
		RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params );
		RawGLGetUniformfvReply response = new RawGLGetUniformfvReply(clientIndex, sequenceNumber, single);
		return new GLGetUniformfvReplyEnvelope(response, serverIndex);
	}

	/**
	 * Writes the same sequence readBody consumes, so the two stay symmetric; params must be
	 * non-null when n is not 1.
	 */
	public static void writeBody(RawGLGetUniformfvReply response, XByteBuffer buffer) {
		buffer.putPAD8(4);
		buffer.putCARD32asInt((int)response.single.n);
		if (response.single.n==1) {
			buffer.putFLOAT32(response.single.param);
		}
		if (response.single.n==1) {
			buffer.putPAD8(12);
		}
		if (response.single.n!=1) {
			buffer.putPAD8(16);
		}
		if (response.single.n!=1) {
			buffer.putLISTofFLOAT32(response.single.params );
			}
	}

	/**
	 * Reads the count and then either one float or a list of n floats from the compact stream;
	 * nothing is skipped, because padding is not encoded.
	 */
	public static GLGetUniformfvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int n = (int)buffer.decodeCARD32asInt();
		float param = n==1 ? buffer.decodeFLOAT32() : 0f;
		float [] params = null;
		if (n!=1){
			params = buffer.decodeLISTofFLOAT32((int)n);
		}
		RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params );
		RawGLGetUniformfvReply response = new RawGLGetUniformfvReply(clientCache.index, requestCacheEntry.sequenceNumber, single);
		return new GLGetUniformfvReplyEnvelope(response, serverIndex);
	}

	public static void encode(RawGLGetUniformfvReply response, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt((int)response.single.n);
		if (response.single.n==1) {
			buffer.encodeFLOAT32(response.single.param);
		}
		if (response.single.n!=1) {
			buffer.encodeLISTofFLOAT32(response.single.params );
			}
	}
	
	public GLGetUniformfvReplyEnvelope(RawGLGetUniformfvReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves getSize() - 8 bytes, for example 40 for a four-element list, which is what
		// writeBody fills.
		XByteBuffer data = buffer.need(getSize()-8);
		writeBody(response, data);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCacheEntry, clientCache, buffer);
	}

}
