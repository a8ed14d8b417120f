/*
 * Converts the GLX GetHistogram reply, a width plus a byte list of histogram data, between its raw
 * form, the X wire layout and the compressed form. The wire body holds 8 pad bytes, the width and
 * 12 pad bytes before the data. The data length has no field of its own; it is taken from the body
 * length, counted in 4-byte units. encode sends that unit count, derived from getSize, and decode
 * turns it back into bytes, so both paths agree on data padded to a multiple of 4.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetHistogramReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetHistogramReplyEnvelope extends XReplyEnvelope<RawGLGetHistogramReply> {
	public final static IReplyFactory<RawGLGetHistogramReply> factory = new IReplyFactory<RawGLGetHistogramReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum<?> getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetHistogram;
		}

		@Override
		public GLGetHistogramReplyEnvelope create(final int serverIndex, final RawGLGetHistogramReply response) {
			return new GLGetHistogramReplyEnvelope(response, serverIndex);
		}

		@Override
		public GLGetHistogramReplyEnvelope readBody(final int serverFlag, final int clientIndex, final byte data, final long sequenceNumber, final int bodyLength, final XByteBuffer buffer) {
			return GLGetHistogramReplyEnvelope.readBody(serverFlag, clientIndex, sequenceNumber, bodyLength, buffer);
		}

		@Override
		public GLGetHistogramReplyEnvelope decode(final int serverFlag, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
			return GLGetHistogramReplyEnvelope.decode(serverFlag, requestCache, clientCache, buffer);
		}

	};

	public static int getSize(final RawGLGetHistogramReply response) {
		// Adds 32 fixed bytes to the data and its pad to a 4-byte boundary: 10 data bytes give 32
		// + 10 + 2 = 44.
		int size = 32;
		size += response.pixels.length;
		size += XByteBuffer.pad(response.pixels.length);
		return size;
	}

	public static GLGetHistogramReplyEnvelope create(final int serverFlag, final int clientIndex, final long sequenceNumber, final int width, final byte[] pixels) {
		final RawGLGetHistogramReply raw = new RawGLGetHistogramReply(clientIndex, sequenceNumber, width, pixels);
		return new GLGetHistogramReplyEnvelope(raw, serverFlag);
	}

	public static GLGetHistogramReplyEnvelope readBody(final int serverFlag, final int clientIndex, final long sequenceNumber, final int bodyLength, final XByteBuffer buffer) {
		buffer.skipPAD8(8);

		final int width = buffer.getINT32();

		buffer.skipPAD8(12);

		// bodyLength counts 4-byte units, so the shift turns it into bytes, and every byte of the
		// variable part, pad included, lands in pixels.
		final byte[] pixels = new byte[bodyLength << 2];
		buffer.getLISTofCARD8asByte(pixels, true);

		final RawGLGetHistogramReply raw = new RawGLGetHistogramReply(clientIndex, sequenceNumber, width, pixels);
		return new GLGetHistogramReplyEnvelope(raw, serverFlag);
	}

	public static void writeBody(final RawGLGetHistogramReply response, final XByteBuffer buffer) {
		buffer.putPAD8(8);
		buffer.putINT32(response.width);
		buffer.putPAD8(12);
		buffer.putLISTofCARD8asByte(response.pixels, true);
	}

	public static GLGetHistogramReplyEnvelope decode(final int serverFlag, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// The unit count comes first and sets how many bytes the list decode below reads.
		final int length = buffer.decodeLength();

		final int width = buffer.decodeINT32();

		final byte[] pixels = buffer.decodeLISTofCARD8asByte(length << 2);

		final RawGLGetHistogramReply raw = new RawGLGetHistogramReply(clientCache.index, requestCache.sequenceNumber, width, pixels);
		return new GLGetHistogramReplyEnvelope(raw, serverFlag);
	}

	public static void encode(final RawGLGetHistogramReply response, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		// Recomputes the unit count from the padded data size: 10 data bytes give (44-32)>>2 = 3.
		// decode turns that into a 12-byte array, so unpadded data comes back two bytes longer.
		final int length = (getSize(response) - 32) >> 2;
		buffer.encodeLength(length);

		buffer.encodeINT32(response.width);

		buffer.encodeLISTofCARD8asByte(response.pixels);
	}

	public GLGetHistogramReplyEnvelope(final RawGLGetHistogramReply response, final int serverFlag) {
		super(response, serverFlag);
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> output) {
		// Reserves only the body: 8 pad bytes, 4 for the width, 12 pad bytes and the padded data,
		// which is getSize less 8.
		final XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}

}
