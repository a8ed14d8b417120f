/*
 * Carries a GLX render-single request made of a context tag, a program id and a pname, and
 * converts it between the raw wire bytes, the compressed stream and envelope objects. The static
 * readBody and writeBody handle the three CARD32 fields in the order tag, id, pname. The static
 * decode and encode use the same order on the compressed buffers, so a change on one side must be
 * made on the other. The shared factory lets generic code reach these statics by opcode, and the
 * instance overrides pass the wrapped request on to them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramivNV;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramivNV;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * <pre>
 *	The X request envelope for the <code>X_GLsop_GetProgramivNV</code> GLX extension protocol.
 *	<code>GLXRenderSingleReq</code>
 * </pre>
 */
public final class GLsop_GetProgramivNVEnvelope extends XRequestEnvelope<RawGLsop_GetProgramivNV> {

	/**
	 * Builds the envelope from values the caller already has; id and pname travel inside the
	 * RawGL_GetProgramivNV data object rather than as separate fields of the raw request.
	 */
	public static GLsop_GetProgramivNVEnvelope create(int index, long seq, int renderContextTag, RawGL_GetProgramivNV data) {
		RawGLsop_GetProgramivNV raw = new RawGLsop_GetProgramivNV(index, seq, renderContextTag, data);
		return new GLsop_GetProgramivNVEnvelope(raw);
	}
	
	/**
	 * Ties the GLX major opcode and the X_GLsop_GetProgramivNV minor opcode to this envelope type;
	 * its readBody and decode hand straight off to the static methods below.
	 */
	public static final IRequestFactory<RawGLsop_GetProgramivNV> factory = new IRequestFactory<RawGLsop_GetProgramivNV>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetProgramivNV;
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
		public GLsop_GetProgramivNVEnvelope create(RawGLsop_GetProgramivNV raw) {
			return new GLsop_GetProgramivNVEnvelope(raw);
		}

		@Override
		public GLsop_GetProgramivNVEnvelope readBody(int index, long seq, byte minorOp, int bodyLen, XByteBuffer source) throws ErrorException {
			return GLsop_GetProgramivNVEnvelope.readBody(index, seq, source);
		}
		
		@Override
		public GLsop_GetProgramivNVEnvelope decode(long seq, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer dbuf) {
			return GLsop_GetProgramivNVEnvelope.decode(seq, requestCache, clientCache, dbuf);
		}	
		
		@Override
		public RawGLsop_GetProgramivNV translate(RawGLsop_GetProgramivNV raw, ITranslator translator) {
			// Re-stamps the request with the translator's client index and sequence number, keeps
			// the tag, and passes the same data object along instead of rebuilding it.
			return new RawGLsop_GetProgramivNV(translator.getClientIndex(), translator.getSequenceNumber(), raw.tag, raw.data);
		}
	};

	/**
	 * Reads exactly three CARD32 values whatever minorOp and bodyLen the factory received, and the
	 * read order has to match writeBody.
	 */
	public static GLsop_GetProgramivNVEnvelope readBody(int index, long seq, XByteBuffer source) throws ErrorException {
		final int tag = source.getCARD32asInt();
		final int id = source.getCARD32asInt();
		final int pname = source.getCARD32asInt();
		RawGL_GetProgramivNV data = new RawGL_GetProgramivNV(id, pname);
		RawGLsop_GetProgramivNV raw = new RawGLsop_GetProgramivNV(index, seq, tag, data);
		return new GLsop_GetProgramivNVEnvelope(raw);
	}
	
	public static void writeBody(RawGLsop_GetProgramivNV request, XByteBuffer dest) {
		dest.putCARD32asInt(request.tag);
		dest.putCARD32asInt(request.data.id);
		dest.putCARD32asInt(request.data.pname);
	}

	/**
	 * The client index is taken from clientCache rather than from a parameter, so the decoded
	 * request belongs to whichever client state is supplied.
	 */
	public static GLsop_GetProgramivNVEnvelope decode(long seq, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer dbuf) {
		final int tag = dbuf.decodeCARD32asInt();
		final int id = dbuf.decodeCARD32asInt();
		final int pname = dbuf.decodeCARD32asInt();
		RawGL_GetProgramivNV data = new RawGL_GetProgramivNV(id, pname);
		RawGLsop_GetProgramivNV raw = new RawGLsop_GetProgramivNV(clientCache.index, seq, tag, data);
		return new GLsop_GetProgramivNVEnvelope(raw);
	}

	/**
	 * The field order must stay tag, id, pname so that decode reads the values back into the right
	 * fields.
	 */
	public static void encode(RawGLsop_GetProgramivNV request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
			XEncodeBuffer ebuf) {
		ebuf.encodeCARD32asInt(request.tag);
		ebuf.encodeCARD32asInt(request.data.id);
		ebuf.encodeCARD32asInt(request.data.pname);
	}
	
	public GLsop_GetProgramivNVEnvelope(RawGLsop_GetProgramivNV xrequest) {
		super(xrequest);
	}
	
	@Override
	public boolean isSynchronous() {
		return true;
	}

	@Override
	public int getSize() {
		// 16 bytes is the 12-byte body of three CARD32 fields plus the 4-byte X request header.
		return 16;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> dest) {
		// Asks the output for 3 * 4 = 12 bytes, which is the body without the header, and then
		// fills that space through the static writeBody.
		XByteBuffer buf = dest.need(3 * 4);
		writeBody(request, buf);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer ebuf) {
		encode(request, clientCache, requestCache, ebuf);
	}
}
