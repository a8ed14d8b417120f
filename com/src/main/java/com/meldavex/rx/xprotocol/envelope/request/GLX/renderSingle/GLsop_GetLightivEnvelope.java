/*
 * Wraps a GLX GetLightiv request, made of three 32-bit fields (tag, light and pname), and converts
 * it between raw protocol bytes, compressor coding and a RawGLsop_GetLightiv value. The static
 * readBody/writeBody and decode/encode pairs do the field work, and the instance overrides
 * delegate to them with the wrapped request. The shared factory declares the GLX major opcode and
 * the GetLightiv minor opcode, a sequence number and synchronous handling, and produces translated
 * copies for playback. All four paths keep the field order tag, light, pname.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetLightiv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetLightivEnvelope extends XRequestEnvelope<RawGLsop_GetLightiv> {	
	/**
	 * Builds the envelope from explicit field values, bypassing any buffer.
	 */
	public static GLsop_GetLightivEnvelope create(int clientIndex, long sequenceNumber, int tag, int light, int pname) {
		RawGLsop_GetLightiv request = new RawGLsop_GetLightiv(clientIndex, sequenceNumber, tag, light, pname);
		return new GLsop_GetLightivEnvelope(request);
	}

	/**
	 * Pulls three CARD32 values in the order tag, light, pname, matching writeBody. Neither light
	 * nor pname is validated here.
	 */
	public static GLsop_GetLightivEnvelope readBody (int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int light = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();
		RawGLsop_GetLightiv request = new RawGLsop_GetLightiv(clientIndex, sequenceNumber, tag, light, pname);
		return new GLsop_GetLightivEnvelope(request);
	}
	
	public static void writeBody(RawGLsop_GetLightiv request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.light);
		buffer.putCARD32asInt(request.pname);
	}
	
	/**
	 * Same layout as readBody but read from the compressed stream. The client index is taken from
	 * clientCache.index, while readBody receives it as a parameter.
	 */
	public static GLsop_GetLightivEnvelope decode (long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int light = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();
		RawGLsop_GetLightiv request = new RawGLsop_GetLightiv(clientCache.index, sequenceNumber, tag, light, pname);
		return new GLsop_GetLightivEnvelope(request);
	}
	
	public static void encode(RawGLsop_GetLightiv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.light);
		buffer.encodeCARD32asInt(request.pname);
	}
	
	public GLsop_GetLightivEnvelope(RawGLsop_GetLightiv request) {
		super(request);
	}

	/**
	 * Matches the factory's isSynchronous, so both report that a reply is expected.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * Whole request size in bytes: 16, the 12 body bytes reserved by writeBody plus 4 bytes not
	 * written by this class.
	 */
	@Override
	public int getSize() {
		return 0x10;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Asks the output for exactly 12 bytes, the three CARD32 fields. This must stay in step
		// with getSize.
		XByteBuffer buffer = output.need(0xc);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

	/**
	 * One shared, stateless factory. Its methods return constants or new objects only.
	 */
	public static final IRequestFactory<RawGLsop_GetLightiv> factory = new IRequestFactory<RawGLsop_GetLightiv>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetLightiv;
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
		public GLsop_GetLightivEnvelope create(RawGLsop_GetLightiv request) {
			return new GLsop_GetLightivEnvelope(request);
		}
		
		@Override
		public GLsop_GetLightivEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return GLsop_GetLightivEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		
		@Override
		public GLsop_GetLightivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLsop_GetLightivEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		@Override
		public RawGLsop_GetLightiv translate(RawGLsop_GetLightiv request, ITranslator translator) {
			return new RawGLsop_GetLightiv(
				translator.getClientIndex(), 
				translator.getSequenceNumber(), 
				request.tag,
				request.light,
				request.pname
			);
		}

	};
}
