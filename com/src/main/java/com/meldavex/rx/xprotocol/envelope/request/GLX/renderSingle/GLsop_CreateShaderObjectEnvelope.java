/*
 * Carries the GLX create-shader-object request between three forms: raw wire bytes (readBody and
 * writeBody), the compressor's encoded stream (decode and encode), and a renumbered copy
 * (translate). The static factory reports the GLX major opcode and this minor opcode, and marks
 * the request as sequenced and synchronous. It forwards reads and decodes to the static methods
 * here. Every path builds a RawGLsop_CreateShaderObject holding a tag and a
 * RawGL_CreateShaderObject with a single type field, then wraps it in this envelope. The body is
 * always tag then type, four bytes each, so every reader must keep the order its writer uses.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreateShaderObject;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_CreateShaderObject;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_CreateShaderObjectEnvelope extends XRequestEnvelope<RawGLsop_CreateShaderObject> {

	/**
	 * The factory's isSynchronous answer matches the instance method further down, so a change to
	 * one has to be made to the other as well.
	 */
	public static final IRequestFactory<RawGLsop_CreateShaderObject> factory = new IRequestFactory<RawGLsop_CreateShaderObject>() {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		public Enum getMinorOpCode(){
			return GLXOpCode.X_GLsop_CreateShaderObjectARB; 
		}

		public boolean hasSequenceNumber() {
			return true;
		}

		public boolean isSynchronous() {
			return true;
		}

		public GLsop_CreateShaderObjectEnvelope create(RawGLsop_CreateShaderObject request){
			return new GLsop_CreateShaderObjectEnvelope(request);
		}

		// detail and length are not passed on because the body is always two CARD32 values.
		public GLsop_CreateShaderObjectEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				XByteBuffer buffer) throws ErrorException {
			return GLsop_CreateShaderObjectEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		
		public GLsop_CreateShaderObjectEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer){
			return GLsop_CreateShaderObjectEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		// The copy keeps the tag and passes on the same data object, but takes its client index
		// and sequence number from the translator. It therefore carries the translator's numbering
		// instead of the recorded one.
		public RawGLsop_CreateShaderObject translate(RawGLsop_CreateShaderObject request, ITranslator translator){
			return new RawGLsop_CreateShaderObject(
					translator.getClientIndex(),
					translator.getSequenceNumber(),
					request.tag,
					request.data);
		}
	};


	public static GLsop_CreateShaderObjectEnvelope create(
		int client,
		long sequenceNumber,
		int tag, 
		RawGL_CreateShaderObject data)
	{
		RawGLsop_CreateShaderObject request = new RawGLsop_CreateShaderObject(client, sequenceNumber, tag, data);
		return new GLsop_CreateShaderObjectEnvelope(request);
	}

	/**
	 * Reads tag first and type second, the same order writeBody writes them. Swapping the reads
	 * would swap the two values without raising any error.
	 */
	public static GLsop_CreateShaderObjectEnvelope readBody(int client, long sequenceNumber, XByteBuffer buffer)
			throws ErrorException 
	{
		int  tag = buffer.getCARD32asInt();
		int  type = buffer.getCARD32asInt();
		RawGL_CreateShaderObject data = new RawGL_CreateShaderObject(type);
		RawGLsop_CreateShaderObject request = new RawGLsop_CreateShaderObject(client, sequenceNumber, tag, data);
		return new GLsop_CreateShaderObjectEnvelope(request);
	}

	public static void writeBody(RawGLsop_CreateShaderObject request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt( request.tag );
		buffer.putCARD32asInt( request.data.type );
	}

	public static GLsop_CreateShaderObjectEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// The client index comes from clientCache, not from a parameter, and the fields are
		// decoded in the same order encode writes them.
		int  tag = buffer.decodeCARD32asInt();
		int  type = buffer.decodeCARD32asInt();
		RawGL_CreateShaderObject data = new RawGL_CreateShaderObject(type);
		RawGLsop_CreateShaderObject request = new RawGLsop_CreateShaderObject(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_CreateShaderObjectEnvelope(request);
	}

	public static void encode(RawGLsop_CreateShaderObject request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt( request.tag );
		buffer.encodeCARD32asInt( request.data.type );
	}


	public GLsop_CreateShaderObjectEnvelope(RawGLsop_CreateShaderObject request) {
		super(request);
	}

	public boolean isSynchronous() {
		return true;
	}

	/**
	 * The 12 bytes are the 8 body bytes written by writeBody plus 4 bytes that writeBody does not
	 * write.
	 */
	public int getSize() {
		return 12;
	}

	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves exactly the 8 bytes the static writeBody puts: 4 for the tag and 4 for the
		// type.
		XByteBuffer buffer = output.need(8);
		GLsop_CreateShaderObjectEnvelope.writeBody(request, buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		GLsop_CreateShaderObjectEnvelope.encode(request, clientCache, requestCache, buffer);
	}

}
