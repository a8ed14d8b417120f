/*
 * Carries a GLX WaitGL request, whose body is one 32-bit tag, between wire bytes, a compressed
 * stream and replay. The factory binds the GLX major opcode and the WaitGL minor opcode to the
 * static readBody and decode methods. The instance writeBody and encode forward the wrapped raw
 * request to their static twins, so each path moves just that tag.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXWaitGLRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXWaitGLRequestEnvelope extends XRequestEnvelope<RawGLXWaitGLRequest> {
	// <editor-fold defaultstate="collapsed" desc="factory">
	public final static IRequestFactory<RawGLXWaitGLRequest> factory = new IRequestFactory<RawGLXWaitGLRequest>(){

		@Override
		public OpCode getMajorOpCode(){
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode(){
			return GLXOpCode.GLX_WaitGL;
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
		public GLXWaitGLRequestEnvelope create(RawGLXWaitGLRequest request){
			return new GLXWaitGLRequestEnvelope(request);
		}

		@Override
		public GLXWaitGLRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException{
			return GLXWaitGLRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
		}

		@Override
		public GLXWaitGLRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer in){
			return GLXWaitGLRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, in);
		}

		// The tag is copied as is; only the client index and sequence number are replaced by the
		// translator's values.
		@Override
		public RawGLXWaitGLRequest translate(RawGLXWaitGLRequest request, ITranslator translator){
			return new RawGLXWaitGLRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.tag);
		}
	};//</editor-fold>




	/**
	 * Wraps a freshly built raw request, giving the same envelope as factory.create would for it.
	 */
	public static GLXWaitGLRequestEnvelope create(int clientIndex, long sequenceNumber, int tag){
		RawGLXWaitGLRequest request = new RawGLXWaitGLRequest(clientIndex, sequenceNumber, tag);
		return new GLXWaitGLRequestEnvelope(request);
	}


	/**
	 * Consumes exactly 4 bytes; any further body bytes the length might announce are not read
	 * here.
	 */
	public static GLXWaitGLRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in) throws ErrorException{
		int tag = in.getCARD32asInt();
		RawGLXWaitGLRequest request = new RawGLXWaitGLRequest(clientIndex, sequenceNumber, tag);
		return new GLXWaitGLRequestEnvelope(request);
	}

	public static void writeBody(RawGLXWaitGLRequest request, XByteBuffer out){
		out.putCARD32asInt(request.tag);
	}

	/**
	 * The tag is decoded with no cache, matching encode; the client index is taken from
	 * clientCache rather than the stream.
	 */
	public static GLXWaitGLRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer in){
		int tag = in.decodeCARD32asInt();
		RawGLXWaitGLRequest request = new RawGLXWaitGLRequest(clientCache.index, sequenceNumber, tag);
		return new GLXWaitGLRequestEnvelope(request);
	}

	/**
	 * Only the tag is written, in the same plain form that decode reads; the two caches passed in
	 * are not used for this field.
	 */
	public static void encode(RawGLXWaitGLRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out){
		out.encodeCARD32asInt(request.tag);
	}



	public GLXWaitGLRequestEnvelope(RawGLXWaitGLRequest request){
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
		// Asks the buffer for the 4 tag bytes alone; getSize's 8 also counts 4 overhead bytes that
		// are not requested here.
		XByteBuffer out2 = out.need(4);
		writeBody(request, out2);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out){
		encode(request, clientCache, requestCache, out);
	}
}
