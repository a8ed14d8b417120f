/*
 * Carries the GLX single request that queries integer map values (tag, target, query) between the
 * X wire, the compressor's encoded stream and replay translation. The static factory is looked up
 * by the GLX major and minor opcodes, and its readBody or decode builds an envelope around a raw
 * request. The instance methods later write or encode that same request. Every reader and writer
 * here moves the three 32-bit fields in the order tag, target, query, so any change must be made
 * on both sides of a path.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMapiv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetMapivEnvelope extends XRequestEnvelope<RawGLsop_GetMapiv> {

	public static final IRequestFactory<RawGLsop_GetMapiv> factory = new IRequestFactory<RawGLsop_GetMapiv>() {

		@Override
		public OpCode getMajorOpCode() { return OpCode.GLX; }
		
		@Override
		public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetMapiv; }
		
		// Sequence-numbered and synchronous; the instance's isSynchronous gives the same answer,
		// and the two must agree.
		@Override
		public boolean hasSequenceNumber() { return true; }
		
		@Override
		public boolean isSynchronous() { return true; }
		
		@Override
		public GLsop_GetMapivEnvelope create(RawGLsop_GetMapiv request) {
			return new GLsop_GetMapivEnvelope(request);
		}
		
		// Only the buffer is passed on: this body is always three CARD32 fields, so detail and
		// bodySize play no part.
		@Override
		public GLsop_GetMapivEnvelope readBody(int clientConnectionIndex, long sequenceNumber, byte detail, int bodySize, XByteBuffer xbb) throws ErrorException {
			return GLsop_GetMapivEnvelope.readBody(clientConnectionIndex, sequenceNumber, xbb);
		}
		
		// The client index comes from cache.index rather than from a parameter.
		@Override
		public GLsop_GetMapivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState cache, XDecodeBuffer decodeBuffer) {
			return GLsop_GetMapivEnvelope.decode(sequenceNumber, sequenceNumberQueueEntry, cache, decodeBuffer);
		}

		// For replay, the client index and sequence number are replaced by the translator's, and
		// tag, target and query are kept as they were.
		@Override
		public RawGLsop_GetMapiv translate(RawGLsop_GetMapiv request, ITranslator translator) {
			return new RawGLsop_GetMapiv(
					translator.getClientIndex(),
					translator.getSequenceNumber(),
					request.tag,
					request.target,
					request.query);
		}
		
	};
	
	
	public static GLsop_GetMapivEnvelope create(int clientConnectionIndex, long sequenceNumber,
			int in_tag,
			int in_target,
			int in_query) {
		
		RawGLsop_GetMapiv request = new RawGLsop_GetMapiv(clientConnectionIndex, sequenceNumber,
																			in_tag,
																			in_target,
																			in_query);
		
		return new GLsop_GetMapivEnvelope(request);
	}
	
	/**
	 * Consumes 12 bytes in the order tag, target, query, which is the order writeBody emits.
	 */
	public static GLsop_GetMapivEnvelope readBody(int clientConnectionIndex, long sequenceNumber, XByteBuffer xbb) throws ErrorException {
		int tag = xbb.getCARD32asInt();
		int target = xbb.getCARD32asInt();
		int query = xbb.getCARD32asInt();
		
		RawGLsop_GetMapiv request = new RawGLsop_GetMapiv(clientConnectionIndex, sequenceNumber,
							tag,
							target,
							query);
		
		return new GLsop_GetMapivEnvelope(request);
	}
	
	public static void writeBody(RawGLsop_GetMapiv request, XByteBuffer xbb) {
		
		xbb.putCARD32asInt(request.tag);
		xbb.putCARD32asInt(request.target);
		xbb.putCARD32asInt(request.query);
	
	}
	
	/**
	 * Reads the fields by position, matching the order in encode; swapping two calls would
	 * silently exchange target and query.
	 */
	public static GLsop_GetMapivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState cache, XDecodeBuffer decodeBuffer) {
		
		int tag = decodeBuffer.decodeCARD32asInt();
		int target = decodeBuffer.decodeCARD32asInt();
		int query = decodeBuffer.decodeCARD32asInt();
		
		RawGLsop_GetMapiv request = new RawGLsop_GetMapiv(cache.index, sequenceNumber,
				tag,
				target,
				query);
		
		return new GLsop_GetMapivEnvelope(request);
	}
	
	public static void encode(RawGLsop_GetMapiv request, ForwarderClientState cache, SequenceNumberQueueEntry sequenceNumberQueueEntry, XEncodeBuffer encodeBuffer) {
		
		encodeBuffer.encodeCARD32asInt(request.tag);
		encodeBuffer.encodeCARD32asInt(request.target);
		encodeBuffer.encodeCARD32asInt(request.query);
	}
	
	public GLsop_GetMapivEnvelope(RawGLsop_GetMapiv request) {
		super(request);
	}
	
	@Override
	public boolean isSynchronous() { return true; }
	
	/**
	 * The 12 body bytes plus the 4-byte request header give 16; this must grow with the
	 * buffer.need size below.
	 */
	@Override
	public int getSize() { return 16; }
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		
		// 3 fields * 4 bytes = 12 bytes are reserved before the static writer fills them.
		XByteBuffer xbb = buffer.need(3 * 4);
		
		writeBody(request, xbb);
	}
	
	@Override
	public void encode(ForwarderClientState cache, SequenceNumberQueueEntry sequenceNumberQueueEntry, XEncodeBuffer encodeBuffer) {
		
		encode(request, cache, sequenceNumberQueueEntry, encodeBuffer);
	}
}
