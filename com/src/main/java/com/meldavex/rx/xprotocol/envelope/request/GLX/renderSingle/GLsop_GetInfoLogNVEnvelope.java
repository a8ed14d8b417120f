/*
 * Carries one GLX single-operation request whose body is a 32-bit tag followed by a
 * RawGL_GetInfoLog pair (object, maxlen), moving it between the plain X byte stream and the
 * forwarder's compressed stream. The static factory identifies the request by the GLX major opcode
 * and its minor opcode, and passes parsing to the static readBody and decode, which rebuild the
 * pair. The instance overrides write or encode the stored request, taking object and maxlen from
 * its data field in the same order the read paths use.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetInfoLogNV;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetInfoLogNVEnvelope extends XRequestEnvelope<RawGLsop_GetInfoLogNV>
{

	/**
	 * Both flags are constants for every instance, and the instance override of isSynchronous
	 * returns the same value.
	 */
	public static final IRequestFactory<RawGLsop_GetInfoLogNV> factory = 
			new IRequestFactory<RawGLsop_GetInfoLogNV> () {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetInfoLogNV;
		}
		public boolean hasSequenceNumber() {
			return true;
		}
		public boolean isSynchronous() {
			return true;			
		}
		public GLsop_GetInfoLogNVEnvelope create(RawGLsop_GetInfoLogNV request)
		{
			return new GLsop_GetInfoLogNVEnvelope(request);
		}
		public GLsop_GetInfoLogNVEnvelope readBody(
			int clientIndex,
    		long sequenceNumber,
    		byte detail,
    		int length,
    		XByteBuffer buffer
    		) throws ErrorException
    	{
    		return GLsop_GetInfoLogNVEnvelope.readBody(clientIndex, sequenceNumber, buffer);
    	}
    	public GLsop_GetInfoLogNVEnvelope decode(
    			long sequenceNumber, 
    			SequenceNumberQueueEntry requestCache, 
    			ForwarderClientState clientCache, 
    			XDecodeBuffer buffer
    		)
    	{
    		return GLsop_GetInfoLogNVEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    	}
		// Playback copy: the tag and the same data object are kept, while the client index and
		// sequence number are replaced with the translator's values.
		public RawGLsop_GetInfoLogNV translate(
				RawGLsop_GetInfoLogNV request, ITranslator translator) {
			return new RawGLsop_GetInfoLogNV(translator.getClientIndex(), 
					translator.getSequenceNumber(), request.tag, request.data);
		}
	};
	
	public static GLsop_GetInfoLogNVEnvelope create(
			int clientIndex, 
			long sequenceNumber, 
			int tag,
			RawGL_GetInfoLog data)
	{
		RawGLsop_GetInfoLogNV request = new RawGLsop_GetInfoLogNV(clientIndex, sequenceNumber,
				tag,
				data
			);
		return new GLsop_GetInfoLogNVEnvelope(request);
	}

	/**
	 * Reads tag and object as CARD32 and maxlen as signed INT32, 12 bytes in order. The last two
	 * values are then wrapped into one RawGL_GetInfoLog.
	 */
	public static GLsop_GetInfoLogNVEnvelope readBody(
		int clientIndex, 
		long sequenceNumber, 
		XByteBuffer buffer
		) throws ErrorException
	{
		int tag = buffer.getCARD32asInt();
		int object = buffer.getCARD32asInt();
		int maxlen = buffer.getINT32();
		RawGL_GetInfoLog data = new RawGL_GetInfoLog(object, maxlen);
		RawGLsop_GetInfoLogNV request = new RawGLsop_GetInfoLogNV(clientIndex, sequenceNumber,
				tag,
				data
			);
		return new GLsop_GetInfoLogNVEnvelope(request);
	}

	/**
	 * Writes the fields in the order and signedness that readBody expects: tag, data.object, then
	 * data.maxlen as INT32.
	 */
	public static void writeBody(
			RawGLsop_GetInfoLogNV request,
			XByteBuffer buffer
			)
	{
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.object);
		buffer.putINT32(request.data.maxlen);
	}
	
	/**
	 * Decoding must follow encode call for call, including the signed INT32 for maxlen, or later
	 * fields are read from the wrong position in the stream.
	 */
	public static GLsop_GetInfoLogNVEnvelope decode(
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
		// Takes the client index from the forwarder client state, because the caller passes no
		// index here.
		RawGLsop_GetInfoLogNV request = new RawGLsop_GetInfoLogNV(clientCache.index, sequenceNumber,
				tag,
				data
			);
		return new GLsop_GetInfoLogNVEnvelope(request);
	}

	public static void encode(
			RawGLsop_GetInfoLogNV request,
			ForwarderClientState clientCache, 
			SequenceNumberQueueEntry requestCache, 
			XEncodeBuffer buffer
			)
	{
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.object);
		buffer.encodeINT32(request.data.maxlen);
	}

	public GLsop_GetInfoLogNVEnvelope(RawGLsop_GetInfoLogNV request) {
		super(request);
	}
	
	@Override
	public boolean isSynchronous()
	{
		return true;
	}
	
	@Override
	public int getSize() {
		// Header (4 bytes) plus a body of three 4-byte values (12 bytes) gives 16.
		return 16;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Requests the 12 body bytes in one block for the three 4-byte puts that follow in the
        // static writeBody.
        XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        GLsop_GetInfoLogNVEnvelope.encode(request, clientCache, requestCache, buffer);
	}
	
}
