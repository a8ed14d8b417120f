/*
 * Converts the GLX GetProgramBinary reply between the plain X body (readBody, writeBody), the
 * compressed stream (decode, encode) and a RawGLGetProgramBinaryReply. The static factory reports
 * the GLX opcodes and forwards to the static methods. The reply has a signed len, a format word
 * and the binary bytes. The binary array size always comes from the reply length in 32-bit units,
 * not from len, so the two values are carried side by side and neither is derived from the other.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramBinaryReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetProgramBinaryReplyEnvelope extends XReplyEnvelope<RawGLGetProgramBinaryReply> {

	public static final IReplyFactory<RawGLGetProgramBinaryReply> factory = new IReplyFactory<RawGLGetProgramBinaryReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetProgramBinary;
		}

		@Override
		public GLGetProgramBinaryReplyEnvelope create(final int serverIndex,
				final RawGLGetProgramBinaryReply response) {
			return new GLGetProgramBinaryReplyEnvelope(response, serverIndex);
		}

		@Override
		public GLGetProgramBinaryReplyEnvelope readBody(final int serverIndex,
				final int index, final byte data1, final long sequenceNumber,
				final int length, final XByteBuffer buffer) {
			// data1 from the header plays no part in this reply.
			return GLGetProgramBinaryReplyEnvelope.readBody(serverIndex, index,
					sequenceNumber, length, buffer);
		}

		@Override
		public GLGetProgramBinaryReplyEnvelope decode(final int serverIndex,
				final SequenceNumberQueueEntry sequenceNumberQueueEntry,
				final ForwarderClientState clientState,
				final XDecodeBuffer buffer) {
			return GLGetProgramBinaryReplyEnvelope.decode(serverIndex,
					sequenceNumberQueueEntry, clientState, buffer);
		}

	};

	/**
	 * Size with header: 32 fixed bytes, then binary.length plus the padding XByteBuffer.pad
	 * returns for it. len is not consulted here. For example, a 40-byte binary gives 32 + 40 +
	 * pad(40).
	 */
	public static int getSize(final RawGLGetProgramBinaryReply response) {
		int size = 32;
		size += (response.binary.length);
		size += XByteBuffer.pad(response.binary.length);
		return size;
	}

	public static GLGetProgramBinaryReplyEnvelope create(final int serverIndex,
			final int index, final long sequenceNumber, final int len,
			final int format, final byte[] binary) {
		final RawGLGetProgramBinaryReply response = new RawGLGetProgramBinaryReply(
				index, sequenceNumber, len, format, binary);
		return new GLGetProgramBinaryReplyEnvelope(response, serverIndex);
	}

	public static GLGetProgramBinaryReplyEnvelope readBody(final int serverIndex,
			final int index, final long sequenceNumber, final int length,
			final XByteBuffer buffer) {
		// The body after the 8-byte header holds 4 pad bytes, len, format and 12 pad bytes, 24
		// bytes in all, before the data.
		buffer.skipPAD8(4);
		final int len = buffer.getINT32();
		final int format = buffer.getCARD32asInt();
		buffer.skipPAD8(12);
		// The data size is length * 4 bytes, regardless of len. For example, length 10 reads 40
		// bytes, and any padding ends up in binary.
		final byte[] binary = new byte[(length << 2)];
		buffer.getLISTofCARD8asByte(binary, true);
		final RawGLGetProgramBinaryReply response = new RawGLGetProgramBinaryReply(
				index, sequenceNumber, len, format, binary);
		return new GLGetProgramBinaryReplyEnvelope(response, serverIndex);
	}

	public static void writeBody(final RawGLGetProgramBinaryReply response,
			final XByteBuffer buffer) {
		// Writes the same 24-byte fixed part readBody skips and reads, then the bytes, so the
		// output size agrees with getSize.
		buffer.putPAD8(4);
		buffer.putINT32(response.len);
		buffer.putCARD32asInt(response.format);
		buffer.putPAD8(12);
		buffer.putLISTofCARD8asByte(response.binary, true);
	}

	public static GLGetProgramBinaryReplyEnvelope decode(final int serverIndex,
			final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// The compressed order is unit count, len, format, then bytes. It must match encode step
		// for step because there are no field markers.
		final int length = buffer.decodeLength();
		final int len = buffer.decodeINT32();
		final int format = buffer.decodeCARD32asInt();
		final byte[] binary = buffer.decodeLISTofCARD8asByte(length << 2);
		final RawGLGetProgramBinaryReply response = new RawGLGetProgramBinaryReply(
				clientCache.index, requestCache.sequenceNumber, len, format, binary);
		return new GLGetProgramBinaryReplyEnvelope(response, serverIndex);
	}

	public static void encode(final RawGLGetProgramBinaryReply response,
			final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		// Turns the size back into 32-bit units for decode. For example, a 40-byte binary yields
		// (32 + 40 + pad(40) - 32) >> 2, which is 10 when the pad is zero, and decode reads 10 <<
		// 2 bytes.
		final int length = (getSize(response) - 32) >> 2;
		buffer.encodeLength(length);
		buffer.encodeINT32(response.len);
		buffer.encodeCARD32asInt(response.format);
		buffer.encodeLISTofCARD8asByte(response.binary);
	}

	public GLGetProgramBinaryReplyEnvelope(RawGLGetProgramBinaryReply response,
			int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> requestOutputBuffer) {
		// The buffer taken from need covers only the body, getSize less the 8 header bytes.
		final XByteBuffer buffer = requestOutputBuffer.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}

}
