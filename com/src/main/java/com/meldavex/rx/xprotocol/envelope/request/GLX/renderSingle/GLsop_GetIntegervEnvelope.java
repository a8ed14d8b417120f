/*
 * Wraps a GLX GetIntegerv request, made of a 32-bit tag and a 32-bit pname constant, and moves it
 * between three forms: raw protocol bytes through readBody and writeBody, the compressor's CARD32
 * coding through decode and encode, and a RawGLsop_GetIntegerv value object. The static methods do
 * the field work, and the instance overrides pass the wrapped request to them. The shared factory
 * reports the GLX major opcode and the GetIntegerv minor opcode, marks the request as synchronous
 * with a sequence number, and rebuilds requests for playback through translate.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetIntegerv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetIntegervEnvelope extends XRequestEnvelope<RawGLsop_GetIntegerv> {
	/**
	 * Builds the envelope straight from field values, without reading any buffer.
	 */
	public static GLsop_GetIntegervEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGLConstant pname) {
		RawGLsop_GetIntegerv request = new RawGLsop_GetIntegerv(clientIndex, sequenceNumber, tag, pname);
		return new GLsop_GetIntegervEnvelope(request);
	}
	
	/**
	 * Reads tag, then pname, each as one CARD32, in the same order that writeBody puts them.
	 * Changing the order on one side only breaks the round trip. The raw pname int is wrapped in a
	 * RawGLConstant without checking its value.
	 */
	public static GLsop_GetIntegervEnvelope readBody (int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int value = buffer.getCARD32asInt();
		RawGLConstant pname = new RawGLConstant(value);
		RawGLsop_GetIntegerv request = new RawGLsop_GetIntegerv(clientIndex, sequenceNumber, tag, pname);
		return new GLsop_GetIntegervEnvelope(request);
	}
	
	public static void writeBody(RawGLsop_GetIntegerv request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.pname.value);
	}
	
	/**
	 * Mirrors readBody for the compressed stream, with the same two CARD32 fields in the same
	 * order as encode. Here the client index comes from clientCache.index instead of a parameter.
	 */
	public static GLsop_GetIntegervEnvelope decode (long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int value = buffer.decodeCARD32asInt();
		RawGLConstant pname = new RawGLConstant(value);
		RawGLsop_GetIntegerv request = new RawGLsop_GetIntegerv(clientCache.index, sequenceNumber, tag, pname);
		return new GLsop_GetIntegervEnvelope(request);
	}
	
	public static void encode(RawGLsop_GetIntegerv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.pname.value);
	}
	
	public GLsop_GetIntegervEnvelope(RawGLsop_GetIntegerv request) {
		super(request);
	}

	/**
	 * Returns the same answer as the factory's isSynchronous, so the envelope and its factory
	 * agree.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * Total request length in bytes: 12, which is the 8 body bytes that writeBody reserves plus 4
	 * bytes not written here.
	 */
	@Override
	public int getSize() {
		return 0xc;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves exactly the 8 body bytes for tag and pname. Any field added to the static
		// writeBody must grow this number and getSize together.
		XByteBuffer buffer = output.need(0x8);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

	public static final IRequestFactory<RawGLsop_GetIntegerv> factory = new IRequestFactory<RawGLsop_GetIntegerv>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetIntegerv;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			return true;
		}
		

		@Override
		public GLsop_GetIntegervEnvelope create(RawGLsop_GetIntegerv request) {
			return new GLsop_GetIntegervEnvelope(request);
		}
		
		// Delegates to the static readBody, which reads a fixed two-field body whatever the length
		// argument says.
		@Override
		public GLsop_GetIntegervEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return GLsop_GetIntegervEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		
		@Override
		public GLsop_GetIntegervEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLsop_GetIntegervEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		// Builds a fresh request for playback. Tag and pname carry over unchanged, while the
		// client index and sequence number are replaced by the translator's current values.
		@Override
		public RawGLsop_GetIntegerv translate(RawGLsop_GetIntegerv request, ITranslator translator) {
			return new RawGLsop_GetIntegerv(
				translator.getClientIndex(), 
				translator.getSequenceNumber(), 
				request.tag,
				request.pname
			);
		}

	};
}
