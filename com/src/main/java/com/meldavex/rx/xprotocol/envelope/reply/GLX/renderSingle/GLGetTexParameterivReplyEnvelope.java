/*
 * Converts the GLX GetTexParameteriv reply between the raw X wire layout, a compact stream form
 * and the RawGLGetTexParameterivReply value the envelope holds. The layout matches the float
 * variant, with 32-bit integers in place of floats. A count n chooses between one inline integer
 * padded to a fixed 32-byte reply and a list of n integers after that fixed part. The size, read
 * and write paths must branch on n the same way, and decode and encode must use the same field
 * order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexParameterivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetTexParameterivReplyEnvelope extends XReplyEnvelope<RawGLGetTexParameterivReply> {
	/**
	 * The factory ties the GLX major opcode and the GetTexParameteriv minor opcode to the static
	 * methods here; the data byte passed to readBody goes unused.
	 */
	public final static IReplyFactory<RawGLGetTexParameterivReply> factory = new IReplyFactory<RawGLGetTexParameterivReply>() {

			@Override
			public OpCode getMajorOpCode() {
				return OpCode.GLX;
			}

			@Override
			public Enum getMinorOpCode() {
				return GLXOpCode.X_GLsop_GetTexParameteriv;
			}

			@Override
			public GLGetTexParameterivReplyEnvelope create(int serverIndex, RawGLGetTexParameterivReply response) {
				return new GLGetTexParameterivReplyEnvelope(response, serverIndex);
			}

			@Override
			public GLGetTexParameterivReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long sequenceNumber, int length, XByteBuffer buffer) {
				return GLGetTexParameterivReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
			}

			@Override
			public GLGetTexParameterivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientCache, XDecodeBuffer buffer) {
				return GLGetTexParameterivReplyEnvelope.decode(serverIndex, requestCacheEntry, clientCache, buffer);
			}
		};

	/**
	 * Either branch yields a fixed 32 bytes: 16 + 4 + 12 when n is 1, or 16 + 16 otherwise,
	 * followed by 4 bytes per list entry. For example, n equal to 2 gives 32 + 8 = 40. A list is
	 * required whenever n is not 1.
	 */
	public static int getSize(RawGLGetTexParameterivReply response) {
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

	public static GLGetTexParameterivReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleInteger single) {
		RawGLGetTexParameterivReply response = new RawGLGetTexParameterivReply(clientIndex, sequenceNumber, single);
		return new GLGetTexParameterivReplyEnvelope(response, serverIndex);
	}

	/**
	 * Expects the buffer to sit just after the 8-byte reply header, so the first thing skipped is
	 * the 4-byte pad before the count.
	 */
	public static GLGetTexParameterivReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
		
		buffer.skipPAD8(4);
		int n = (int)buffer.getCARD32asInt();
		// When n is not 1 there is no inline integer, and param defaults to 0.
		int param = n==1 ? buffer.getINT32() : 0;
		if (n==1) {
			buffer.skipPAD8(12);
		}
		if (n!=1) {
			// These 16 pad bytes take the place of the inline value and its 12-byte pad, so the
			// list always starts at the same offset.
			buffer.skipPAD8(16);
		}
		int [] params = null;
		if (n!=1){
			// A count that is negative or larger than the reply length throws here, before any
			// array is allocated.
			if (n < 0 || n > length) {
				throw new IllegalArgumentException("Element count " + n + " exceeds reply length " + length);
			}
			params = new int[(int)n];
			buffer.getLISTofINT32(params );
		}
		RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params );
		RawGLGetTexParameterivReply response = new RawGLGetTexParameterivReply(clientIndex, sequenceNumber, single);
		return new GLGetTexParameterivReplyEnvelope(response, serverIndex);
	}

	/**
	 * Writes exactly getSize(response) - 8 bytes, in the same field order readBody reads them.
	 */
	public static void writeBody(RawGLGetTexParameterivReply response, XByteBuffer buffer) {
		buffer.putPAD8(4);
		buffer.putCARD32asInt((int)response.single.n);
		if (response.single.n==1) {
			buffer.putINT32(response.single.param);
		}
		if (response.single.n==1) {
			buffer.putPAD8(12);
		}
		if (response.single.n!=1) {
			buffer.putPAD8(16);
		}
		if (response.single.n!=1) {
			buffer.putLISTofINT32(response.single.params );
			}
	}

	/**
	 * Reads only the count and the value or list from the compact stream; the wire padding is
	 * never part of this form.
	 */
	public static GLGetTexParameterivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int n = (int)buffer.decodeCARD32asInt();
		int param = n==1 ? buffer.decodeINT32() : 0;
		int [] params = null;
		if (n!=1){
			params = buffer.decodeLISTofINT32((int)n);
		}
		RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params );
		RawGLGetTexParameterivReply response = new RawGLGetTexParameterivReply(clientCache.index, requestCacheEntry.sequenceNumber, single);
		return new GLGetTexParameterivReplyEnvelope(response, serverIndex);
	}

	public static void encode(RawGLGetTexParameterivReply response, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt((int)response.single.n);
		if (response.single.n==1) {
			buffer.encodeINT32(response.single.param);
		}
		if (response.single.n!=1) {
			buffer.encodeLISTofINT32(response.single.params );
			}
	}
	
	public GLGetTexParameterivReplyEnvelope(RawGLGetTexParameterivReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Requests the body size without the 8 bytes writeBody does not write, for example 32
		// bytes when n is 2.
		XByteBuffer data = buffer.need(getSize()-8);
		writeBody(response, data);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCacheEntry, clientCache, buffer);
	}

}
