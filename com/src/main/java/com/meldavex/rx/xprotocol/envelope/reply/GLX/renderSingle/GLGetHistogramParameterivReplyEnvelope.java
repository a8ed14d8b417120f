/*
 * Converts the GLX GetHistogramParameteriv reply between its raw form, the X wire layout and the
 * compressed form used with XEncodeBuffer and XDecodeBuffer. The count n picks the layout. When n
 * is 1, a single integer sits in the fixed part, followed by 12 pad bytes. Otherwise 16 pad bytes
 * come first, followed by a list of n integers. getSize, readBody, writeBody, decode and encode
 * must all branch on n the same way, or sizes and field positions stop matching.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetHistogramParameterivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetHistogramParameterivReplyEnvelope extends XReplyEnvelope<RawGLGetHistogramParameterivReply> {
	/**
	 * Registered under the GLX major opcode and the GetHistogramParameteriv minor opcode. Each
	 * callback forwards to the static methods below, and readBody drops the data byte because this
	 * layout has no use for it.
	 */
	public final static IReplyFactory<RawGLGetHistogramParameterivReply> factory = new IReplyFactory<RawGLGetHistogramParameterivReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum<?> getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetHistogramParameteriv;
		}

		@Override
		public GLGetHistogramParameterivReplyEnvelope create(final int serverIndex, final RawGLGetHistogramParameterivReply response) {
			return new GLGetHistogramParameterivReplyEnvelope(response, serverIndex);
		}

		@Override
		public GLGetHistogramParameterivReplyEnvelope readBody(final int serverFlag, final int clientIndex, final byte data, final long sequenceNumber, final int bodyLength, final XByteBuffer buffer) {
			return GLGetHistogramParameterivReplyEnvelope.readBody(serverFlag, clientIndex, sequenceNumber, bodyLength, buffer);
		}

		@Override
		public GLGetHistogramParameterivReplyEnvelope decode(final int serverFlag, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
			return GLGetHistogramParameterivReplyEnvelope.decode(serverFlag, requestCache, clientCache, buffer);
		}

	};

	/**
	 * Gives the total reply size in bytes, header included: 32 fixed bytes plus 4 per listed
	 * integer. With n=1 the base of 16 gains 4 + 12, giving 32; with n=3 it gains 16 + 12, giving
	 * 44. The list part counts params.length, not n, so the two must agree.
	 */
	public static int getSize(final RawGLGetHistogramParameterivReply response) {
		int size = 16;

		if (response.single.n == 1) {
			size += 4;
		}

		if (response.single.n == 1) {
			size += 12;
		}

		if (response.single.n != 1) {
			size += 16;
		}

		if (response.single.n != 1) {
			size += 4 * response.single.params.length;
		}

		return size;
	}

	public static GLGetHistogramParameterivReplyEnvelope create(final int serverFlag, final int clientIndex, final long sequenceNumber, final RawGLXNewSingleInteger single) {
		final RawGLGetHistogramParameterivReply raw = new RawGLGetHistogramParameterivReply(clientIndex, sequenceNumber, single);
		return new GLGetHistogramParameterivReplyEnvelope(raw, serverFlag);
	}

	public static GLGetHistogramParameterivReplyEnvelope readBody(final int serverFlag, final int clientIndex, final long sequenceNumber, final int bodyLength, final XByteBuffer buffer) {
		// The body opens with 4 pad bytes ahead of the count.
		buffer.skipPAD8(4);
		final int n = buffer.getCARD32asInt();

		int param = 0;
		if (n == 1) {
			param = buffer.getINT32();
		}

		if (n == 1) {
			buffer.skipPAD8(12);
		}

		if (n != 1) {
			buffer.skipPAD8(16);
		}

		int[] params = null;
		if (n != 1) {
			// Guards the allocation below: a negative count, or one above bodyLength, raises
			// IllegalArgumentException before any array of that size is made.
			if (n < 0 || n > bodyLength) {
				throw new IllegalArgumentException("Invalid parameter count: " + n);
			}
			// A count of 0 gives an empty array, so a zero-count reply still carries a non-null
			// list.
			params = new int[n];
			buffer.getLISTofINT32(params);
		}

		// For n=1, params stays null and param holds the value; otherwise param stays 0.
		final RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);

		final RawGLGetHistogramParameterivReply raw = new RawGLGetHistogramParameterivReply(clientIndex, sequenceNumber, single);
		return new GLGetHistogramParameterivReplyEnvelope(raw, serverFlag);
	}

	public static void writeBody(final RawGLGetHistogramParameterivReply response, final XByteBuffer buffer) {
		buffer.putPAD8(4);
		buffer.putCARD32asInt(response.single.n);

		if (response.single.n == 1) {
			buffer.putINT32(response.single.param);
		}

		if (response.single.n == 1) {
			buffer.putPAD8(12);
		}

		if (response.single.n != 1) {
			buffer.putPAD8(16);
		}

		if (response.single.n != 1) {
			buffer.putLISTofINT32(response.single.params);
		}
	}

	public static GLGetHistogramParameterivReplyEnvelope decode(final int serverFlag, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {

		// The compressed form carries no pad bytes: only the count, then either the one value or a
		// list whose length the count sets.
		final int n = buffer.decodeCARD32asInt();

		int param = 0;
		if (n == 1) {
			param = buffer.decodeINT32();
		}

		int[] params = null;
		if (n != 1) {
			params = buffer.decodeLISTofINT32(n);
		}

		final RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);

		// The client index and sequence number come from the forwarder's caches, not from the
		// compressed stream.
		final RawGLGetHistogramParameterivReply raw = new RawGLGetHistogramParameterivReply(clientCache.index, requestCache.sequenceNumber, single);
		return new GLGetHistogramParameterivReplyEnvelope(raw, serverFlag);
	}

	public static void encode(final RawGLGetHistogramParameterivReply response, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		// Must follow decode's order exactly: the count first, then the single value or the list.
		buffer.encodeCARD32asInt(response.single.n);

		if (response.single.n == 1) {
			buffer.encodeINT32(response.single.param);
		}

		if (response.single.n != 1) {
			buffer.encodeLISTofINT32(response.single.params);
		}
	}

	public GLGetHistogramParameterivReplyEnvelope(final RawGLGetHistogramParameterivReply response, final int serverFlag) {
		super(response, serverFlag);
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> output) {
		// getSize counts the whole reply, so subtracting 8 leaves exactly what writeBody emits.
		// For n=3 that is 44-8=36 bytes: 4 pad, 4 count, 16 pad and 12 list bytes.
		final XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}

}
