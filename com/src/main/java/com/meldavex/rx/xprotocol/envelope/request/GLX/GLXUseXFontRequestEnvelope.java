/*
 * Carries a GLX UseXFont request through three forms: plain wire bytes (readBody/writeBody), a
 * compressed stream (decode/encode) and a replayed copy whose font id is remapped (the factory's
 * translate). The factory ties the GLX major opcode and the UseXFont minor opcode to these static
 * methods, so a caller can get an envelope from a raw request or from either input stream. Every
 * form carries the same five 32-bit fields in one order: tag, font id, first, count, base. The
 * instance methods forward the wrapped raw request to the static helpers.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXUseXFontRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXUseXFontRequestEnvelope extends XRequestEnvelope<RawGLXUseXFontRequest> {
	// <editor-fold defaultstate="collapsed" desc="factory">
	public final static IRequestFactory<RawGLXUseXFontRequest> factory = new IRequestFactory<RawGLXUseXFontRequest>(){

		@Override
		public OpCode getMajorOpCode(){
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode(){
			return GLXOpCode.GLX_UseXFont;
		}

		@Override
		public boolean hasSequenceNumber(){
			return true;
		}

		@Override
		public boolean isSynchronous(){
			return false;
		}

		@Override
		public GLXUseXFontRequestEnvelope create(RawGLXUseXFontRequest request){
			return new GLXUseXFontRequestEnvelope(request);
		}

		// The detail byte and length are not read; the body is parsed at its fixed 20-byte layout
		// whatever length is passed.
		@Override
		public GLXUseXFontRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException{
			return GLXUseXFontRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
		}

		@Override
		public GLXUseXFontRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer in){
			return GLXUseXFontRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, in);
		}

		// Only the font id goes through translateXID; tag, first, count and base are copied
		// unchanged. The client index and sequence number come from the translator, not from the
		// recorded request.
		@Override
		public RawGLXUseXFontRequest translate(RawGLXUseXFontRequest request, ITranslator translator){
			int xid = translator.translateXID(request.fid.xid);
			RawFONT fid = new RawFONT(xid);
			return new RawGLXUseXFontRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, fid, request.first, request.count, request.base);
		}
	};//</editor-fold>




	/**
	 * Builds the raw request from loose values and wraps it, the same result as factory.create on
	 * an equal raw request.
	 */
	public static GLXUseXFontRequestEnvelope create(int clientIndex, long sequenceNumber, int tag, RawFONT fid, int first, int count, int base){
		RawGLXUseXFontRequest request = new RawGLXUseXFontRequest(clientIndex, sequenceNumber, tag, fid, first, count, base);
		return new GLXUseXFontRequestEnvelope(request);
	}


	/**
	 * Reads the five fields in wire order, each an unsigned 32-bit value held in an int; the order
	 * must match writeBody so that reading and then writing gives back the same 20 bytes.
	 */
	public static GLXUseXFontRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in) throws ErrorException{
		int tag = in.getCARD32asInt();
		int $xid = in.getCARD32asInt();
		RawFONT fid = new RawFONT($xid);
		int first = in.getCARD32asInt();
		int count = in.getCARD32asInt();
		int base = in.getCARD32asInt();
		RawGLXUseXFontRequest request = new RawGLXUseXFontRequest(clientIndex, sequenceNumber, tag, fid, first, count, base);
		return new GLXUseXFontRequestEnvelope(request);
	}

	public static void writeBody(RawGLXUseXFontRequest request, XByteBuffer out){
		out.putCARD32asInt(request.tag);
		out.putCARD32asInt(request.fid.xid);
		out.putCARD32asInt(request.first);
		out.putCARD32asInt(request.count);
		out.putCARD32asInt(request.base);
	}

	/**
	 * Mirrors encode field for field: the font id is decoded through the font cache in the
	 * client's shared request cache, and the other four fields are decoded plainly. If the two
	 * sides differ in field order or cache arguments, every later value in the stream is misread.
	 * The client index comes from clientCache, not from the stream.
	 */
	public static GLXUseXFontRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer in){
		int tag = in.decodeCARD32asInt();
		int $xid = in.decodeCARD32asInt(clientCache.requestCache.commonCache.fontCache, 32);
		RawFONT fid = new RawFONT($xid);
		int first = in.decodeCARD32asInt();
		int count = in.decodeCARD32asInt();
		int base = in.decodeCARD32asInt();
		RawGLXUseXFontRequest request = new RawGLXUseXFontRequest(clientCache.index, sequenceNumber, tag, fid, first, count, base);
		return new GLXUseXFontRequestEnvelope(request);
	}

	public static void encode(RawGLXUseXFontRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out){
		out.encodeCARD32asInt(request.tag);
		// Font ids go through the shared font cache, so decode must pass the same cache and the
		// same second argument or the reader drifts out of step.
		out.encodeCARD32asInt(request.fid.xid, clientCache.requestCache.commonCache.fontCache, 32);
		out.encodeCARD32asInt(request.first);
		out.encodeCARD32asInt(request.count);
		out.encodeCARD32asInt(request.base);
	}



	public GLXUseXFontRequestEnvelope(RawGLXUseXFontRequest request){
		super(request);
	}

	@Override
	public int getSize(){
		// 1 bytes envelope overhead, 1 bytes OpCode overhead, 2 bytes request type overhead and 5 * 4 data bytes
		// 24 = 1 + 1 + 2 + 5 * 4
		return 1 + 1 + 2 + 5 * 4;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out){
		// Reserves only the 20 body bytes, five fields of 4 each; the other 4 bytes counted by
		// getSize are not requested here.
		XByteBuffer out2 = out.need(20);
		writeBody(request, out2);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out){
		encode(request, clientCache, requestCache, out);
	}
}
