/*
 * Converts the GLX GetPixelMapusv reply between the plain X body (readBody, writeBody), the
 * compressed stream (decode, encode) and a RawGLGetPixelMapusvReply holding a
 * RawGLXNewSingleShort. The static factory gives the GLX opcodes and forwards to the static
 * methods. A count n of 1 sends one 16-bit value inside the fixed part. Any other count, zero
 * included, appends n 16-bit values after a 16-byte pad, and the byte list is then padded.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleShort;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetPixelMapusvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetPixelMapusvReplyEnvelope extends XReplyEnvelope<RawGLGetPixelMapusvReply> {

	public static final IReplyFactory<RawGLGetPixelMapusvReply> factory = new IReplyFactory<RawGLGetPixelMapusvReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetPixelMapusv;
		}

		@Override
		public GLGetPixelMapusvReplyEnvelope create(final int serverIndex,
				final RawGLGetPixelMapusvReply response) {
			return new GLGetPixelMapusvReplyEnvelope(response, serverIndex);
		}

		@Override
		public GLGetPixelMapusvReplyEnvelope readBody(final int serverIndex,
				final int index, final byte data1, final long sequenceNumber,
				final int length, final XByteBuffer buffer) {
			// data1 from the reply header is not used for this reply.
			return GLGetPixelMapusvReplyEnvelope.readBody(serverIndex, index,
					sequenceNumber, length, buffer);
		}

		@Override
		public GLGetPixelMapusvReplyEnvelope decode(final int serverIndex,
				final SequenceNumberQueueEntry sequenceNumberQueueEntry,
				final ForwarderClientState clientState,
				final XDecodeBuffer buffer) {
			return GLGetPixelMapusvReplyEnvelope.decode(serverIndex,
					sequenceNumberQueueEntry, clientState, buffer);
		}

	};

	/**
	 * Size in bytes including the 8-byte header. The 16 base bytes are the header, 4 pad bytes and
	 * n. With n == 1, 2 value bytes and 14 pad bytes bring the total to 32. Otherwise 16 pad bytes
	 * and 2 bytes per value follow, plus whatever XByteBuffer.pad returns for that byte count. For
	 * example, n = 3 gives 32 + 6 + pad(6). The params length is only touched when n != 1, since
	 * it is null for n == 1.
	 */
	public static int getSize(final RawGLGetPixelMapusvReply response) {
		int size = 16;
		if (response.single.n == 1) {
			size += 2;
		}
		if (response.single.n == 1) {
			size += 14;
		}
		if (response.single.n != 1) {
			size += 16;
		}
		if (response.single.n != 1) {
			size += (2 * response.single.params.length);
			size += XByteBuffer.pad(2 * response.single.params.length);
		}
		return size;
	}

	public static GLGetPixelMapusvReplyEnvelope create(final int serverIndex,
			final int index, final long sequenceNumber,
			RawGLXNewSingleShort single) {
		final RawGLGetPixelMapusvReply response = new RawGLGetPixelMapusvReply(
				index, sequenceNumber, single);
		return new GLGetPixelMapusvReplyEnvelope(response, serverIndex);
	}

	public static GLGetPixelMapusvReplyEnvelope readBody(final int serverIndex,
			final int index, final long sequenceNumber, final int length,
			final XByteBuffer buffer) {
		// Reading starts just after the 8-byte header with 4 pad bytes, mirroring writeBody.
		buffer.skipPAD8(4);
		int n = buffer.getCARD32asInt();
		int param = 0;
		if (n == 1) {
			// The lone value is read as a CARD16 into an int and later stored in the single field.
			param = buffer.getCARD16();
		}
		if (n == 1) {
			buffer.skipPAD8(14);
		}
		if (n != 1) {
			buffer.skipPAD8(16);
		}
		short[] params = null;
		if (n != 1) {
			// Two 16-bit values fit in each 32-bit unit of the reply length, so the upper bound is
			// length, taken as unsigned, times two. For example, length 4 permits n up to 8. A
			// negative n comes from a CARD32 above the int range. Both cases throw before
			// allocation.
			if (n < 0 || n > ((length & 0xFFFFFFFFL) << 1)) {
				throw new IllegalArgumentException(
						"GetPixelMapusv reply count " + n
								+ " exceeds reply length " + length);
			}
			params = new short[n];
			buffer.getLISTofCARD16asShort(params, true);
		}
		// Either param or params is meaningful, chosen by n; the other keeps 0 or null.
		RawGLXNewSingleShort single = new RawGLXNewSingleShort(n, param, params);
		final RawGLGetPixelMapusvReply response = new RawGLGetPixelMapusvReply(
				index, sequenceNumber, single);
		return new GLGetPixelMapusvReplyEnvelope(response, serverIndex);
	}

	public static void writeBody(final RawGLGetPixelMapusvReply response,
			final XByteBuffer buffer) {
		// Writes the same sequence readBody consumes: pad, n, then either value plus 14 pad bytes
		// or 16 pad bytes plus the list.
		buffer.putPAD8(4);
		buffer.putCARD32asInt(response.single.n);
		if (response.single.n == 1) {
			buffer.putCARD16(response.single.param);
		}
		if (response.single.n == 1) {
			buffer.putPAD8(14);
		}
		if (response.single.n != 1) {
			buffer.putPAD8(16);
		}
		if (response.single.n != 1) {
			buffer.putLISTofCARD16asShort(response.single.params, true);
		}
	}

	public static GLGetPixelMapusvReplyEnvelope decode(final int serverIndex,
			final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// Only n and the payload are sent compressed. Pads and header fields are left out, and the
		// read order has to match encode.
		final int n = buffer.decodeCARD32asInt();
		int param = 0;
		if (n == 1) {
			param = buffer.decodeCARD16();
		}
		short[] params = null;
		if (n != 1) {
			params = buffer.decodeLISTofCARD16asShort(n);
		}
		final RawGLXNewSingleShort single = new RawGLXNewSingleShort(n, param,
				params);
		final RawGLGetPixelMapusvReply response = new RawGLGetPixelMapusvReply(
				clientCache.index, requestCache.sequenceNumber, single);
		return new GLGetPixelMapusvReplyEnvelope(response, serverIndex);
	}

	public static void encode(final RawGLGetPixelMapusvReply response,
			final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(response.single.n);
		if (response.single.n == 1) {
			buffer.encodeCARD16(response.single.param);
		}
		if (response.single.n != 1) {
			buffer.encodeLISTofCARD16asShort(response.single.params);
		}
	}

	public GLGetPixelMapusvReplyEnvelope(RawGLGetPixelMapusvReply response,
			int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> requestOutputBuffer) {
		// The buffer requested holds the body alone, the getSize total without the 8 header bytes.
		final XByteBuffer buffer = requestOutputBuffer.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}

}
