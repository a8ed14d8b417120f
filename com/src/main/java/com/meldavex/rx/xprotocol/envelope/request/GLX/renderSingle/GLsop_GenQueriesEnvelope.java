/*
 * Carries a GLX GenQueries single request between its wire form, the compressor's encoded form and
 * a renumbered copy for playback; the body holds a 32-bit tag and then a signed 32-bit count n.
 * Unlike its sibling envelopes, the raw request keeps n as a plain int field, not wrapped in a
 * data object. The static factory gives the GLX major and GenQueries minor opcodes, reports the
 * request as sequenced and synchronous, and delegates parsing to the static readBody and decode.
 * Writers emit tag then n, in the order the readers expect.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenQueries;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GenQueriesEnvelope extends XRequestEnvelope<RawGLsop_GenQueries> {

	/**
	 * Stateless singleton; nothing it returns depends on earlier calls.
	 */
	public static final IRequestFactory<RawGLsop_GenQueries> factory = new IRequestFactory<RawGLsop_GenQueries>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GenQueries;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			// Matches the envelope's own isSynchronous override, which also returns true.
			return true;
		}

		@Override
		public GLsop_GenQueriesEnvelope create(RawGLsop_GenQueries request) {
			return new GLsop_GenQueriesEnvelope(request);
		}

		// detail and length are not consulted, because the body always has the fixed 8-byte
		// layout.
		@Override
		public GLsop_GenQueriesEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				 XByteBuffer buffer) throws ErrorException {
			return GLsop_GenQueriesEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLsop_GenQueriesEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLsop_GenQueriesEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Only the client index and sequence number are replaced, taken from the translator; tag
		// and n are copied as plain values.
		@Override
		public RawGLsop_GenQueries translate(RawGLsop_GenQueries request, ITranslator translator) {
			return new RawGLsop_GenQueries(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.n);
		}

	};

	public static GLsop_GenQueriesEnvelope create(int clientIndex, long sequenceNumber, int tag, int n) {
		RawGLsop_GenQueries request = new RawGLsop_GenQueries(clientIndex, sequenceNumber, tag, n);
		return new GLsop_GenQueriesEnvelope(request);
	}

	/**
	 * Reads tag, then n, in the buffer's current byte order; n stays signed, so a negative count
	 * read here is stored unchanged.
	 */
	public static GLsop_GenQueriesEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int n = buffer.getINT32();
		RawGLsop_GenQueries request = new RawGLsop_GenQueries(clientIndex, sequenceNumber, tag, n);
		return new GLsop_GenQueriesEnvelope(request);
	}

	/**
	 * Inverse of readBody: same fields, same order, 8 bytes.
	 */
	public static void writeBody(RawGLsop_GenQueries request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putINT32(request.n);
	}

	/**
	 * The client index is taken from clientCache.index; decode and encode must handle the fields
	 * in the same order to stay in step.
	 */
	public static GLsop_GenQueriesEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int n = buffer.decodeINT32();
		RawGLsop_GenQueries request = new RawGLsop_GenQueries(clientCache.index, sequenceNumber, tag, n);
		return new GLsop_GenQueriesEnvelope(request);
	}

	public static void encode(RawGLsop_GenQueries request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeINT32(request.n);
	}

	public GLsop_GenQueriesEnvelope(RawGLsop_GenQueries request) {
		super(request);
	}

	@Override
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * 8 body bytes plus 4 that writeBody does not produce, for 12 in total.
	 */
	@Override
	public int getSize() {
		return 12;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// 8 bytes cover exactly the tag and n written by the static writeBody.
		XByteBuffer buffer = output.need(8);
		GLsop_GenQueriesEnvelope.writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		GLsop_GenQueriesEnvelope.encode(request, clientCache, requestCache, buffer);
	}

}
