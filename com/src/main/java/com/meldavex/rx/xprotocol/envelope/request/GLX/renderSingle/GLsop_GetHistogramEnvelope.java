/*
 * Wraps a GLX single-op histogram query: a context tag, target, format and type as 32-bit values,
 * plus swapBytes and reset flags as single bytes. The raw wire body (readBody/writeBody) follows
 * the two flag bytes with two pad bytes, so the body stays a multiple of four, while the
 * compressed stream (decode/encode) sends the flags as XBoolean enum values with no padding. The
 * factory reports the request as GLX, sequence-numbered and synchronous, and translate copies
 * every field except the client index and sequence number, which come from the translator.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetHistogram;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

final public class GLsop_GetHistogramEnvelope extends XRequestEnvelope<RawGLsop_GetHistogram> {
	public static final IRequestFactory<RawGLsop_GetHistogram> factory = new IRequestFactory<RawGLsop_GetHistogram>() {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetHistogram;
		}

		public boolean hasSequenceNumber() {
			return true;
		}

		public boolean isSynchronous() {
			return true;
		}

		public GLsop_GetHistogramEnvelope create(RawGLsop_GetHistogram request) {
			return new GLsop_GetHistogramEnvelope(request);
		}

		// detail and length are ignored, because the body layout is fixed at 20 bytes.
		public GLsop_GetHistogramEnvelope readBody(int index, long sequence, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return GLsop_GetHistogramEnvelope.readBody(index, sequence, buffer);
		}

		public GLsop_GetHistogramEnvelope decode(long sequence, SequenceNumberQueueEntry cache, ForwarderClientState state, XDecodeBuffer buffer) {
			return GLsop_GetHistogramEnvelope.decode(sequence, cache, state, buffer);
		}

		// Replay copies tag, target, format, type and both flags unchanged; only the client index
		// and sequence number are replaced.
		public RawGLsop_GetHistogram translate(RawGLsop_GetHistogram request, ITranslator translator) {
			return new RawGLsop_GetHistogram(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.target, request.format, request.type, request.swapBytes, request.reset);
		}
	};

	public static GLsop_GetHistogramEnvelope create(int index, long sequence, int tag, int target, int format, int type, byte swapBytes, byte reset) {
		RawGLsop_GetHistogram request = new RawGLsop_GetHistogram(index, sequence, tag, target, format, type, swapBytes, reset);
		return new GLsop_GetHistogramEnvelope(request);
	}

	/**
	 * Reads four CARD32 fields, then two CARD8 flags, and skips 2 padding bytes so the reader ends
	 * on the 20-byte body boundary.
	 */
	public static GLsop_GetHistogramEnvelope readBody(int index, long sequence, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int target = buffer.getCARD32asInt();
		int format = buffer.getCARD32asInt();
		int type = buffer.getCARD32asInt();
		byte swapBytes = buffer.getCARD8asByte();
		byte reset = buffer.getCARD8asByte();
		buffer.skipPAD8(2);
		RawGLsop_GetHistogram request = new RawGLsop_GetHistogram(index, sequence, tag, target, format, type, swapBytes, reset);
		return new GLsop_GetHistogramEnvelope(request);
	}

	/**
	 * Field order and padding must match readBody exactly: 16 bytes of cards, 2 flag bytes, then 2
	 * pad bytes.
	 */
	public static void writeBody(RawGLsop_GetHistogram request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.target);
		buffer.putCARD32asInt(request.format);
		buffer.putCARD32asInt(request.type);
		buffer.putCARD8asByte(request.swapBytes);
		buffer.putCARD8asByte(request.reset);
		buffer.putPAD8(2);
	}

	/**
	 * There is no padding to skip here, unlike readBody: the compressed form carries only the
	 * values encode wrote.
	 */
	public static GLsop_GetHistogramEnvelope decode(long sequence, SequenceNumberQueueEntry cache, ForwarderClientState state, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int target = buffer.decodeCARD32asInt();
		int format = buffer.decodeCARD32asInt();
		int type = buffer.decodeCARD32asInt();
		// The flags use the XBoolean enum coding, the same class that encode passes, so both sides
		// must change together.
		byte swapBytes = buffer.decodeENUMasByte(XBoolean.class);
		byte reset = buffer.decodeENUMasByte(XBoolean.class);
		RawGLsop_GetHistogram request = new RawGLsop_GetHistogram(state.index, sequence, tag, target, format, type, swapBytes, reset);
		return new GLsop_GetHistogramEnvelope(request);
	}

	/**
	 * Writes no padding, and the flag bytes are encoded against XBoolean rather than as plain
	 * cards.
	 */
	public static void encode(RawGLsop_GetHistogram request, ForwarderClientState state, SequenceNumberQueueEntry cache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.target);
		buffer.encodeCARD32asInt(request.format);
		buffer.encodeCARD32asInt(request.type);
		buffer.encodeENUMasByte(request.swapBytes, XBoolean.class);
		buffer.encodeENUMasByte(request.reset, XBoolean.class);
	}

	public GLsop_GetHistogramEnvelope(RawGLsop_GetHistogram request) {
		super(request);
	}

	@Override
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * 24 bytes total: the 20-byte body from writeBody plus 4 bytes that writeBody does not emit.
	 */
	@Override
	public int getSize() {
		return 24;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves 20 bytes: 4 x 4 for the cards, 1 each for swapBytes and reset, and 2 for
		// padding.
		XByteBuffer buffer = output.need(20);
		writeBody(request, buffer);
	}
	
	@Override
	public void encode(ForwarderClientState state, SequenceNumberQueueEntry cache, XEncodeBuffer buffer) {
		encode(request, state, cache, buffer);
	}
}
