/*
 * Wraps a GLX GetLightfv request, made of three 32-bit fields (tag, light and pname), and converts
 * it between wire bytes, compressor coding and a RawGLsop_GetLightfv value. Reading and writing go
 * through static methods that the instance overrides call with the wrapped request. The static
 * factory tells the dispatcher the GLX major opcode and the GetLightfv minor opcode, states that
 * the request is synchronous and carries a sequence number, and rebuilds requests for replay. Each
 * read and write path must keep the same field order: tag, light, pname.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetLightfv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetLightfvEnvelope extends XRequestEnvelope<RawGLsop_GetLightfv> {	
	/**
	 * Creates the envelope from given values, with no buffer involved.
	 */
	public static GLsop_GetLightfvEnvelope create(int clientIndex, long sequenceNumber, int tag, int light, int pname) {
		RawGLsop_GetLightfv request = new RawGLsop_GetLightfv(clientIndex, sequenceNumber, tag, light, pname);
		return new GLsop_GetLightfvEnvelope(request);
	}

	/**
	 * Reads three CARD32 values as tag, light and pname. The order must stay identical to
	 * writeBody. Light and pname are kept as plain ints with no range check.
	 */
	public static GLsop_GetLightfvEnvelope readBody (int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int light = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();
		RawGLsop_GetLightfv request = new RawGLsop_GetLightfv(clientIndex, sequenceNumber, tag, light, pname);
		return new GLsop_GetLightfvEnvelope(request);
	}
	
	public static void writeBody(RawGLsop_GetLightfv request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.light);
		buffer.putCARD32asInt(request.pname);
	}
	
	/**
	 * Compressed counterpart of readBody, reading the same three fields in encode's order. The
	 * client index is taken from clientCache.index rather than passed in.
	 */
	public static GLsop_GetLightfvEnvelope decode (long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int light = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();
		RawGLsop_GetLightfv request = new RawGLsop_GetLightfv(clientCache.index, sequenceNumber, tag, light, pname);
		return new GLsop_GetLightfvEnvelope(request);
	}
	
	public static void encode(RawGLsop_GetLightfv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.light);
		buffer.encodeCARD32asInt(request.pname);
	}
	
	public GLsop_GetLightfvEnvelope(RawGLsop_GetLightfv request) {
		super(request);
	}

	/**
	 * Kept equal to the factory's isSynchronous.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * 16 bytes in all: the 12-byte body written below plus 4 bytes outside this method.
	 */
	@Override
	public int getSize() {
		return 0x10;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves 12 bytes, one CARD32 for each of tag, light and pname. Any change to the field
		// set must update this number and getSize together.
		XByteBuffer buffer = output.need(0xc);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

	/**
	 * Shared stateless factory instance, safe to use across clients because every method either
	 * returns a constant or builds a new object.
	 */
	public static final IRequestFactory<RawGLsop_GetLightfv> factory = new IRequestFactory<RawGLsop_GetLightfv>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetLightfv;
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
		public GLsop_GetLightfvEnvelope create(RawGLsop_GetLightfv request) {
			return new GLsop_GetLightfvEnvelope(request);
		}
		
		@Override
		public GLsop_GetLightfvEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return GLsop_GetLightfvEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		
		@Override
		public GLsop_GetLightfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLsop_GetLightfvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		@Override
		public RawGLsop_GetLightfv translate(RawGLsop_GetLightfv request, ITranslator translator) {
			return new RawGLsop_GetLightfv(
				translator.getClientIndex(), 
				translator.getSequenceNumber(), 
				request.tag,
				request.light,
				request.pname
			);
		}

	};
}
