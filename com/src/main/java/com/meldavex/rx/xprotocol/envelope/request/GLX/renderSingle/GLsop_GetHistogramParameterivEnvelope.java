/*
 * Carries one GLX single-operation request of three 32-bit values (tag, target, pname) between the
 * plain X byte stream and the forwarder's compressed stream. Its static factory supplies the GLX
 * major opcode and this request's minor opcode for lookup, and passes parsing on to the static
 * readBody and decode. The instance overrides serialize the wrapped request from the superclass
 * through the static writeBody and encode. Every read and write path uses the same field order, so
 * the two forms stay interchangeable.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetHistogramParameteriv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetHistogramParameterivEnvelope extends XRequestEnvelope<RawGLsop_GetHistogramParameteriv>
{

	/**
	 * Sequence-number and synchronous flags are fixed here, and the instance override of
	 * isSynchronous returns the same value, so the two answers agree.
	 */
	public static final IRequestFactory<RawGLsop_GetHistogramParameteriv> factory = 
			new IRequestFactory<RawGLsop_GetHistogramParameteriv> () {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetHistogramParameteriv;
		}
		public boolean hasSequenceNumber() {
			return true;
		}
		public boolean isSynchronous() {
			return true;			
		}
		public GLsop_GetHistogramParameterivEnvelope create(RawGLsop_GetHistogramParameteriv request)
		{
			return new GLsop_GetHistogramParameterivEnvelope(request);
		}
		public GLsop_GetHistogramParameterivEnvelope readBody(
			int clientIndex,
    		long sequenceNumber,
    		byte detail,
    		int length,
    		XByteBuffer buffer
    		) throws ErrorException
    	{
    		return GLsop_GetHistogramParameterivEnvelope.readBody(clientIndex, sequenceNumber, buffer);
    	}
    	public GLsop_GetHistogramParameterivEnvelope decode(
    			long sequenceNumber, 
    			SequenceNumberQueueEntry requestCache, 
    			ForwarderClientState clientCache, 
    			XDecodeBuffer buffer
    		)
    	{
    		return GLsop_GetHistogramParameterivEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    	}
		// Playback copy: the three request values are kept, while the numbering (client index and
		// sequence number) is replaced with the translator's values.
		public RawGLsop_GetHistogramParameteriv translate(
				RawGLsop_GetHistogramParameteriv request, ITranslator translator) {
			return new RawGLsop_GetHistogramParameteriv(translator.getClientIndex(), 
					translator.getSequenceNumber(), request.tag, request.target, request.pname);
		}
	};
	
	public static GLsop_GetHistogramParameterivEnvelope create(
			int clientIndex, 
			long sequenceNumber, 
			int tag,
			int target,
			int pname)
	{
		RawGLsop_GetHistogramParameteriv request = new RawGLsop_GetHistogramParameteriv(clientIndex, sequenceNumber,
				tag,
				target,
				pname
			);
		return new GLsop_GetHistogramParameterivEnvelope(request);
	}

	/**
	 * Reads three CARD32 values from the body in the order tag, target, pname. writeBody emits
	 * them in this same order, so reading back a written body gives the same request.
	 */
	public static GLsop_GetHistogramParameterivEnvelope readBody(
		int clientIndex, 
		long sequenceNumber, 
		XByteBuffer buffer
		) throws ErrorException
	{
		int tag = buffer.getCARD32asInt();
		int target = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();
		RawGLsop_GetHistogramParameteriv request = new RawGLsop_GetHistogramParameteriv(clientIndex, sequenceNumber,
				tag,
				target,
				pname
			);
		return new GLsop_GetHistogramParameterivEnvelope(request);
	}

	public static void writeBody(
			RawGLsop_GetHistogramParameteriv request,
			XByteBuffer buffer
			)
	{
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.target);
		buffer.putCARD32asInt(request.pname);
	}
	
	/**
	 * Reads the compressed form. The decode order has to mirror encode exactly, because a shifted
	 * read would pass the wrong value to each field.
	 */
	public static GLsop_GetHistogramParameterivEnvelope decode(
			long sequenceNumber, 
			SequenceNumberQueueEntry requestCache, 
			ForwarderClientState clientCache, 
			XDecodeBuffer buffer
			)
	{
		int tag = buffer.decodeCARD32asInt();
		int target = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();
		// Uses the index held in the forwarder client state, since the compressed stream does not
		// carry one for this request.
		RawGLsop_GetHistogramParameteriv request = new RawGLsop_GetHistogramParameteriv(clientCache.index, sequenceNumber,
				tag,
				target,
				pname
			);
		return new GLsop_GetHistogramParameterivEnvelope(request);
	}

	public static void encode(
			RawGLsop_GetHistogramParameteriv request,
			ForwarderClientState clientCache, 
			SequenceNumberQueueEntry requestCache, 
			XEncodeBuffer buffer
			)
	{
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.target);
		buffer.encodeCARD32asInt(request.pname);
	}

	public GLsop_GetHistogramParameterivEnvelope(RawGLsop_GetHistogramParameteriv request) {
		super(request);
	}
	
	@Override
	public boolean isSynchronous()
	{
		return true;
	}
	
	@Override
	public int getSize() {
		// 4-byte request header plus a 12-byte body of three CARD32 values gives 16.
		return 16;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks the output for the 12 body bytes in one block, matching the three 4-byte puts made
        // by the static writeBody.
        XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        GLsop_GetHistogramParameterivEnvelope.encode(request, clientCache, requestCache, buffer);
	}
	
}
