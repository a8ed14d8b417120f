/*
 * Converts the GLX GetPolygonStipple reply between the plain X body (readBody, writeBody), the
 * compressed stream (decode, encode) and a RawGLGetPolygonStippleReply holding the stipple bytes.
 * The static factory names the GLX opcodes and forwards to these static methods. The byte count is
 * always taken from the reply length in 32-bit units, multiplied by four. The plain form puts 24
 * pad bytes before the data. The compressed form sends that unit count and the bytes, with no pad.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetPolygonStippleReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetPolygonStippleReplyEnvelope extends XReplyEnvelope<RawGLGetPolygonStippleReply> {

	public static final IReplyFactory<RawGLGetPolygonStippleReply> factory = new IReplyFactory<RawGLGetPolygonStippleReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetPolygonStipple;
		}

		@Override
		public GLGetPolygonStippleReplyEnvelope create(final int serverIndex,
				final RawGLGetPolygonStippleReply response) {
			return new GLGetPolygonStippleReplyEnvelope(response, serverIndex);
		}

		@Override
		public GLGetPolygonStippleReplyEnvelope readBody(final int serverIndex,
				final int index, final byte data1, final long sequenceNumber,
				final int length, final XByteBuffer buffer) {
			// data1 is ignored because the body carries nothing from it.
			return GLGetPolygonStippleReplyEnvelope.readBody(serverIndex, index,
					sequenceNumber, length, buffer);
		}

		@Override
		public GLGetPolygonStippleReplyEnvelope decode(final int serverIndex,
				final SequenceNumberQueueEntry sequenceNumberQueueEntry,
				final ForwarderClientState clientState,
				final XDecodeBuffer buffer) {
			return GLGetPolygonStippleReplyEnvelope.decode(serverIndex,
					sequenceNumberQueueEntry, clientState, buffer);
		}

	};

	/**
	 * Returns the reply size including its header: 32 fixed bytes, then the stipple bytes and the
	 * padding XByteBuffer.pad gives for their count. For example, 128 stipple bytes give 32 + 128
	 * + pad(128).
	 */
	public static int getSize(final RawGLGetPolygonStippleReply response) {
		int size = 32;
		size += (response.stipple.length);
		size += XByteBuffer.pad(response.stipple.length);
		return size;
	}

	public static GLGetPolygonStippleReplyEnvelope create(final int serverIndex,
			final int index, final long sequenceNumber, final byte[] stipple) {
		final RawGLGetPolygonStippleReply response = new RawGLGetPolygonStippleReply(
				index, sequenceNumber, stipple);
		return new GLGetPolygonStippleReplyEnvelope(response, serverIndex);
	}

	public static GLGetPolygonStippleReplyEnvelope readBody(final int serverIndex,
			final int index, final long sequenceNumber, final int length,
			final XByteBuffer buffer) {
		// After the 8-byte header, the body has 24 pad bytes before the data.
		buffer.skipPAD8(24);
		// length counts 32-bit units, so the array holds length * 4 bytes. For example, a length
		// of 32 reads 128 bytes, and any trailing pad bytes become part of stipple.
		final byte[] stipple = new byte[(length << 2)];
		buffer.getLISTofCARD8asByte(stipple, true);
		final RawGLGetPolygonStippleReply response = new RawGLGetPolygonStippleReply(
				index, sequenceNumber, stipple);
		return new GLGetPolygonStippleReplyEnvelope(response, serverIndex);
	}

	public static void writeBody(final RawGLGetPolygonStippleReply response,
			final XByteBuffer buffer) {
		// The layout matches readBody: 24 pad bytes, then the stipple bytes.
		buffer.putPAD8(24);
		buffer.putLISTofCARD8asByte(response.stipple, true);
	}

	public static GLGetPolygonStippleReplyEnvelope decode(final int serverIndex,
			final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// The unit count is sent explicitly in compressed form, because the byte count is derived
		// from it here just as in readBody.
		final int length = buffer.decodeLength();
		final byte[] stipple = buffer.decodeLISTofCARD8asByte(length << 2);
		final RawGLGetPolygonStippleReply response = new RawGLGetPolygonStippleReply(
				clientCache.index, requestCache.sequenceNumber, stipple);
		return new GLGetPolygonStippleReplyEnvelope(response, serverIndex);
	}

	public static void encode(final RawGLGetPolygonStippleReply response,
			final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		// Recovers the length in 32-bit units from the size. For example, 128 stipple bytes give
		// (32 + 128 + pad(128) - 32) >> 2, which is 32 when the pad is zero. decode then reads 32
		// << 2 bytes back.
		final int length = (getSize(response) - 32) >> 2;
		buffer.encodeLength(length);
		buffer.encodeLISTofCARD8asByte(response.stipple);
	}

	public GLGetPolygonStippleReplyEnvelope(RawGLGetPolygonStippleReply response,
			int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> requestOutputBuffer) {
		// The body size passed to need is getSize without the 8-byte header.
		final XByteBuffer buffer = requestOutputBuffer.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}

}
