/*
 * Wraps a GLX GetMapdv request, made of a 32-bit tag, target and query, and moves it between wire
 * bytes, the compressor's CARD32 coding and a RawGLsop_GetMapdv value. The static methods encode
 * and decode the three fields in a fixed order, and the instance methods hand them the wrapped
 * request. The static factory names the GLX major opcode and the GetMapdv minor opcode, reports
 * synchronous handling and a sequence number, and rebuilds requests with new identity for replay.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMapdv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetMapdvEnvelope extends XRequestEnvelope<RawGLsop_GetMapdv> {	
	/**
	 * Creates the envelope from field values without touching a buffer.
	 */
	public static GLsop_GetMapdvEnvelope create(int clientIndex, long sequenceNumber, int tag, int target, int query) {
		RawGLsop_GetMapdv request = new RawGLsop_GetMapdv(clientIndex, sequenceNumber, tag, target, query);
		return new GLsop_GetMapdvEnvelope(request);
	}

	/**
	 * Reads tag, target and query as three CARD32 values, in the same order that writeBody emits
	 * them. Target and query are stored as raw ints without checks.
	 */
	public static GLsop_GetMapdvEnvelope readBody (int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int target = buffer.getCARD32asInt();
		int query = buffer.getCARD32asInt();
		RawGLsop_GetMapdv request = new RawGLsop_GetMapdv(clientIndex, sequenceNumber, tag, target, query);
		return new GLsop_GetMapdvEnvelope(request);
	}
	
	public static void writeBody(RawGLsop_GetMapdv request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.target);
		buffer.putCARD32asInt(request.query);
	}
	
	/**
	 * Compressed-stream version of readBody, with the same field order as encode. The client index
	 * comes from clientCache.index instead of an argument.
	 */
	public static GLsop_GetMapdvEnvelope decode (long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int target = buffer.decodeCARD32asInt();
		int query = buffer.decodeCARD32asInt();
		RawGLsop_GetMapdv request = new RawGLsop_GetMapdv(clientCache.index, sequenceNumber, tag, target, query);
		return new GLsop_GetMapdvEnvelope(request);
	}
	
	public static void encode(RawGLsop_GetMapdv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.target);
		buffer.encodeCARD32asInt(request.query);
	}
	
	public GLsop_GetMapdvEnvelope(RawGLsop_GetMapdv request) {
		super(request);
	}

	/**
	 * Agrees with the factory's isSynchronous.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * Total of 16 bytes: the 12-byte body from writeBody plus 4 bytes outside it.
	 */
	@Override
	public int getSize() {
		return 0x10;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves 12 bytes, 4 for each of tag, target and query. Keep this in step with getSize
		// when fields change.
		XByteBuffer buffer = output.need(0xc);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

	public static final IRequestFactory<RawGLsop_GetMapdv> factory = new IRequestFactory<RawGLsop_GetMapdv>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetMapdv;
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
		public GLsop_GetMapdvEnvelope create(RawGLsop_GetMapdv request) {
			return new GLsop_GetMapdvEnvelope(request);
		}
		
		@Override
		public GLsop_GetMapdvEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return GLsop_GetMapdvEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		
		@Override
		public GLsop_GetMapdvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLsop_GetMapdvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		@Override
		public RawGLsop_GetMapdv translate(RawGLsop_GetMapdv request, ITranslator translator) {
			return new RawGLsop_GetMapdv(
				translator.getClientIndex(), 
				translator.getSequenceNumber(), 
				request.tag,
				request.target,
				request.query
			);
		}

	};
}
