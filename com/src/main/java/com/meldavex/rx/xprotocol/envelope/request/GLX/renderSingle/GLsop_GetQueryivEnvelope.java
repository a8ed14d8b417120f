/*
 * Handles a GLX render-single request made of a context tag, a query target and a pname, moving it
 * between the raw wire layout, the compressed stream and envelope objects. The raw request stores
 * target where the query-object variants store an id. The body is always three CARD32 values, tag,
 * target and pname, in that order, both in readBody and writeBody and in decode and encode. The
 * factory makes the statics available by opcode, and the instance methods forward the wrapped
 * request to them.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetQueryiv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * <pre>
 *	The X request envelope for the <code>X_GLsop_GetQueryiv</code> GLX extension protocol.
 *	<code>GLXRenderSingleReq</code>
 * </pre>
 */
public final class GLsop_GetQueryivEnvelope extends XRequestEnvelope<RawGLsop_GetQueryiv> {

	/**
	 * The second argument after the tag is a target rather than an object id, and it is stored in
	 * the raw request's target field.
	 */
	public static GLsop_GetQueryivEnvelope create(int index, long seq, int renderContextTag, int target, int pname) {
		RawGLsop_GetQueryiv raw = new RawGLsop_GetQueryiv(index, seq, renderContextTag, target, pname);
		return new GLsop_GetQueryivEnvelope(raw);
	}
	
	/**
	 * Binds the GLX major opcode and the X_GLsop_GetQueryiv minor opcode to this envelope and
	 * marks the request as having a sequence number and as synchronous.
	 */
	public static final IRequestFactory<RawGLsop_GetQueryiv> factory = new IRequestFactory<RawGLsop_GetQueryiv>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetQueryiv;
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
		public GLsop_GetQueryivEnvelope create(RawGLsop_GetQueryiv raw) {
			return new GLsop_GetQueryivEnvelope(raw);
		}

		@Override
		public GLsop_GetQueryivEnvelope readBody(int index, long seq, byte minorOp, int bodyLen, XByteBuffer source) throws ErrorException {
			return GLsop_GetQueryivEnvelope.readBody(index, seq, source);
		}
		
		@Override
		public GLsop_GetQueryivEnvelope decode(long seq, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer dbuf) {
			return GLsop_GetQueryivEnvelope.decode(seq, requestCache, clientCache, dbuf);
		}	
		
		@Override
		public RawGLsop_GetQueryiv translate(RawGLsop_GetQueryiv raw, ITranslator translator) {
			// Keeps tag, target and pname but swaps in the translator's client index and sequence
			// number, so the request fits the replay session's numbering.
			return new RawGLsop_GetQueryiv(translator.getClientIndex(), translator.getSequenceNumber(), raw.tag, raw.target, raw.pname);
		}
	};

	/**
	 * Reads 12 bytes as tag, target and pname; the minorOp and bodyLen given to the factory do not
	 * change how much is read.
	 */
	public static GLsop_GetQueryivEnvelope readBody(int index, long seq, XByteBuffer source) throws ErrorException {
		final int tag = source.getCARD32asInt();
		final int target = source.getCARD32asInt();
		final int pname = source.getCARD32asInt();
		RawGLsop_GetQueryiv raw = new RawGLsop_GetQueryiv(index, seq, tag, target, pname);
		return new GLsop_GetQueryivEnvelope(raw);
	}
	
	public static void writeBody(RawGLsop_GetQueryiv request, XByteBuffer dest) {
		dest.putCARD32asInt(request.tag);
		dest.putCARD32asInt(request.target);
		dest.putCARD32asInt(request.pname);
	}

	/**
	 * Builds the raw request with clientCache.index as the client index, and its field order
	 * mirrors encode.
	 */
	public static GLsop_GetQueryivEnvelope decode(long seq, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer dbuf) {
		final int tag = dbuf.decodeCARD32asInt();
		final int target = dbuf.decodeCARD32asInt();
		final int pname = dbuf.decodeCARD32asInt();
		RawGLsop_GetQueryiv raw = new RawGLsop_GetQueryiv(clientCache.index, seq, tag, target, pname);
		return new GLsop_GetQueryivEnvelope(raw);
	}

	/**
	 * The order tag, target, pname is the contract with decode; reordering only one side would put
	 * each value into the wrong field.
	 */
	public static void encode(RawGLsop_GetQueryiv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
			XEncodeBuffer ebuf) {
		ebuf.encodeCARD32asInt(request.tag);
		ebuf.encodeCARD32asInt(request.target);
		ebuf.encodeCARD32asInt(request.pname);
	}
	
	public GLsop_GetQueryivEnvelope(RawGLsop_GetQueryiv xrequest) {
		super(xrequest);
	}
	
	@Override
	public boolean isSynchronous() {
		return true;
	}

	@Override
	public int getSize() {
		// 16 = 4-byte X request header + 12-byte body.
		return 16;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> dest) {
		// Obtains room for the 3 * 4 = 12 body bytes and then writes them through the static
		// writeBody.
		XByteBuffer buf = dest.need(3 * 4);
		writeBody(request, buf);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer ebuf) {
		encode(request, clientCache, requestCache, ebuf);
	}
}
