/*
 * Handles the GLX request identified by the X_GLsop_GetVertexAttribdv minor opcode, converting it
 * between its raw form, the plain X wire body and the forwarder's compressed stream. The static
 * factory, chosen by opcode, routes incoming bytes to the static readBody or decode, which each
 * build a raw request and wrap it in an envelope. Outgoing envelopes use the instance writeBody or
 * encode, which call the static writers. Every path handles tag, index and pname as 32-bit values
 * in that fixed order.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetVertexAttribdv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetVertexAttribdvEnvelope extends XRequestEnvelope<RawGLsop_GetVertexAttribdv> {
	/**
	 * Factory that marks the request as synchronous and sequence-numbered. It passes each build to
	 * this class's static readBody, decode or constructor.
	 */
	public static final IRequestFactory<RawGLsop_GetVertexAttribdv> factory = new IRequestFactory<RawGLsop_GetVertexAttribdv>() {
		@Override public OpCode getMajorOpCode() { return OpCode.GLX; }
		@Override public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetVertexAttribdv; }
		@Override public boolean hasSequenceNumber() { return true; }
		@Override public boolean isSynchronous() { return true; }
		
		@Override public GLsop_GetVertexAttribdvEnvelope create(RawGLsop_GetVertexAttribdv request) { return new GLsop_GetVertexAttribdvEnvelope(request); }
		@Override public GLsop_GetVertexAttribdvEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException { return GLsop_GetVertexAttribdvEnvelope.readBody(clientIndex, sequenceNumber, buffer); }
		@Override public GLsop_GetVertexAttribdvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) { return GLsop_GetVertexAttribdvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer); }
		// Playback copy of the request. It keeps the recorded tag and data but takes the client
		// index and sequence number from the translator.
		@Override public RawGLsop_GetVertexAttribdv translate(RawGLsop_GetVertexAttribdv request, ITranslator translator) { return new RawGLsop_GetVertexAttribdv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data); }
	};
	
	public static GLsop_GetVertexAttribdvEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetVertexAttribdv data) {
		RawGLsop_GetVertexAttribdv request = new RawGLsop_GetVertexAttribdv(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetVertexAttribdvEnvelope(request);
	}

	/**
	 * Reads the body fields in wire order: tag, index, pname. writeBody emits the same order, so
	 * reordering one side breaks round-tripping.
	 */
	public static GLsop_GetVertexAttribdvEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int index = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();
		RawGL_GetVertexAttribdv data = new RawGL_GetVertexAttribdv(index, pname);
		RawGLsop_GetVertexAttribdv request =  new RawGLsop_GetVertexAttribdv(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetVertexAttribdvEnvelope(request);
	}
	
	public static void writeBody(RawGLsop_GetVertexAttribdv request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.index);
		buffer.putCARD32asInt(request.data.pname);
	}
	
	/**
	 * Compressed-stream counterpart of readBody. The client index comes from clientCache.index,
	 * and the three reads must follow the same order as the three writes in encode.
	 */
	public static GLsop_GetVertexAttribdvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int index = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();
		RawGL_GetVertexAttribdv data = new RawGL_GetVertexAttribdv(index, pname);
		RawGLsop_GetVertexAttribdv request =  new RawGLsop_GetVertexAttribdv(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_GetVertexAttribdvEnvelope(request);
	}
		
	public static void encode(RawGLsop_GetVertexAttribdv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.index);
		buffer.encodeCARD32asInt(request.data.pname);
	}
	


	public GLsop_GetVertexAttribdvEnvelope(RawGLsop_GetVertexAttribdv request) { super(request); }
	@Override public boolean isSynchronous() { return true; }
	/**
	 * 16 bytes in total. Three CARD32 body fields make up 12 of them, and the other 4 are not
	 * written by writeBody.
	 */
	@Override public int getSize() { return 8 + 8; }
	
	@Override public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Asks the output for getSize() - 4 = 12 bytes, which matches the three 4-byte fields
		// written next. getSize must grow along with any new field.
		final XByteBuffer buffer = output.need(getSize() - 4);
		writeBody(request, buffer);
	}
	
	@Override public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) { encode(request, clientCache, requestCache, buffer); }
}
