/*
 * Wraps a GLX single-op query that carries a context tag and a parameter name, and moves it
 * between three forms: the raw X wire body (readBody/writeBody), the compressed forwarder stream
 * (decode/encode), and replay playback (translate). The static factory reports the GLX major
 * opcode, the GetFloatv minor opcode, that the request takes a sequence number and that it is
 * synchronous, and it routes readBody and decode to the static methods here. Each reader and its
 * matching writer must handle the fields in the same order, tag then pname.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetFloatv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

final public class GLsop_GetFloatvEnvelope extends XRequestEnvelope<RawGLsop_GetFloatv> {
	/**
	 * Its readBody drops detail and length, since this body has a fixed layout of two CARD32
	 * fields.
	 */
	public static final IRequestFactory<RawGLsop_GetFloatv> factory = new IRequestFactory<RawGLsop_GetFloatv>() {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetFloatv;
		}

		public boolean hasSequenceNumber() {
			return true;
		}

		public boolean isSynchronous() {
			return true;
		}

		public GLsop_GetFloatvEnvelope create(RawGLsop_GetFloatv request) {
			return new GLsop_GetFloatvEnvelope(request);
		}

		public GLsop_GetFloatvEnvelope readBody(int index, long sequence, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return GLsop_GetFloatvEnvelope.readBody(index, sequence, buffer);
		}

		public GLsop_GetFloatvEnvelope decode(long sequence, SequenceNumberQueueEntry cache, ForwarderClientState state, XDecodeBuffer buffer) {
			return GLsop_GetFloatvEnvelope.decode(sequence, cache, state, buffer);
		}

		// Replay keeps the recorded tag and pname but takes the client index and sequence number
		// from the translator, so the rebuilt request carries the playback connection's numbering.
		public RawGLsop_GetFloatv translate(RawGLsop_GetFloatv request, ITranslator translator) {
			return new RawGLsop_GetFloatv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.pname);
		}
	};

	public static GLsop_GetFloatvEnvelope create(int index, long sequence, int tag, int pname) {
		RawGLsop_GetFloatv request = new RawGLsop_GetFloatv(index, sequence, tag, pname);
		return new GLsop_GetFloatvEnvelope(request);
	}

	/**
	 * Reads the body that follows the header, tag first and then pname, each as a 32-bit card; the
	 * order must mirror writeBody.
	 */
	public static GLsop_GetFloatvEnvelope readBody(int index, long sequence, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();
		RawGLsop_GetFloatv request = new RawGLsop_GetFloatv(index, sequence, tag, pname);
		return new GLsop_GetFloatvEnvelope(request);
	}

	public static void writeBody(RawGLsop_GetFloatv request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.pname);
	}

	/**
	 * Decodes in the same tag-then-pname order that encode writes; the client index comes from the
	 * forwarder state, not from the stream.
	 */
	public static GLsop_GetFloatvEnvelope decode(long sequence, SequenceNumberQueueEntry cache, ForwarderClientState state, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();
		RawGLsop_GetFloatv request = new RawGLsop_GetFloatv(state.index, sequence, tag, pname);
		return new GLsop_GetFloatvEnvelope(request);
	}

	public static void encode(RawGLsop_GetFloatv request, ForwarderClientState state, SequenceNumberQueueEntry cache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.pname);
	}

	public GLsop_GetFloatvEnvelope(RawGLsop_GetFloatv request) {
		super(request);
	}

	/**
	 * Returns the same value as the factory's isSynchronous, so the envelope and its factory
	 * agree.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * Counts the whole request as 12 bytes, while writeBody reserves only the 8 body bytes (two
	 * CARD32 fields); the other 4 are not written by this class.
	 */
	@Override
	public int getSize() {
		return 12;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves exactly 8 bytes, 4 for tag and 4 for pname, before the static writer fills
		// them.
		XByteBuffer buffer = output.need(8);
		writeBody(request, buffer);
	}
	
	@Override
	public void encode(ForwarderClientState state, SequenceNumberQueueEntry cache, XEncodeBuffer buffer) {
		encode(request, state, cache, buffer);
	}
}
