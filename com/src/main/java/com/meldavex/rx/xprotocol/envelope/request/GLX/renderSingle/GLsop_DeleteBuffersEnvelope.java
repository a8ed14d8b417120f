/*
 * Carries the GLX delete-buffers request between raw wire bytes, the compressor's encoded stream
 * and a renumbered copy. The static factory supplies the opcodes and forwards reads and decodes to
 * the static methods here. The body is a tag, a signed count n and then n CARD32 buffer names, so
 * its size varies with the request. The static getSize is the single place that computes that
 * size, for both the instance getSize and writeBody. readBody checks the count before using it to
 * size the array.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import java.nio.BufferUnderflowException;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DeleteBuffers;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DeleteBuffers;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_DeleteBuffersEnvelope extends XRequestEnvelope<RawGLsop_DeleteBuffers> {

	public static final IRequestFactory<RawGLsop_DeleteBuffers> factory = new IRequestFactory<RawGLsop_DeleteBuffers>() {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		public Enum getMinorOpCode(){
			return GLXOpCode.X_GLsop_DeleteBuffers; 
		}

		public boolean hasSequenceNumber() {
			return true;
		}

		public boolean isSynchronous() {
			return true;
		}

		public GLsop_DeleteBuffersEnvelope create(RawGLsop_DeleteBuffers request){
			return new GLsop_DeleteBuffersEnvelope(request);
		}

		// Unlike the fixed-size requests, this one passes length on, so readBody has a bound for
		// the count.
		public GLsop_DeleteBuffersEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				XByteBuffer buffer) throws ErrorException {
			return GLsop_DeleteBuffersEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}
		
		public GLsop_DeleteBuffersEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer){
			return GLsop_DeleteBuffersEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		// The copy keeps the tag and the same data object, and takes the client index and sequence
		// number from the translator.
		public RawGLsop_DeleteBuffers translate(RawGLsop_DeleteBuffers request, ITranslator translator){
			return new RawGLsop_DeleteBuffers(
					translator.getClientIndex(),
					translator.getSequenceNumber(),
					request.tag,
					request.data);
		}
	};


	/**
	 * The size is 12 fixed bytes plus 4 per buffer name: for 3 buffers, 12 + 4*3 = 24. It counts
	 * buffers.length, while writeBody writes data.n as the count. readBody and decode build the
	 * array from the same n, so the two always agree for requests built here.
	 */
	public static int getSize(RawGLsop_DeleteBuffers request) {
		int size=8+4;
		size+= 4*request.data.buffers.length;
		return size;
	}


	public static GLsop_DeleteBuffersEnvelope create( 
		int client,
		long sequenceNumber,
		int tag, 
		RawGL_DeleteBuffers data)
	{
		RawGLsop_DeleteBuffers request = new RawGLsop_DeleteBuffers(client, sequenceNumber, tag, data);
		return new GLsop_DeleteBuffersEnvelope(request);
	}

	public static GLsop_DeleteBuffersEnvelope readBody(int client, long sequenceNumber, int messageLength, XByteBuffer buffer )
			throws ErrorException {
		int  tag =  buffer.getCARD32asInt();
		int  n =  buffer.getINT32();
		// Rejects a negative count, or one above messageLength, before the array is allocated. A
		// corrupt count then ends in BufferUnderflowException instead of
		// NegativeArraySizeException or a very large allocation. For n = 0 the array is empty, so
		// only the tag and the count are taken from the body.
		if (n < 0 || n > messageLength) {
			throw new BufferUnderflowException();
		}
		int[] buffers = new int[ n ];
		buffer.getLISTofCARD32asInt(buffers);
		RawGL_DeleteBuffers data = new RawGL_DeleteBuffers (n, buffers );
		RawGLsop_DeleteBuffers request = new RawGLsop_DeleteBuffers(client, sequenceNumber, tag, data);
		return new GLsop_DeleteBuffersEnvelope(request);
	}

	public static void writeBody(RawGLsop_DeleteBuffers request, XByteBuffer buffer )
	{
		buffer.putCARD32asInt( request.tag );
		buffer.putINT32( request.data.n );
		buffer.putLISTofCARD32asInt( request.data.buffers );
	}

	public static GLsop_DeleteBuffersEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int  tag =  buffer.decodeCARD32asInt();
		int  n =  buffer.decodeINT32();
		// The list length comes from the count decoded just before, so encode must write the count
		// ahead of the list, as it does.
		int[] buffers =  buffer.decodeLISTofCARD32asInt(n);
		RawGL_DeleteBuffers data = new RawGL_DeleteBuffers (n, buffers );
		RawGLsop_DeleteBuffers request = new RawGLsop_DeleteBuffers(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_DeleteBuffersEnvelope(request);
	}

	public static void encode(RawGLsop_DeleteBuffers request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt( request.tag );
		buffer.encodeINT32( request.data.n );
		buffer.encodeLISTofCARD32asInt( request.data.buffers);
	}


	public GLsop_DeleteBuffersEnvelope(RawGLsop_DeleteBuffers request) {
		super(request);
	}

	public boolean isSynchronous() {
		return true;
	}

	public int getSize() {
		return getSize(request);
	}

	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Subtracts the 4 bytes that writeBody does not write. For 3 buffers this gives 24 - 4 =
		// 20: 4 for the tag, 4 for the count and 12 for the list.
		int size = getSize(request)-4;
		XByteBuffer buffer = output.need(size);
		GLsop_DeleteBuffersEnvelope.writeBody(request, buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		GLsop_DeleteBuffersEnvelope.encode(request, clientCache, requestCache, buffer);
	}

}
