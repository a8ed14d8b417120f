/*
 * Wraps a GLX GenProgramsARB single request, whose body is a 32-bit tag followed by a signed
 * 32-bit count n, and moves it between four forms: raw wire bytes (readBody and writeBody), the
 * compressor's stream (decode and encode), a renumbered copy for playback (translate), and a
 * direct build (create). The static factory reports the GLX major and GenProgramsARB minor opcodes
 * and marks the request as sequenced and synchronous. Its other methods delegate to the static
 * methods below. Every reader and writer handles tag before n, so each pair must keep that order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GenPrograms;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenProgramsARB;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GenProgramsARBEnvelope extends XRequestEnvelope<RawGLsop_GenProgramsARB> {

	/**
	 * Shared and stateless: each method returns a constant or builds a new object, so no
	 * per-request data lives here.
	 */
	public static final IRequestFactory<RawGLsop_GenProgramsARB> factory = new IRequestFactory<RawGLsop_GenProgramsARB>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GenProgramsARB;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		// The instance isSynchronous override further down also returns true; the two answers
		// should change together.
		@Override
		public boolean isSynchronous() {
			return true;
		}

		@Override
		public GLsop_GenProgramsARBEnvelope create(RawGLsop_GenProgramsARB request) {
			return new GLsop_GenProgramsARBEnvelope(request);
		}

		// Only the client index, sequence number and buffer are used; the static readBody consumes
		// exactly 8 bytes from the buffer's current position.
		@Override
		public GLsop_GenProgramsARBEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				 XByteBuffer buffer) throws ErrorException {
			return GLsop_GenProgramsARBEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLsop_GenProgramsARBEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLsop_GenProgramsARBEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Gives a replayed request the playback session's client index and sequence number while
		// carrying tag and data over, so its numbering matches the session it is replayed into.
		@Override
		public RawGLsop_GenProgramsARB translate(RawGLsop_GenProgramsARB request, ITranslator translator) {
			return new RawGLsop_GenProgramsARB(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
		}

	};

	public static GLsop_GenProgramsARBEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GenPrograms data) {
		RawGLsop_GenProgramsARB request = new RawGLsop_GenProgramsARB(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GenProgramsARBEnvelope(request);
	}

	/**
	 * Both fields are read in the buffer's own byte order; n is signed and no range check is made
	 * here, so a count of 0 or a negative value reaches the RawGL_GenPrograms constructor as it
	 * was sent.
	 */
	public static GLsop_GenProgramsARBEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int n = buffer.getINT32();
		RawGL_GenPrograms data = new RawGL_GenPrograms(n);
		RawGLsop_GenProgramsARB request = new RawGLsop_GenProgramsARB(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GenProgramsARBEnvelope(request);
	}

	/**
	 * Mirrors readBody field for field, 8 bytes in all, so a request written here and read back
	 * yields the same tag and n.
	 */
	public static void writeBody(RawGLsop_GenProgramsARB request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putINT32(request.data.n);
	}

	/**
	 * The client index comes from clientCache.index, not from a parameter; the decode order must
	 * match encode, or the decoder would take the count for the tag.
	 */
	public static GLsop_GenProgramsARBEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int n = buffer.decodeINT32();
		RawGL_GenPrograms data = new RawGL_GenPrograms(n);
		RawGLsop_GenProgramsARB request = new RawGLsop_GenProgramsARB(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_GenProgramsARBEnvelope(request);
	}

	public static void encode(RawGLsop_GenProgramsARB request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeINT32(request.data.n);
	}

	public GLsop_GenProgramsARBEnvelope(RawGLsop_GenProgramsARB request) {
		super(request);
	}

	@Override
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * 12 bytes: the 8 body bytes that writeBody reserves, plus 4 more that writeBody does not
	 * write.
	 */
	@Override
	public int getSize() {
		return 12;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves exactly the two 4-byte fields that the static writeBody fills.
		XByteBuffer buffer = output.need(8);
		GLsop_GenProgramsARBEnvelope.writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		GLsop_GenProgramsARBEnvelope.encode(request, clientCache, requestCache, buffer);
	}

}
