/*
 * Translates the GLX request with minor opcode X_GLsop_GetVertexAttribfv between its raw object,
 * the X wire body and the forwarder's compressed encoding. Incoming data flows through the static
 * factory into the static readBody or decode, which create a raw request and wrap it in an
 * envelope. Outgoing data leaves through the instance writeBody or encode, which delegate to the
 * static writers. Each of these four paths carries tag, index and pname as three 32-bit values in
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetVertexAttribfv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetVertexAttribfv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetVertexAttribfvEnvelope extends XRequestEnvelope<RawGLsop_GetVertexAttribfv> {
	/**
	 * Factory for this request type. It declares the request synchronous with a sequence number
	 * and delegates every build to a static method or the constructor of this class.
	 */
	public static final IRequestFactory<RawGLsop_GetVertexAttribfv> factory = new IRequestFactory<RawGLsop_GetVertexAttribfv>() {
		@Override public OpCode getMajorOpCode() { return OpCode.GLX; }
		@Override public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetVertexAttribfv; }
		@Override public boolean hasSequenceNumber() { return true; }
		@Override public boolean isSynchronous() { return true; }
		
		@Override public GLsop_GetVertexAttribfvEnvelope create(RawGLsop_GetVertexAttribfv request) { return new GLsop_GetVertexAttribfvEnvelope(request); }
		@Override public GLsop_GetVertexAttribfvEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException { return GLsop_GetVertexAttribfvEnvelope.readBody(clientIndex, sequenceNumber, buffer); }
		@Override public GLsop_GetVertexAttribfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) { return GLsop_GetVertexAttribfvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer); }
		// Rebuilds the request for playback with the translator's client index and sequence
		// number, keeping the recorded tag and data unchanged.
		@Override public RawGLsop_GetVertexAttribfv translate(RawGLsop_GetVertexAttribfv request, ITranslator translator) { return new RawGLsop_GetVertexAttribfv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data); }
	};
	
	public static GLsop_GetVertexAttribfvEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetVertexAttribfv data) {
		RawGLsop_GetVertexAttribfv request = new RawGLsop_GetVertexAttribfv(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetVertexAttribfvEnvelope(request);
	}

	/**
	 * Consumes three CARD32 values in the order tag, index, pname. This order must match writeBody
	 * exactly, or the fields swap with no error.
	 */
	public static GLsop_GetVertexAttribfvEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int index = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();
		RawGL_GetVertexAttribfv data = new RawGL_GetVertexAttribfv(index, pname);
		RawGLsop_GetVertexAttribfv request =  new RawGLsop_GetVertexAttribfv(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetVertexAttribfvEnvelope(request);
	}
	
	public static void writeBody(RawGLsop_GetVertexAttribfv request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.index);
		buffer.putCARD32asInt(request.data.pname);
	}
	
	/**
	 * Same layout as readBody, but read from the compressed stream, with the client index taken
	 * from clientCache.index. The read order must match the write order in encode.
	 */
	public static GLsop_GetVertexAttribfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int index = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();
		RawGL_GetVertexAttribfv data = new RawGL_GetVertexAttribfv(index, pname);
		RawGLsop_GetVertexAttribfv request =  new RawGLsop_GetVertexAttribfv(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_GetVertexAttribfvEnvelope(request);
	}
		
	public static void encode(RawGLsop_GetVertexAttribfv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.index);
		buffer.encodeCARD32asInt(request.data.pname);
	}
	


	public GLsop_GetVertexAttribfvEnvelope(RawGLsop_GetVertexAttribfv request) { super(request); }
	@Override public boolean isSynchronous() { return true; }
	/**
	 * 16 bytes in all. The body written here takes 12 of them (three 4-byte fields), and 4 bytes
	 * lie outside it.
	 */
	@Override public int getSize() { return 8 + 8; }
	
	@Override public void writeBody(OutputBuffer<XByteBuffer> output) {
		// getSize() - 4 gives 12 bytes, the exact room the three fields need. Keep this in step
		// with getSize if the body changes.
		final XByteBuffer buffer = output.need(getSize() - 4);
		writeBody(request, buffer);
	}
	
	@Override public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) { encode(request, clientCache, requestCache, buffer); }
}
