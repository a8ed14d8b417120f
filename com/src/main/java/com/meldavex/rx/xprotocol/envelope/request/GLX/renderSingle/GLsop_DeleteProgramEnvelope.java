/*
 * Carries the GLX delete-program request between raw wire bytes, the compressor's encoded stream
 * and a renumbered copy. The static factory supplies the GLX major opcode and this minor opcode,
 * and marks the request as sequenced and synchronous. It forwards reads and decodes to the static
 * methods here. Every path reads a tag and a program value, places the program in a
 * RawGL_DeleteProgram and wraps both in a RawGLsop_DeleteProgram inside this envelope. The fixed
 * body is tag then program, four bytes each, and each writer must match its reader.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DeleteProgram;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DeleteProgram;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_DeleteProgramEnvelope extends XRequestEnvelope<RawGLsop_DeleteProgram> {

	public static final IRequestFactory<RawGLsop_DeleteProgram> factory = new IRequestFactory<RawGLsop_DeleteProgram>() {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		public Enum getMinorOpCode(){
			return GLXOpCode.X_GLsop_DeleteProgram; 
		}

		public boolean hasSequenceNumber() {
			return true;
		}

		// Kept equal to the instance isSynchronous further down.
		public boolean isSynchronous() {
			return true;
		}

		public GLsop_DeleteProgramEnvelope create(RawGLsop_DeleteProgram request){
			return new GLsop_DeleteProgramEnvelope(request);
		}

		// detail and length are not passed on because the body is always two CARD32 values.
		public GLsop_DeleteProgramEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				XByteBuffer buffer) throws ErrorException {
			return GLsop_DeleteProgramEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		
		public GLsop_DeleteProgramEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer){
			return GLsop_DeleteProgramEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		// The copy keeps the tag and the same data object, but its client index and sequence
		// number come from the translator.
		public RawGLsop_DeleteProgram translate(RawGLsop_DeleteProgram request, ITranslator translator){
			return new RawGLsop_DeleteProgram(
					translator.getClientIndex(),
					translator.getSequenceNumber(),
					request.tag,
					request.data);
		}
	};


	public static GLsop_DeleteProgramEnvelope create( 
		int client,
		long sequenceNumber,
		int tag, 
		RawGL_DeleteProgram data)
	{
		RawGLsop_DeleteProgram request = new RawGLsop_DeleteProgram(client, sequenceNumber, tag, data);
		return new GLsop_DeleteProgramEnvelope(request);
	}

	/**
	 * Reads tag first and program second, the same order writeBody writes them. The program value
	 * goes into the data object rather than directly into the request.
	 */
	public static GLsop_DeleteProgramEnvelope readBody(int client, long sequenceNumber, XByteBuffer buffer )
			throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int program = buffer.getCARD32asInt();
		RawGL_DeleteProgram data = new RawGL_DeleteProgram(program);
		RawGLsop_DeleteProgram request = new RawGLsop_DeleteProgram(client, sequenceNumber, tag, data);
		return new GLsop_DeleteProgramEnvelope(request);
	}

	public static void writeBody(RawGLsop_DeleteProgram request, XByteBuffer buffer )
	{
		buffer.putCARD32asInt( request.tag );
		buffer.putCARD32asInt( request.data.program );
	}

	public static GLsop_DeleteProgramEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// The client index comes from clientCache, and the fields are decoded in the order encode
		// writes them.
		int  tag = buffer.decodeCARD32asInt();
		int  program = buffer.decodeCARD32asInt();
		RawGL_DeleteProgram data = new RawGL_DeleteProgram(program);
		RawGLsop_DeleteProgram request = new RawGLsop_DeleteProgram(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_DeleteProgramEnvelope(request);
	}

	public static void encode(RawGLsop_DeleteProgram request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt( request.tag );
		buffer.encodeCARD32asInt( request.data.program );
	}


	public GLsop_DeleteProgramEnvelope(RawGLsop_DeleteProgram request) {
		super(request);
	}

	public boolean isSynchronous() {
		return true;
	}

	/**
	 * The 12 bytes are the 8 body bytes from writeBody plus 4 bytes it does not write.
	 */
	public int getSize() {
		return 12;
	}

	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves exactly the tag and program fields that the static writeBody puts.
		XByteBuffer buffer = output.need(8);
		GLsop_DeleteProgramEnvelope.writeBody(request, buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		GLsop_DeleteProgramEnvelope.encode(request, clientCache, requestCache, buffer);
	}

}
