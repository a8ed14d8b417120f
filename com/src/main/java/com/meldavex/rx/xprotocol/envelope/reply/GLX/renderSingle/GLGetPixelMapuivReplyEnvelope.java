/*
 * Converts the GLX GetPixelMapuiv reply between two wire forms and a RawGLGetPixelMapuivReply
 * wrapped around a RawGLXNewSingleInteger. The plain X body is read by readBody and written by
 * writeBody; the compressed stream is read by decode and written by encode. The static factory
 * supplies the GLX major and minor opcodes and passes each call on to these static methods. Every
 * path branches on the count n. When n == 1, the single value travels in its own field and there
 * is no list. Any other count, zero included, carries a list of n 32-bit values after a 16-byte
 * pad.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetPixelMapuivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetPixelMapuivReplyEnvelope extends XReplyEnvelope<RawGLGetPixelMapuivReply> {

	public static final IReplyFactory<RawGLGetPixelMapuivReply> factory = new IReplyFactory<RawGLGetPixelMapuivReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetPixelMapuiv;
		}

		@Override
		public GLGetPixelMapuivReplyEnvelope create(final int serverIndex,
				final RawGLGetPixelMapuivReply response) {
			return new GLGetPixelMapuivReplyEnvelope(response, serverIndex);
		}

		@Override
		public GLGetPixelMapuivReplyEnvelope readBody(final int serverIndex,
				final int index, final byte data1, final long sequenceNumber,
				final int length, final XByteBuffer buffer) {
			// The header byte data1 is dropped because no part of this reply body is taken from
			// it.
			return GLGetPixelMapuivReplyEnvelope.readBody(serverIndex, index,
					sequenceNumber, length, buffer);
		}

		@Override
		public GLGetPixelMapuivReplyEnvelope decode(final int serverIndex,
				final SequenceNumberQueueEntry sequenceNumberQueueEntry,
				final ForwarderClientState clientState,
				final XDecodeBuffer buffer) {
			return GLGetPixelMapuivReplyEnvelope.decode(serverIndex,
					sequenceNumberQueueEntry, clientState, buffer);
		}

	};

	/**
	 * Returns the full reply size in bytes, including the 8-byte header, which writeBody subtracts
	 * to size the body. The base of 16 covers the header, 4 pad bytes and the n field. With n == 1
	 * another 4 + 12 bytes give 32. Any other n adds 16 pad bytes plus 4 per value, so n = 3 gives
	 * 32 + 12 = 44. params is only read when n != 1, because readBody and decode leave it null for
	 * n == 1.
	 */
	public static int getSize(final RawGLGetPixelMapuivReply response) {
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
			size += (4 * response.single.params.length);
		}
		return size;
	}

	public static GLGetPixelMapuivReplyEnvelope create(final int serverIndex,
			final int index, final long sequenceNumber,
			final RawGLXNewSingleInteger single) {
		final RawGLGetPixelMapuivReply response = new RawGLGetPixelMapuivReply(
				index, sequenceNumber, single);
		return new GLGetPixelMapuivReplyEnvelope(response, serverIndex);
	}

	public static GLGetPixelMapuivReplyEnvelope readBody(final int serverIndex,
			final int index, final long sequenceNumber, final int length,
			final XByteBuffer buffer) {
		// The buffer must sit just past the 8-byte reply header, so the body opens with 4 pad
		// bytes.
		buffer.skipPAD8(4);
		final int n = buffer.getCARD32asInt();
		int data2 = 0;
		if (n == 1) {
			data2 = buffer.getINT32();
		}
		if (n == 1) {
			buffer.skipPAD8(12);
		}
		if (n != 1) {
			buffer.skipPAD8(16);
		}
		int[] params = null;
		// Each value fills one 32-bit unit of the reply length, so a count above length, read as
		// unsigned, cannot fit. A negative n means a CARD32 too large for an int. Both cases are
		// rejected before the array is allocated; for example, length 5 allows n up to 5.
		if (n != 1) {
			if (n < 0 || n > (length & 0xFFFFFFFFL)) {
				throw new IllegalArgumentException(
						"GetPixelMapuiv reply count " + n
								+ " exceeds reply length " + length);
			}
			params = new int[n];
			buffer.getLISTofINT32(params);
		}
		// For n != 1 data2 stays 0, and for n == 1 params stays null; the other methods rely on
		// this pairing.
		final RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n,
				data2, params);
		final RawGLGetPixelMapuivReply response = new RawGLGetPixelMapuivReply(
				index, sequenceNumber, single);
		return new GLGetPixelMapuivReplyEnvelope(response, serverIndex);
	}

	public static void writeBody(final RawGLGetPixelMapuivReply response,
			final XByteBuffer buffer) {
		// Fields and pad widths follow exactly what readBody skips, so a reply that is read and
		// rewritten keeps its layout and the size getSize reports.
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

	public static GLGetPixelMapuivReplyEnvelope decode(final int serverIndex,
			final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// The compressed form carries only n, followed by either the single value or the list,
		// with no pads. The field order must mirror encode because nothing in the stream marks the
		// fields.
		final int n = buffer.decodeCARD32asInt();
		int data2 = 0;
		if (n == 1) {
			data2 = buffer.decodeINT32();
		}
		int[] params = null;
		if (n != 1) {
			params = buffer.decodeLISTofINT32(n);
		}
		final RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n,
				data2, params);
		final RawGLGetPixelMapuivReply response = new RawGLGetPixelMapuivReply(
				clientCache.index, requestCache.sequenceNumber, single);
		return new GLGetPixelMapuivReplyEnvelope(response, serverIndex);
	}

	public static void encode(final RawGLGetPixelMapuivReply response,
			final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(response.single.n);
		if (response.single.n == 1) {
			buffer.encodeINT32(response.single.param);
		}
		if (response.single.n != 1) {
			buffer.encodeLISTofINT32(response.single.params);
		}
	}

	public GLGetPixelMapuivReplyEnvelope(RawGLGetPixelMapuivReply response,
			int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> requestOutputBuffer) {
		// getSize minus the 8 header bytes is exactly the number of bytes the static writeBody
		// emits.
		final XByteBuffer buffer = requestOutputBuffer.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}

}
