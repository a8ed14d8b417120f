/*
 * Maps the GLX request with minor opcode X_GLsop_GetVertexAttribiv between its raw form, the plain
 * X wire body and the forwarder's compressed stream. The opcode-keyed static factory sends
 * incoming bytes to the static readBody or decode, each of which produces a raw request inside a
 * new envelope. The instance writeBody and encode serialize through the static writers. In every
 * direction the three 32-bit fields tag, index and pname keep that order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetVertexAttribiv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetVertexAttribiv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetVertexAttribivEnvelope extends XRequestEnvelope<RawGLsop_GetVertexAttribiv> {
	/**
	 * Handler for this request type. It states that the request is synchronous and numbered, and
	 * it delegates each construction step to this class.
	 */
	public static final IRequestFactory<RawGLsop_GetVertexAttribiv> factory = new IRequestFactory<RawGLsop_GetVertexAttribiv>() {
		@Override public OpCode getMajorOpCode() { return OpCode.GLX; }
		@Override public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetVertexAttribiv; }
		@Override public boolean hasSequenceNumber() { return true; }
		@Override public boolean isSynchronous() { return true; }
		
		@Override public GLsop_GetVertexAttribivEnvelope create(RawGLsop_GetVertexAttribiv request) { return new GLsop_GetVertexAttribivEnvelope(request); }
		@Override public GLsop_GetVertexAttribivEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException { return GLsop_GetVertexAttribivEnvelope.readBody(clientIndex, sequenceNumber, buffer); }
		@Override public GLsop_GetVertexAttribivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) { return GLsop_GetVertexAttribivEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer); }
		// Playback rebuild of the request. The client index and sequence number come from the
		// translator, while tag and data are kept from the recorded request.
		@Override public RawGLsop_GetVertexAttribiv translate(RawGLsop_GetVertexAttribiv request, ITranslator translator) { return new RawGLsop_GetVertexAttribiv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data); }
	};
	
	public static GLsop_GetVertexAttribivEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetVertexAttribiv data) {
		RawGLsop_GetVertexAttribiv request = new RawGLsop_GetVertexAttribiv(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetVertexAttribivEnvelope(request);
	}

	/**
	 * Reads tag, index and pname in that order, as writeBody writes them. Changing the order on
	 * only one side corrupts every decoded request without an error.
	 */
	public static GLsop_GetVertexAttribivEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int index = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();
		RawGL_GetVertexAttribiv data = new RawGL_GetVertexAttribiv(index, pname);
		RawGLsop_GetVertexAttribiv request =  new RawGLsop_GetVertexAttribiv(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetVertexAttribivEnvelope(request);
	}
	
	public static void writeBody(RawGLsop_GetVertexAttribiv request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.index);
		buffer.putCARD32asInt(request.data.pname);
	}
	
	/**
	 * Decodes the same three fields from the compressed stream, using clientCache.index as the
	 * client index. The decode order must stay identical to the encode order.
	 */
	public static GLsop_GetVertexAttribivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int index = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();
		RawGL_GetVertexAttribiv data = new RawGL_GetVertexAttribiv(index, pname);
		RawGLsop_GetVertexAttribiv request =  new RawGLsop_GetVertexAttribiv(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_GetVertexAttribivEnvelope(request);
	}
		
	public static void encode(RawGLsop_GetVertexAttribiv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.index);
		buffer.encodeCARD32asInt(request.data.pname);
	}
	


	public GLsop_GetVertexAttribivEnvelope(RawGLsop_GetVertexAttribiv request) { super(request); }
	@Override public boolean isSynchronous() { return true; }
	/**
	 * 16 bytes total: 12 bytes of body (three CARD32 fields) plus 4 bytes that writeBody does not
	 * write.
	 */
	@Override public int getSize() { return 8 + 8; }
	
	@Override public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves getSize() - 4 = 12 bytes, matching the three fields written next. Adjust
		// getSize along with any change to the body.
		final XByteBuffer buffer = output.need(getSize() - 4);
		writeBody(request, buffer);
	}
	
	@Override public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) { encode(request, clientCache, requestCache, buffer); }
}
