/*
 * Converts one GLX request, identified by the X_GLsop_GetVertexAttribdvARB minor opcode, between
 * its raw object form and two byte forms: the plain X wire body and the forwarder's compressed
 * stream. The static factory is looked up by opcode and calls the static readBody or decode, each
 * of which builds a raw request and wraps it in an envelope. The instance writeBody and encode go
 * the other way through the static writers. All four paths move the same three 32-bit fields in
 * the same order: tag, index, pname.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetVertexAttribdv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetVertexAttribdvARB;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetVertexAttribdvARBEnvelope extends XRequestEnvelope<RawGLsop_GetVertexAttribdvARB> {
	/**
	 * Handler registered for this request type. It reports the request as synchronous and as
	 * carrying a sequence number, and each of its builder methods calls a static member of this
	 * class.
	 */
	public static final IRequestFactory<RawGLsop_GetVertexAttribdvARB> factory = new IRequestFactory<RawGLsop_GetVertexAttribdvARB>() {
		@Override public OpCode getMajorOpCode() { return OpCode.GLX; }
		@Override public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetVertexAttribdvARB; }
		@Override public boolean hasSequenceNumber() { return true; }
		@Override public boolean isSynchronous() { return true; }
		
		@Override public GLsop_GetVertexAttribdvARBEnvelope create(RawGLsop_GetVertexAttribdvARB request) { return new GLsop_GetVertexAttribdvARBEnvelope(request); }
		@Override public GLsop_GetVertexAttribdvARBEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException { return GLsop_GetVertexAttribdvARBEnvelope.readBody(clientIndex, sequenceNumber, buffer); }
		@Override public GLsop_GetVertexAttribdvARBEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) { return GLsop_GetVertexAttribdvARBEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer); }
		// Builds the request for playback. Tag and data come from the recorded request, while the
		// client index and sequence number come from the translator, so the replayed request
		// carries the translator's numbering instead of the recorded one.
		@Override public RawGLsop_GetVertexAttribdvARB translate(RawGLsop_GetVertexAttribdvARB request, ITranslator translator) { return new RawGLsop_GetVertexAttribdvARB(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data); }
	};
	
	public static GLsop_GetVertexAttribdvARBEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetVertexAttribdv data) {
		RawGLsop_GetVertexAttribdvARB request = new RawGLsop_GetVertexAttribdvARB(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetVertexAttribdvARBEnvelope(request);
	}

	/**
	 * Reads tag, then index, then pname as CARD32 values. This order must match writeBody, or the
	 * fields are read into each other's places without any error.
	 */
	public static GLsop_GetVertexAttribdvARBEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int index = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();
		RawGL_GetVertexAttribdv data = new RawGL_GetVertexAttribdv(index, pname);
		RawGLsop_GetVertexAttribdvARB request =  new RawGLsop_GetVertexAttribdvARB(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetVertexAttribdvARBEnvelope(request);
	}
	
	public static void writeBody(RawGLsop_GetVertexAttribdvARB request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.index);
		buffer.putCARD32asInt(request.data.pname);
	}
	
	/**
	 * Mirrors readBody on the compressed stream, but takes the client index from clientCache.index
	 * instead of a parameter. The field order must match encode exactly, or each value lands in
	 * the wrong slot.
	 */
	public static GLsop_GetVertexAttribdvARBEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int index = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();
		RawGL_GetVertexAttribdv data = new RawGL_GetVertexAttribdv(index, pname);
		RawGLsop_GetVertexAttribdvARB request =  new RawGLsop_GetVertexAttribdvARB(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_GetVertexAttribdvARBEnvelope(request);
	}
		
	public static void encode(RawGLsop_GetVertexAttribdvARB request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.index);
		buffer.encodeCARD32asInt(request.data.pname);
	}
	


	public GLsop_GetVertexAttribdvARBEnvelope(RawGLsop_GetVertexAttribdvARB request) { super(request); }
	@Override public boolean isSynchronous() { return true; }
	/**
	 * The request is 16 bytes in all. The body written below takes 12 of them (three 4-byte
	 * fields), which leaves 4 bytes outside the body.
	 */
	@Override public int getSize() { return 8 + 8; }
	
	@Override public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves getSize() - 4 = 12 bytes, exactly enough for the three fields the static
		// writeBody puts. Adding a field means changing getSize as well.
		final XByteBuffer buffer = output.need(getSize() - 4);
		writeBody(request, buffer);
	}
	
	@Override public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) { encode(request, clientCache, requestCache, buffer); }
}
