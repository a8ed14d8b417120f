/*
 * Carries one GLX single-operation request made of a 32-bit tag and a RawGL_GetInfoLog pair
 * (object, maxlen) between the plain X byte stream and the forwarder's compressed stream. The
 * static factory identifies it by the GLX major opcode and this request's minor opcode, and it
 * routes parsing to the static readBody and decode. Both of those rebuild the pair from the body.
 * The instance overrides write or encode the stored request, reading the pair back out of its data
 * field.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetInfoLog;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetInfoLogARB;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetInfoLogARBEnvelope extends XRequestEnvelope<RawGLsop_GetInfoLogARB>
{

	/**
	 * Returns constants only: every instance is treated as numbered and synchronous.
	 */
	public static final IRequestFactory<RawGLsop_GetInfoLogARB> factory = 
			new IRequestFactory<RawGLsop_GetInfoLogARB> () {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetInfoLogARB;
		}
		public boolean hasSequenceNumber() {
			return true;
		}
		public boolean isSynchronous() {
			return true;			
		}
		public GLsop_GetInfoLogARBEnvelope create(RawGLsop_GetInfoLogARB request)
		{
			return new GLsop_GetInfoLogARBEnvelope(request);
		}
		public GLsop_GetInfoLogARBEnvelope readBody(
			int clientIndex,
    		long sequenceNumber,
    		byte detail,
    		int length,
    		XByteBuffer buffer
    		) throws ErrorException
    	{
    		return GLsop_GetInfoLogARBEnvelope.readBody(clientIndex, sequenceNumber, buffer);
    	}
    	public GLsop_GetInfoLogARBEnvelope decode(
    			long sequenceNumber, 
    			SequenceNumberQueueEntry requestCache, 
    			ForwarderClientState clientCache, 
    			XDecodeBuffer buffer
    		)
    	{
    		return GLsop_GetInfoLogARBEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    	}
		// Keeps the tag and passes the same data object through unchanged, but swaps in the
		// translator's client index and sequence number.
		public RawGLsop_GetInfoLogARB translate(
				RawGLsop_GetInfoLogARB request, ITranslator translator) {
			return new RawGLsop_GetInfoLogARB(translator.getClientIndex(), 
					translator.getSequenceNumber(), request.tag, request.data);
		}
	};
	
	public static GLsop_GetInfoLogARBEnvelope create(
			int clientIndex, 
			long sequenceNumber, 
			int tag,
			RawGL_GetInfoLog data)
	{
		RawGLsop_GetInfoLogARB request = new RawGLsop_GetInfoLogARB(clientIndex, sequenceNumber,
				tag,
				data
			);
		return new GLsop_GetInfoLogARBEnvelope(request);
	}

	/**
	 * Body layout is tag (CARD32), object (CARD32), maxlen (signed INT32), 12 bytes in all. object
	 * and maxlen are grouped into one RawGL_GetInfoLog before the request is built.
	 */
	public static GLsop_GetInfoLogARBEnvelope readBody(
		int clientIndex, 
		long sequenceNumber, 
		XByteBuffer buffer
		) throws ErrorException
	{
		int tag = buffer.getCARD32asInt();
		int object = buffer.getCARD32asInt();
		// maxlen is read as a signed INT32 while the other two fields are read as CARD32.
		// writeBody and encode keep the same distinction.
		int maxlen = buffer.getINT32();
		RawGL_GetInfoLog data = new RawGL_GetInfoLog(object, maxlen);
		RawGLsop_GetInfoLogARB request = new RawGLsop_GetInfoLogARB(clientIndex, sequenceNumber,
				tag,
				data
			);
		return new GLsop_GetInfoLogARBEnvelope(request);
	}

	/**
	 * Flattens the data pair back into the body in the order readBody reads it: tag, object,
	 * maxlen.
	 */
	public static void writeBody(
			RawGLsop_GetInfoLogARB request,
			XByteBuffer buffer
			)
	{
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.object);
		buffer.putINT32(request.data.maxlen);
	}
	
	/**
	 * Compressed-stream mirror of readBody. The decode calls must follow the order and signedness
	 * used by encode.
	 */
	public static GLsop_GetInfoLogARBEnvelope decode(
			long sequenceNumber, 
			SequenceNumberQueueEntry requestCache, 
			ForwarderClientState clientCache, 
			XDecodeBuffer buffer
			)
	{
		int tag = buffer.decodeCARD32asInt();
		int object = buffer.decodeCARD32asInt();
		int maxlen = buffer.decodeINT32();
		RawGL_GetInfoLog data = new RawGL_GetInfoLog(object, maxlen);
		// The client index comes from the forwarder client state, which ties the request to the
		// client whose stream is being decoded.
		RawGLsop_GetInfoLogARB request = new RawGLsop_GetInfoLogARB(clientCache.index, sequenceNumber,
				tag,
				data
			);
		return new GLsop_GetInfoLogARBEnvelope(request);
	}

	public static void encode(
			RawGLsop_GetInfoLogARB request,
			ForwarderClientState clientCache, 
			SequenceNumberQueueEntry requestCache, 
			XEncodeBuffer buffer
			)
	{
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.object);
		buffer.encodeINT32(request.data.maxlen);
	}

	public GLsop_GetInfoLogARBEnvelope(RawGLsop_GetInfoLogARB request) {
		super(request);
	}
	
	@Override
	public boolean isSynchronous()
	{
		return true;
	}
	
	@Override
	public int getSize() {
		// 16 = 4-byte request header + 12-byte body (tag, object, maxlen at 4 bytes each).
		return 16;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Takes exactly the 12 bytes that the static writeBody fills. Adding a field means
        // updating both this count and getSize.
        XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        GLsop_GetInfoLogARBEnvelope.encode(request, clientCache, requestCache, buffer);
	}
	
}
