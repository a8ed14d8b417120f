/*
 * Moves the GLX single request that queries float material values (tag, face, pname) across the
 * proxy's paths: raw X bytes in and out, compressed encode and decode, and replay translation. A
 * dispatcher reaches the static factory through the GLX major and minor opcodes and calls its
 * readBody or decode to wrap a new raw request. The instance then writes or encodes that request
 * again. All readers and writers handle the three 32-bit fields in the order tag, face, pname, and
 * each pair must keep the same order.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMaterialfv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetMaterialfvEnvelope extends XRequestEnvelope<RawGLsop_GetMaterialfv> {

	public static final IRequestFactory<RawGLsop_GetMaterialfv> factory = new IRequestFactory<RawGLsop_GetMaterialfv>() {

		@Override
		public OpCode getMajorOpCode() { return OpCode.GLX; }
		
		@Override
		public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetMaterialfv; }
		
		// The factory's flags say the request has a sequence number and is synchronous, as the
		// instance's isSynchronous also does; keep both in step.
		@Override
		public boolean hasSequenceNumber() { return true; }
		
		@Override
		public boolean isSynchronous() { return true; }
		
		@Override
		public GLsop_GetMaterialfvEnvelope create(RawGLsop_GetMaterialfv request) {
			return new GLsop_GetMaterialfvEnvelope(request);
		}
		
		// The layout is fixed at three CARD32 fields, so the static reader needs neither detail
		// nor bodySize.
		@Override
		public GLsop_GetMaterialfvEnvelope readBody(int clientConnectionIndex, long sequenceNumber, byte detail, int bodySize, XByteBuffer xbb) throws ErrorException {
			return GLsop_GetMaterialfvEnvelope.readBody(clientConnectionIndex, sequenceNumber, xbb);
		}
		
		// Ties the new request to the connection held by the given forwarder state, through
		// cache.index.
		@Override
		public GLsop_GetMaterialfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState cache, XDecodeBuffer decodeBuffer) {
			return GLsop_GetMaterialfvEnvelope.decode(sequenceNumber, sequenceNumberQueueEntry, cache, decodeBuffer);
		}

		// Gives the replayed request the translator's client index and sequence number while
		// keeping tag, face and pname unchanged.
		@Override
		public RawGLsop_GetMaterialfv translate(RawGLsop_GetMaterialfv request, ITranslator translator) {
			return new RawGLsop_GetMaterialfv(
					translator.getClientIndex(),
					translator.getSequenceNumber(),
					request.tag,
					request.face,
					request.pname);
		}
		
	};
	
	
	public static GLsop_GetMaterialfvEnvelope create(int clientConnectionIndex, long sequenceNumber,
			int in_tag,
			int in_face,
			int in_pname) {
		
		RawGLsop_GetMaterialfv request = new RawGLsop_GetMaterialfv(clientConnectionIndex, sequenceNumber,
																			in_tag,
																			in_face,
																			in_pname);
		
		return new GLsop_GetMaterialfvEnvelope(request);
	}
	
	/**
	 * Takes 12 bytes from the buffer: tag, then face, then pname, the same order as writeBody.
	 */
	public static GLsop_GetMaterialfvEnvelope readBody(int clientConnectionIndex, long sequenceNumber, XByteBuffer xbb) throws ErrorException {
		int tag = xbb.getCARD32asInt();
		int face = xbb.getCARD32asInt();
		int pname = xbb.getCARD32asInt();
		
		RawGLsop_GetMaterialfv request = new RawGLsop_GetMaterialfv(clientConnectionIndex, sequenceNumber,
							tag,
							face,
							pname);
		
		return new GLsop_GetMaterialfvEnvelope(request);
	}
	
	public static void writeBody(RawGLsop_GetMaterialfv request, XByteBuffer xbb) {
		
		xbb.putCARD32asInt(request.tag);
		xbb.putCARD32asInt(request.face);
		xbb.putCARD32asInt(request.pname);
	
	}
	
	/**
	 * The order of the three decode calls must mirror encode, because values are matched by
	 * position alone.
	 */
	public static GLsop_GetMaterialfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState cache, XDecodeBuffer decodeBuffer) {
		
		int tag = decodeBuffer.decodeCARD32asInt();
		int face = decodeBuffer.decodeCARD32asInt();
		int pname = decodeBuffer.decodeCARD32asInt();
		
		RawGLsop_GetMaterialfv request = new RawGLsop_GetMaterialfv(cache.index, sequenceNumber,
				tag,
				face,
				pname);
		
		return new GLsop_GetMaterialfvEnvelope(request);
	}
	
	public static void encode(RawGLsop_GetMaterialfv request, ForwarderClientState cache, SequenceNumberQueueEntry sequenceNumberQueueEntry, XEncodeBuffer encodeBuffer) {
		
		encodeBuffer.encodeCARD32asInt(request.tag);
		encodeBuffer.encodeCARD32asInt(request.face);
		encodeBuffer.encodeCARD32asInt(request.pname);
	}
	
	public GLsop_GetMaterialfvEnvelope(RawGLsop_GetMaterialfv request) {
		super(request);
	}
	
	@Override
	public boolean isSynchronous() { return true; }
	
	/**
	 * 16 bytes are the 4-byte request header plus the 12-byte body written by writeBody; the two
	 * sizes must change together.
	 */
	@Override
	public int getSize() { return 16; }
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		
		// Asks the output buffer for 3 * 4 = 12 bytes, exactly what the three puts of the static
		// writer use.
		XByteBuffer xbb = buffer.need(3 * 4);
		
		writeBody(request, xbb);
	}
	
	/**
	 * Passes the wrapped request to the static encoder, whose order decode on the other side must
	 * follow.
	 */
	@Override
	public void encode(ForwarderClientState cache, SequenceNumberQueueEntry sequenceNumberQueueEntry, XEncodeBuffer encodeBuffer) {
		
		encode(request, cache, sequenceNumberQueueEntry, encodeBuffer);
	}
}
