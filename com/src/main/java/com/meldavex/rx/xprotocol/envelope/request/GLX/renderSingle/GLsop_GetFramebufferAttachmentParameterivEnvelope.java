/*
 * Wraps a GLX single-op query for a framebuffer attachment parameter, carrying a context tag plus
 * a target, attachment and pname grouped in a separate data object. The tag stays on the request,
 * while the three GL arguments travel together in RawGL_GetFramebufferAttachmentParameteriv, and
 * each reader rebuilds that object before it builds the request. Conversions run between the raw
 * wire body (readBody/writeBody), the compressed forwarder stream (decode/encode) and replay
 * (translate), all in the field order tag, target, attachment, pname. The factory reports the
 * request as GLX, sequence-numbered and synchronous.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetFramebufferAttachmentParameteriv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetFramebufferAttachmentParameteriv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

final public class GLsop_GetFramebufferAttachmentParameterivEnvelope extends XRequestEnvelope<RawGLsop_GetFramebufferAttachmentParameteriv> {
	/**
	 * Its readBody discards detail and length because the body is a fixed run of four CARD32
	 * fields.
	 */
	public static final IRequestFactory<RawGLsop_GetFramebufferAttachmentParameteriv> factory = new IRequestFactory<RawGLsop_GetFramebufferAttachmentParameteriv>() {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetFramebufferAttachmentParameteriv;
		}

		public boolean hasSequenceNumber() {
			return true;
		}

		public boolean isSynchronous() {
			return true;
		}

		public GLsop_GetFramebufferAttachmentParameterivEnvelope create(RawGLsop_GetFramebufferAttachmentParameteriv request) {
			return new GLsop_GetFramebufferAttachmentParameterivEnvelope(request);
		}

		public GLsop_GetFramebufferAttachmentParameterivEnvelope readBody(int index, long sequence, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return GLsop_GetFramebufferAttachmentParameterivEnvelope.readBody(index, sequence, buffer);
		}

		public GLsop_GetFramebufferAttachmentParameterivEnvelope decode(long sequence, SequenceNumberQueueEntry cache, ForwarderClientState state, XDecodeBuffer buffer) {
			return GLsop_GetFramebufferAttachmentParameterivEnvelope.decode(sequence, cache, state, buffer);
		}

		// Keeps tag and data from the recorded request and takes only the client index and
		// sequence number from the translator.
		public RawGLsop_GetFramebufferAttachmentParameteriv translate(RawGLsop_GetFramebufferAttachmentParameteriv request, ITranslator translator) {
			return new RawGLsop_GetFramebufferAttachmentParameteriv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
		}
	};

	public static GLsop_GetFramebufferAttachmentParameterivEnvelope create(int index, long sequence, int tag, RawGL_GetFramebufferAttachmentParameteriv data) {
		RawGLsop_GetFramebufferAttachmentParameteriv request = new RawGLsop_GetFramebufferAttachmentParameteriv(index, sequence, tag, data);
		return new GLsop_GetFramebufferAttachmentParameterivEnvelope(request);
	}

	/**
	 * Reads four 32-bit cards in wire order; target, attachment and pname are bundled into the
	 * data object, while tag is kept apart on the request.
	 */
	public static GLsop_GetFramebufferAttachmentParameterivEnvelope readBody(int index, long sequence, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int target = buffer.getCARD32asInt();
		int attachment = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();
		RawGL_GetFramebufferAttachmentParameteriv data = new RawGL_GetFramebufferAttachmentParameteriv(target, attachment, pname);
		RawGLsop_GetFramebufferAttachmentParameteriv request = new RawGLsop_GetFramebufferAttachmentParameteriv(index, sequence, tag, data);
		return new GLsop_GetFramebufferAttachmentParameterivEnvelope(request);
	}

	/**
	 * Writes 16 bytes in the order readBody expects; request.data must be non-null, or the field
	 * reads throw a NullPointerException.
	 */
	public static void writeBody(RawGLsop_GetFramebufferAttachmentParameteriv request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.target);
		buffer.putCARD32asInt(request.data.attachment);
		buffer.putCARD32asInt(request.data.pname);
	}

	/**
	 * Uses the same field order as encode; the client index comes from the forwarder state, not
	 * from the stream.
	 */
	public static GLsop_GetFramebufferAttachmentParameterivEnvelope decode(long sequence, SequenceNumberQueueEntry cache, ForwarderClientState state, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int target = buffer.decodeCARD32asInt();
		int attachment = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();
		RawGL_GetFramebufferAttachmentParameteriv data = new RawGL_GetFramebufferAttachmentParameteriv(target, attachment, pname);
		RawGLsop_GetFramebufferAttachmentParameteriv request = new RawGLsop_GetFramebufferAttachmentParameteriv(state.index, sequence, tag, data);
		return new GLsop_GetFramebufferAttachmentParameterivEnvelope(request);
	}

	/**
	 * Also dereferences request.data, so it needs a non-null data object.
	 */
	public static void encode(RawGLsop_GetFramebufferAttachmentParameteriv request, ForwarderClientState state, SequenceNumberQueueEntry cache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.target);
		buffer.encodeCARD32asInt(request.data.attachment);
		buffer.encodeCARD32asInt(request.data.pname);
	}

	public GLsop_GetFramebufferAttachmentParameterivEnvelope(RawGLsop_GetFramebufferAttachmentParameteriv request) {
		super(request);
	}

	@Override
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * Total size is 20 bytes: the 16-byte body that writeBody emits plus 4 bytes this class does
	 * not write.
	 */
	@Override
	public int getSize() {
		return 20;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves 16 bytes, 4 each for tag, target, attachment and pname.
		XByteBuffer buffer = output.need(16);
		writeBody(request, buffer);
	}
	
	@Override
	public void encode(ForwarderClientState state, SequenceNumberQueueEntry cache, XEncodeBuffer buffer) {
		encode(request, state, cache, buffer);
	}
}
