/*
 * Moves a GLX render-single query-object request, made of a context tag, a query id and a pname,
 * between the raw byte form, the compressed form and envelope objects. The raw request holds the
 * three values directly, without a nested data object. readBody and writeBody work on the
 * uncompressed buffer and decode and encode on the compressed one. All four keep the order tag,
 * id, pname. The factory exposes the statics by opcode for generic dispatch, and the instance
 * methods call them with the wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetQueryObjectiv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * <pre>
 *	The X request envelope for the <code>X_GLsop_GetQueryObjectiv</code> GLX extension protocol.
 *	<code>GLXRenderSingleReq</code>
 * </pre>
 */
public final class GLsop_GetQueryObjectivEnvelope extends XRequestEnvelope<RawGLsop_GetQueryObjectiv> {

	/**
	 * The context tag is passed as renderContextTag and ends up in the raw request's tag field,
	 * which is written first on the wire.
	 */
	public static GLsop_GetQueryObjectivEnvelope create(int index, long seq, int renderContextTag, int id, int pname) {
		RawGLsop_GetQueryObjectiv raw = new RawGLsop_GetQueryObjectiv(index, seq, renderContextTag, id, pname);
		return new GLsop_GetQueryObjectivEnvelope(raw);
	}
	
	/**
	 * Registered under the GLX major opcode and the X_GLsop_GetQueryObjectiv minor opcode; it
	 * reports both a sequence number and synchronous handling as true, the same as the envelope's
	 * own isSynchronous.
	 */
	public static final IRequestFactory<RawGLsop_GetQueryObjectiv> factory = new IRequestFactory<RawGLsop_GetQueryObjectiv>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetQueryObjectiv;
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
		public GLsop_GetQueryObjectivEnvelope create(RawGLsop_GetQueryObjectiv raw) {
			return new GLsop_GetQueryObjectivEnvelope(raw);
		}

		@Override
		public GLsop_GetQueryObjectivEnvelope readBody(int index, long seq, byte minorOp, int bodyLen, XByteBuffer source) throws ErrorException {
			return GLsop_GetQueryObjectivEnvelope.readBody(index, seq, source);
		}
		
		@Override
		public GLsop_GetQueryObjectivEnvelope decode(long seq, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer dbuf) {
			return GLsop_GetQueryObjectivEnvelope.decode(seq, requestCache, clientCache, dbuf);
		}	
		
		@Override
		public RawGLsop_GetQueryObjectiv translate(RawGLsop_GetQueryObjectiv raw, ITranslator translator) {
			// Only the client index and sequence number are replaced with the translator's values;
			// tag, id and pname are copied over unchanged.
			return new RawGLsop_GetQueryObjectiv(translator.getClientIndex(), translator.getSequenceNumber(), raw.tag, raw.id, raw.pname);
		}
	};

	/**
	 * Consumes 12 bytes as tag, id and pname without consulting a body length, so the source must
	 * be positioned at the start of the body.
	 */
	public static GLsop_GetQueryObjectivEnvelope readBody(int index, long seq, XByteBuffer source) throws ErrorException {
		final int tag = source.getCARD32asInt();
		final int id = source.getCARD32asInt();
		final int pname = source.getCARD32asInt();
		RawGLsop_GetQueryObjectiv raw = new RawGLsop_GetQueryObjectiv(index, seq, tag, id, pname);
		return new GLsop_GetQueryObjectivEnvelope(raw);
	}
	
	public static void writeBody(RawGLsop_GetQueryObjectiv request, XByteBuffer dest) {
		dest.putCARD32asInt(request.tag);
		dest.putCARD32asInt(request.id);
		dest.putCARD32asInt(request.pname);
	}

	/**
	 * Mirrors encode field for field, and the index comes from clientCache.index because no index
	 * argument is passed in.
	 */
	public static GLsop_GetQueryObjectivEnvelope decode(long seq, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer dbuf) {
		final int tag = dbuf.decodeCARD32asInt();
		final int id = dbuf.decodeCARD32asInt();
		final int pname = dbuf.decodeCARD32asInt();
		RawGLsop_GetQueryObjectiv raw = new RawGLsop_GetQueryObjectiv(clientCache.index, seq, tag, id, pname);
		return new GLsop_GetQueryObjectivEnvelope(raw);
	}

	/**
	 * If another field were added here, decode would need the matching call in the same position,
	 * or every later value would shift.
	 */
	public static void encode(RawGLsop_GetQueryObjectiv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
			XEncodeBuffer ebuf) {
		ebuf.encodeCARD32asInt(request.tag);
		ebuf.encodeCARD32asInt(request.id);
		ebuf.encodeCARD32asInt(request.pname);
	}
	
	public GLsop_GetQueryObjectivEnvelope(RawGLsop_GetQueryObjectiv xrequest) {
		super(xrequest);
	}
	
	@Override
	public boolean isSynchronous() {
		return true;
	}

	@Override
	public int getSize() {
		// The 12 bytes of body plus the 4-byte X request header give 16.
		return 16;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> dest) {
		// Reserves exactly the body size, 3 fields * 4 bytes = 12, before the static writeBody
		// puts tag, id and pname into that space.
		XByteBuffer buf = dest.need(3 * 4);
		writeBody(request, buf);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer ebuf) {
		encode(request, clientCache, requestCache, ebuf);
	}
}
