/*
 * Represents one GLX GenRenderbuffers single request, with a 32-bit tag and a signed 32-bit count
 * n that is held inside a RawGL_GenRenderbuffers object. readBody and writeBody convert it to and
 * from raw wire bytes, decode and encode convert it to and from the compressor's stream, and
 * translate renumbers it for playback. The static factory fixes the GLX major and GenRenderbuffers
 * minor opcodes, says the request carries a sequence number and is synchronous, and delegates body
 * parsing to the static methods. Each reader expects tag before n, and each writer emits them in
 * that order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GenRenderbuffers;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenRenderbuffers;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GenRenderbuffersEnvelope extends XRequestEnvelope<RawGLsop_GenRenderbuffers> {

	/**
	 * Holds no state of its own; every call either returns a constant or creates a new envelope or
	 * request.
	 */
	public static final IRequestFactory<RawGLsop_GenRenderbuffers> factory = new IRequestFactory<RawGLsop_GenRenderbuffers>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GenRenderbuffers;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		// Kept equal to the envelope's isSynchronous override, which also answers true.
		@Override
		public boolean isSynchronous() {
			return true;
		}

		@Override
		public GLsop_GenRenderbuffersEnvelope create(RawGLsop_GenRenderbuffers request) {
			return new GLsop_GenRenderbuffersEnvelope(request);
		}

		// The header values detail and length go unused because the body size never varies;
		// exactly 8 bytes are read.
		@Override
		public GLsop_GenRenderbuffersEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				 XByteBuffer buffer) throws ErrorException {
			return GLsop_GenRenderbuffersEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLsop_GenRenderbuffersEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLsop_GenRenderbuffersEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Replaces the recorded client index and sequence number with the translator's, so the
		// request fits the session it is replayed into; tag and data are carried over.
		@Override
		public RawGLsop_GenRenderbuffers translate(RawGLsop_GenRenderbuffers request, ITranslator translator) {
			return new RawGLsop_GenRenderbuffers(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
		}

	};

	public static GLsop_GenRenderbuffersEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GenRenderbuffers data) {
		RawGLsop_GenRenderbuffers request = new RawGLsop_GenRenderbuffers(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GenRenderbuffersEnvelope(request);
	}

	/**
	 * Tag, then count, in the buffer's native order; the count is wrapped at once in
	 * RawGL_GenRenderbuffers, so a signed value such as -1 reaches that constructor without any
	 * check here.
	 */
	public static GLsop_GenRenderbuffersEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int n = buffer.getINT32();
		RawGL_GenRenderbuffers data = new RawGL_GenRenderbuffers(n);
		RawGLsop_GenRenderbuffers request = new RawGLsop_GenRenderbuffers(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GenRenderbuffersEnvelope(request);
	}

	/**
	 * Writes the fields readBody reads, in the same order, so one request round-trips with tag and
	 * n intact.
	 */
	public static void writeBody(RawGLsop_GenRenderbuffers request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putINT32(request.data.n);
	}

	/**
	 * The client index comes from clientCache.index; swapping the two decode calls without
	 * changing encode would make the decoder read n as the tag.
	 */
	public static GLsop_GenRenderbuffersEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int n = buffer.decodeINT32();
		RawGL_GenRenderbuffers data = new RawGL_GenRenderbuffers(n);
		RawGLsop_GenRenderbuffers request = new RawGLsop_GenRenderbuffers(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_GenRenderbuffersEnvelope(request);
	}

	public static void encode(RawGLsop_GenRenderbuffers request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeINT32(request.data.n);
	}

	public GLsop_GenRenderbuffersEnvelope(RawGLsop_GenRenderbuffers request) {
		super(request);
	}

	@Override
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * 12 bytes: the 8 that writeBody reserves, plus 4 more that writeBody does not fill.
	 */
	@Override
	public int getSize() {
		return 12;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Room for exactly the two 4-byte fields.
		XByteBuffer buffer = output.need(8);
		GLsop_GenRenderbuffersEnvelope.writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		GLsop_GenRenderbuffersEnvelope.encode(request, clientCache, requestCache, buffer);
	}

}
