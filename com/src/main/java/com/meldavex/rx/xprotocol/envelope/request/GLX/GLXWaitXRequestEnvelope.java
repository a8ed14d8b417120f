/*
 * Carries a GLX WaitX request, a body of one 32-bit tag, through wire parsing, compressed-stream
 * coding and replay translation. The factory maps the GLX major opcode and the WaitX minor opcode
 * to the static readBody and decode, while the instance writeBody and encode hand the wrapped raw
 * request to the matching static helpers. Each path reads or writes only that tag.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXWaitXRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXWaitXRequestEnvelope extends XRequestEnvelope<RawGLXWaitXRequest> {
	// <editor-fold defaultstate="collapsed" desc="factory">
	public final static IRequestFactory<RawGLXWaitXRequest> factory = new IRequestFactory<RawGLXWaitXRequest>(){

		@Override
		public OpCode getMajorOpCode(){
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode(){
			return GLXOpCode.GLX_WaitX;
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
		public GLXWaitXRequestEnvelope create(RawGLXWaitXRequest request){
			return new GLXWaitXRequestEnvelope(request);
		}

		@Override
		public GLXWaitXRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException{
			return GLXWaitXRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
		}

		@Override
		public GLXWaitXRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer in){
			return GLXWaitXRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, in);
		}

		@Override
		public RawGLXWaitXRequest translate(RawGLXWaitXRequest request, ITranslator translator){
			return new RawGLXWaitXRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.tag);
		}
	};//</editor-fold>




	/**
	 * Builds the raw request from its three values and wraps it, equal to factory.create on that
	 * request.
	 */
	public static GLXWaitXRequestEnvelope create(int clientIndex, long sequenceNumber, int tag){
		RawGLXWaitXRequest request = new RawGLXWaitXRequest(clientIndex, sequenceNumber, tag);
		return new GLXWaitXRequestEnvelope(request);
	}


	/**
	 * Reads a single 4-byte tag; writeBody writes the same single field, so the two round-trip.
	 */
	public static GLXWaitXRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in) throws ErrorException{
		int tag = in.getCARD32asInt();
		RawGLXWaitXRequest request = new RawGLXWaitXRequest(clientIndex, sequenceNumber, tag);
		return new GLXWaitXRequestEnvelope(request);
	}

	public static void writeBody(RawGLXWaitXRequest request, XByteBuffer out){
		out.putCARD32asInt(request.tag);
	}

	/**
	 * Plain, cache-free decode of the tag, the exact inverse of encode; the client index comes
	 * from clientCache.
	 */
	public static GLXWaitXRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer in){
		int tag = in.decodeCARD32asInt();
		RawGLXWaitXRequest request = new RawGLXWaitXRequest(clientCache.index, sequenceNumber, tag);
		return new GLXWaitXRequestEnvelope(request);
	}

	/**
	 * Writes the tag without any cache, so decode needs no shared state to read it back.
	 */
	public static void encode(RawGLXWaitXRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out){
		out.encodeCARD32asInt(request.tag);
	}



	public GLXWaitXRequestEnvelope(RawGLXWaitXRequest request){
		super(request);
	}

	@Override
	public int getSize(){
		// 1 bytes envelope overhead, 1 bytes OpCode overhead, 2 bytes request type overhead and 1 * 4 data bytes
		// 8 = 1 + 1 + 2 + 1 * 4
		return 1 + 1 + 2 + 1 * 4;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out){
		// Only the 4 tag bytes are reserved; the remaining 4 of getSize's 8 are overhead outside
		// this request.
		XByteBuffer out2 = out.need(4);
		writeBody(request, out2);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out){
		encode(request, clientCache, requestCache, out);
	}
}
