/*
 * Carries one GLX single-operation request made of three 32-bit values (tag, target, pname)
 * between two wire forms: the plain X byte stream and the compressed stream handled by
 * XEncodeBuffer and XDecodeBuffer. The static factory is what a request registry uses to match
 * this request by the GLX major opcode and its own minor opcode, and it hands parsing to the
 * static readBody and decode. The instance overrides write or encode the request kept by the
 * superclass. Each write path puts out exactly the fields its matching read path takes in, in the
 * same order.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetHistogramParameterfv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetHistogramParameterfvEnvelope extends XRequestEnvelope<RawGLsop_GetHistogramParameterfv>
{

	/**
	 * Both flags are constants, so every request of this kind is treated as numbered and
	 * synchronous, whatever its field values.
	 */
	public static final IRequestFactory<RawGLsop_GetHistogramParameterfv> factory = 
			new IRequestFactory<RawGLsop_GetHistogramParameterfv> () {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetHistogramParameterfv;
		}
		public boolean hasSequenceNumber() {
			return true;
		}
		public boolean isSynchronous() {
			return true;			
		}
		public GLsop_GetHistogramParameterfvEnvelope create(RawGLsop_GetHistogramParameterfv request)
		{
			return new GLsop_GetHistogramParameterfvEnvelope(request);
		}
		public GLsop_GetHistogramParameterfvEnvelope readBody(
			int clientIndex,
    		long sequenceNumber,
    		byte detail,
    		int length,
    		XByteBuffer buffer
    		) throws ErrorException
    	{
    		return GLsop_GetHistogramParameterfvEnvelope.readBody(clientIndex, sequenceNumber, buffer);
    	}
    	public GLsop_GetHistogramParameterfvEnvelope decode(
    			long sequenceNumber, 
    			SequenceNumberQueueEntry requestCache, 
    			ForwarderClientState clientCache, 
    			XDecodeBuffer buffer
    		)
    	{
    		return GLsop_GetHistogramParameterfvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    	}
		// Builds a fresh request for playback: tag, target and pname are copied unchanged, while
		// the client index and sequence number come from the translator instead of the recorded
		// request.
		public RawGLsop_GetHistogramParameterfv translate(
				RawGLsop_GetHistogramParameterfv request, ITranslator translator) {
			return new RawGLsop_GetHistogramParameterfv(translator.getClientIndex(), 
					translator.getSequenceNumber(), request.tag, request.target, request.pname);
		}
	};
	
	public static GLsop_GetHistogramParameterfvEnvelope create(
			int clientIndex, 
			long sequenceNumber, 
			int tag,
			int target,
			int pname)
	{
		RawGLsop_GetHistogramParameterfv request = new RawGLsop_GetHistogramParameterfv(clientIndex, sequenceNumber,
				tag,
				target,
				pname
			);
		return new GLsop_GetHistogramParameterfvEnvelope(request);
	}

	/**
	 * Parses the 12-byte body as three CARD32 fields in the fixed order tag, target, pname. The
	 * order must match writeBody, or the values land in the wrong fields.
	 */
	public static GLsop_GetHistogramParameterfvEnvelope readBody(
		int clientIndex, 
		long sequenceNumber, 
		XByteBuffer buffer
		) throws ErrorException
	{
		int tag = buffer.getCARD32asInt();
		int target = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();
		RawGLsop_GetHistogramParameterfv request = new RawGLsop_GetHistogramParameterfv(clientIndex, sequenceNumber,
				tag,
				target,
				pname
			);
		return new GLsop_GetHistogramParameterfvEnvelope(request);
	}

	/**
	 * Writes the same three fields, 4 bytes each, in the order readBody expects them.
	 */
	public static void writeBody(
			RawGLsop_GetHistogramParameterfv request,
			XByteBuffer buffer
			)
	{
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.target);
		buffer.putCARD32asInt(request.pname);
	}
	
	/**
	 * Compressed-stream counterpart of readBody. It must read the fields in the same order that
	 * encode writes them, because the decoder only sees the stream in sequence.
	 */
	public static GLsop_GetHistogramParameterfvEnvelope decode(
			long sequenceNumber, 
			SequenceNumberQueueEntry requestCache, 
			ForwarderClientState clientCache, 
			XDecodeBuffer buffer
			)
	{
		int tag = buffer.decodeCARD32asInt();
		int target = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();
		// The client index is taken from the forwarder's client state rather than from a
		// parameter, so the request belongs to the client whose stream is being decoded.
		RawGLsop_GetHistogramParameterfv request = new RawGLsop_GetHistogramParameterfv(clientCache.index, sequenceNumber,
				tag,
				target,
				pname
			);
		return new GLsop_GetHistogramParameterfvEnvelope(request);
	}
	
	public static void encode(
			RawGLsop_GetHistogramParameterfv request,
			ForwarderClientState clientCache, 
			SequenceNumberQueueEntry requestCache, 
			XEncodeBuffer buffer
			)
	{
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.target);
		buffer.encodeCARD32asInt(request.pname);
	}

	public GLsop_GetHistogramParameterfvEnvelope(RawGLsop_GetHistogramParameterfv request) {
		super(request);
	}
	
	@Override
	public boolean isSynchronous()
	{
		return true;
	}
	
	@Override
	public int getSize() {
		// 16 bytes in all: the 12-byte body (three 4-byte fields) plus the 4-byte X request
		// header, which writeBody does not write.
		return 16;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the 12 body bytes before the static writeBody fills them. This count
        // and getSize must change together if the field list changes.
        XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        GLsop_GetHistogramParameterfvEnvelope.encode(request, clientCache, requestCache, buffer);
	}
	
}
