/*
 * Wraps the GLX single-op request under minor opcode X_GLsop_GetHandleARB, which carries a context
 * tag and a pname wrapped in a RawGL_GetHandle data object. Readers pull tag and then pname and
 * wrap the pname before building the request; writers unwrap it again, so both the wire body and
 * the compressed form hold just two 32-bit values. The factory reports the request as GLX,
 * sequence-numbered and synchronous, and translate rebuilds it for replay with the translator's
 * client index and sequence number.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetHandle;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetHandle;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

final public class GLsop_GetHandleEnvelope extends XRequestEnvelope<RawGLsop_GetHandle> {
	public static final IRequestFactory<RawGLsop_GetHandle> factory = new IRequestFactory<RawGLsop_GetHandle>() {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		// The minor opcode is the ARB-named constant even though the class and raw types drop that
		// suffix.
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetHandleARB;
		}

		public boolean hasSequenceNumber() {
			return true;
		}

		public boolean isSynchronous() {
			return true;
		}

		public GLsop_GetHandleEnvelope create(RawGLsop_GetHandle request) {
			return new GLsop_GetHandleEnvelope(request);
		}

		// detail and length are dropped, because the body size is fixed at eight bytes.
		public GLsop_GetHandleEnvelope readBody(int index, long sequence, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return GLsop_GetHandleEnvelope.readBody(index, sequence, buffer);
		}

		public GLsop_GetHandleEnvelope decode(long sequence, SequenceNumberQueueEntry cache, ForwarderClientState state, XDecodeBuffer buffer) {
			return GLsop_GetHandleEnvelope.decode(sequence, cache, state, buffer);
		}

		// Keeps tag and data from the recorded request; only the client index and sequence number
		// change.
		public RawGLsop_GetHandle translate(RawGLsop_GetHandle request, ITranslator translator) {
			return new RawGLsop_GetHandle(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
		}
	};

	public static GLsop_GetHandleEnvelope create(int index, long sequence, int tag, RawGL_GetHandle data) {
		RawGLsop_GetHandle request = new RawGLsop_GetHandle(index, sequence, tag, data);
		return new GLsop_GetHandleEnvelope(request);
	}

	/**
	 * Only pname goes into the data object; tag stays on the request itself.
	 */
	public static GLsop_GetHandleEnvelope readBody(int index, long sequence, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();
		RawGL_GetHandle data = new RawGL_GetHandle(pname);
		RawGLsop_GetHandle request = new RawGLsop_GetHandle(index, sequence, tag, data);
		return new GLsop_GetHandleEnvelope(request);
	}

	/**
	 * Mirrors readBody field for field and needs request.data to be non-null.
	 */
	public static void writeBody(RawGLsop_GetHandle request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.pname);
	}

	/**
	 * The client index is taken from the forwarder state rather than the stream; the field order
	 * matches encode.
	 */
	public static GLsop_GetHandleEnvelope decode(long sequence, SequenceNumberQueueEntry cache, ForwarderClientState state, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();
		RawGL_GetHandle data = new RawGL_GetHandle(pname);
		RawGLsop_GetHandle request = new RawGLsop_GetHandle(state.index, sequence, tag, data);
		return new GLsop_GetHandleEnvelope(request);
	}

	public static void encode(RawGLsop_GetHandle request, ForwarderClientState state, SequenceNumberQueueEntry cache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.pname);
	}

	public GLsop_GetHandleEnvelope(RawGLsop_GetHandle request) {
		super(request);
	}

	@Override
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * 12 counts the whole request, of which writeBody emits only the 8-byte body.
	 */
	@Override
	public int getSize() {
		return 12;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves 8 bytes, 4 each for tag and pname.
		XByteBuffer buffer = output.need(8);
		writeBody(request, buffer);
	}
	
	@Override
	public void encode(ForwarderClientState state, SequenceNumberQueueEntry cache, XEncodeBuffer buffer) {
		encode(request, state, cache, buffer);
	}
}
