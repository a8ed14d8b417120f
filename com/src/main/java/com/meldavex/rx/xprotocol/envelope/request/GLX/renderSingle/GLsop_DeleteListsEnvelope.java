/*
 * Carries the GLX GLsop_DeleteLists request between raw wire bytes, the compressor's encoded
 * stream and a renumbered copy. The static factory supplies the GLX major opcode and this minor
 * opcode, and marks the request as sequenced and synchronous. It forwards reads and decodes to the
 * static methods here. Unlike the neighbouring envelopes, the request holds its values directly
 * rather than in a separate data object: a tag, a CARD32 lists value and an INT32 range. Every
 * reader and writer handles these three four-byte fields in the same order.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DeleteLists;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_DeleteListsEnvelope extends XRequestEnvelope<RawGLsop_DeleteLists> {

	public static final IRequestFactory<RawGLsop_DeleteLists> factory = new IRequestFactory<RawGLsop_DeleteLists>() {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		public Enum getMinorOpCode(){
			return GLXOpCode.X_GLsop_DeleteLists; 
		}

		public boolean hasSequenceNumber() {
			return true;
		}

		// Kept equal to the instance isSynchronous further down.
		public boolean isSynchronous() {
			return true;
		}

		public GLsop_DeleteListsEnvelope create(RawGLsop_DeleteLists request){
			return new GLsop_DeleteListsEnvelope(request);
		}

		// detail and length are not passed on because the body is always three four-byte fields.
		public GLsop_DeleteListsEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				XByteBuffer buffer) throws ErrorException {
			return GLsop_DeleteListsEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		
		public GLsop_DeleteListsEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer){
			return GLsop_DeleteListsEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		// The copy keeps tag, lists and range, and takes its client index and sequence number from
		// the translator rather than from the recorded request.
		public RawGLsop_DeleteLists translate(RawGLsop_DeleteLists request, ITranslator translator){
			return new RawGLsop_DeleteLists(
					translator.getClientIndex(),
					translator.getSequenceNumber(),
					request.tag,
					request.lists,
					request.range);
		}
	};


	public static GLsop_DeleteListsEnvelope create( 
		int client,
		long sequenceNumber,
		int tag, 
		int lists, 
		int range)
	{
		RawGLsop_DeleteLists request = new RawGLsop_DeleteLists(client, sequenceNumber, tag, lists, range);
		return new GLsop_DeleteListsEnvelope(request);
	}

	/**
	 * lists is read as CARD32 and range as INT32. writeBody, decode and encode use the same
	 * pairing, so changing the type of one field means changing it in all four methods.
	 */
	public static GLsop_DeleteListsEnvelope readBody(int client, long sequenceNumber, XByteBuffer buffer )
			throws ErrorException {
		int  tag = buffer.getCARD32asInt();
		int  lists = buffer.getCARD32asInt();
		int  range = buffer.getINT32();
		RawGLsop_DeleteLists request = new RawGLsop_DeleteLists(client, sequenceNumber, tag, lists, range);
		return new GLsop_DeleteListsEnvelope(request);
	}

	public static void writeBody(RawGLsop_DeleteLists request, XByteBuffer buffer )
	{
		buffer.putCARD32asInt( request.tag );
		buffer.putCARD32asInt( request.lists );
		buffer.putINT32( request.range );
	}

	public static GLsop_DeleteListsEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// The client index comes from clientCache, and the fields are decoded in the order encode
		// writes them: tag, lists, range.
		int  tag = buffer.decodeCARD32asInt();
		int  lists = buffer.decodeCARD32asInt();
		int  range = buffer.decodeINT32();
		RawGLsop_DeleteLists request = new RawGLsop_DeleteLists(clientCache.index, sequenceNumber, tag, lists, range);
		return new GLsop_DeleteListsEnvelope(request);
	}

	public static void encode(RawGLsop_DeleteLists request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt( request.tag );
		buffer.encodeCARD32asInt( request.lists);
		buffer.encodeINT32( request.range );
	}


	public GLsop_DeleteListsEnvelope(RawGLsop_DeleteLists request) {
		super(request);
	}

	public boolean isSynchronous() {
		return true;
	}

	/**
	 * The 16 bytes are the 12 body bytes written by writeBody plus 4 bytes it does not write.
	 */
	public int getSize() {
		return 16;
	}

	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves exactly the three four-byte fields that the static writeBody puts.
		XByteBuffer buffer = output.need(12);
		GLsop_DeleteListsEnvelope.writeBody(request, buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		GLsop_DeleteListsEnvelope.encode(request, clientCache, requestCache, buffer);
	}

}
