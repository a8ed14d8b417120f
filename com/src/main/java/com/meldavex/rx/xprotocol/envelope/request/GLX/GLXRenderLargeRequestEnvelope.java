/*
 * Wraps a GLX RenderLarge request, which carries a tag, this piece's number, a total piece count,
 * a declared byte count and the data bytes. It converts the request between wire bytes through
 * readBody and writeBody, the compressed stream through decode and encode, and a replayed copy
 * through translate. The fields appear in the same order on every path: tag, requestNumber,
 * requestTotal, dataBytes, then the bytes. getSize supplies both the size reported for the
 * envelope and the space reserved when the body is written. The factory registers this request
 * under the GLX major opcode with the RenderLarge minor opcode, and marks it as sequenced but
 * asynchronous.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXRenderLargeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXRenderLargeRequestEnvelope extends XRequestEnvelope<RawGLXRenderLargeRequest>{
	
	//==============================================================================
	// inner classes
	//==============================================================================
	public static final IRequestFactory<RawGLXRenderLargeRequest> factory = 
		new IRequestFactory<RawGLXRenderLargeRequest>() {
		
		//------------------------------------------------------------------------------------------
		@Override
		public OpCode getMajorOpCode() { return OpCode.GLX; }
		
		//------------------------------------------------------------------------------------------
		@Override
		public Enum getMinorOpCode() { return GLXOpCode.GLX_RenderLarge; }

		//------------------------------------------------------------------------------------------
		@Override
		public boolean hasSequenceNumber() { return true; }

		//------------------------------------------------------------------------------------------
		@Override
		public boolean isSynchronous() { return false; }
		
		//------------------------------------------------------------------------------------------
		@Override
		public GLXRenderLargeRequestEnvelope create(RawGLXRenderLargeRequest request) { return new GLXRenderLargeRequestEnvelope(request); }

		//------------------------------------------------------------------------------------------
		@Override
		public GLXRenderLargeRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			// The header length, in 4-byte units, is passed on so readBody can bound dataBytes
			// before it allocates the array. The detail byte is unused.
			return GLXRenderLargeRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}
		
		//------------------------------------------------------------------------------------------
		@Override
		public GLXRenderLargeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer) { 
			// Unlike readBody, this path receives no request length; the byte count comes from the
			// compressed stream itself.
			return GLXRenderLargeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer); 
		}

		//------------------------------------------------------------------------------------------
		@Override
		public RawGLXRenderLargeRequest translate(RawGLXRenderLargeRequest request, ITranslator translator) {
			// Tag, piece numbers, byte count and data array are passed on as they are, while the
			// client index and sequence number are replaced with the translator's values.
			return new RawGLXRenderLargeRequest(translator.getClientIndex(), translator.getSequenceNumber(), 
				request.tag, request.requestNumber, request.requestTotal, request.dataBytes, request.data);
		}
	};
	
	//==============================================================================
	// static functions
	//==============================================================================
	public static int getSize(RawGLXRenderLargeRequest request) {
		// The 16 fixed bytes include the 4-byte request header, so the total is 16 plus the data
		// plus whatever padding XByteBuffer.pad returns for that data length.
		int size = 16;  //4 longs opCode/length,tag,requestNumber/requestTotal,dataBytes
		// The size is based on the array's length, not the dataBytes field, so the two must agree
		// or the reserved space and the written body will differ.
		size += request.data.length;
		size += XByteBuffer.pad(request.data.length);
		return size;
	}
	
	//------------------------------------------------------------------------------------------
	public static GLXRenderLargeRequestEnvelope create(int clientIndex, long sequenceNumber, 
			int tag, short requestNumber, short requestTotal, int dataBytes, byte[] data) {
		RawGLXRenderLargeRequest request = new RawGLXRenderLargeRequest(clientIndex, sequenceNumber, 
				tag, requestNumber, requestTotal, dataBytes, data);
		return new GLXRenderLargeRequestEnvelope(request);
	}

	//------------------------------------------------------------------------------------------
	public static GLXRenderLargeRequestEnvelope readBody(int clientIndex, long sequenceNumber, 
			int length, XByteBuffer buffer) throws ErrorException {
		// These reads must stay in the same order as writeBody, decode and encode.
		final int tag = buffer.getCARD32asInt();
		final short requestNumber = buffer.getCARD16asShort();
		final short requestTotal = buffer.getCARD16asShort();
		final int dataBytes = buffer.getCARD32asInt();
		// the data follows the 4 longs of the header within the request length
		final long maxDataBytes = ((long) length - 4) << 2;
		// Rejecting a negative or oversized count before new byte[] keeps the allocation within
		// the request. This path throws IllegalArgumentException rather than ErrorException.
		if (dataBytes < 0 || dataBytes > maxDataBytes)
			throw new IllegalArgumentException("GLX RenderLarge dataBytes " + dataBytes + " exceeds request length " + length);
		final byte[] data = new byte[dataBytes];
		// Fills exactly dataBytes bytes. writeBody passes the same true flag to putLISTofINT8, so
		// both directions treat the list the same way.
		buffer.getLISTofINT8(data, true);
		
		RawGLXRenderLargeRequest request = new RawGLXRenderLargeRequest(clientIndex, sequenceNumber, 
				tag, requestNumber, requestTotal, dataBytes, data);
		return new GLXRenderLargeRequestEnvelope(request);
	} 

	//===================================================================================
    public static void writeBody(RawGLXRenderLargeRequest request, XByteBuffer buffer) {
		// Writes the fixed fields in the order readBody reads them back.
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD16asShort(request.requestNumber);
		buffer.putCARD16asShort(request.requestTotal);
		buffer.putCARD32asInt(request.dataBytes);
		// Writes the whole array, so data.length must equal dataBytes for the size computed by
		// getSize to match.
		buffer.putLISTofINT8(request.data, true);
    }

	//===================================================================================
	public static GLXRenderLargeRequestEnvelope decode(long sequenceNumber, 
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		final int tag = buffer.decodeCARD32asInt();
		final short requestNumber = buffer.decodeCARD16asShort();
		final short requestTotal = buffer.decodeCARD16asShort();
		final int dataBytes = buffer.decodeCARD32asInt();
		// decode reads the count first and uses it as the list length, so encode must emit
		// dataBytes before the data.
		final byte[] data = buffer.decodeLISTofINT8( dataBytes );
		
		RawGLXRenderLargeRequest request = new RawGLXRenderLargeRequest(clientCache.index, sequenceNumber, 
				tag, requestNumber, requestTotal, dataBytes, data);
		return new GLXRenderLargeRequestEnvelope(request);
	}
	
	//===================================================================================
	public static void encode(RawGLXRenderLargeRequest request, ForwarderClientState clientCache, 
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD16asShort(request.requestNumber);
		buffer.encodeCARD16asShort(request.requestTotal);
		buffer.encodeCARD32asInt(request.dataBytes);
		// No count goes with the list here; decode relies on the dataBytes written just before, so
		// that field must equal data.length.
		buffer.encodeLISTofINT8(request.data);
	}

	//==============================================================================
	// construction
	//==============================================================================
	public GLXRenderLargeRequestEnvelope(RawGLXRenderLargeRequest request) { super(request); }

	//==============================================================================
	// methods
	//==============================================================================
	//------------------------------------------------------------------------------------------
	@Override
	public int getSize() { return GLXRenderLargeRequestEnvelope.getSize(request); }
			
	//------------------------------------------------------------------------------------------
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		int size = GLXRenderLargeRequestEnvelope.getSize(request);
		// getSize counts the 4-byte header, which this body write does not produce, so 4 bytes are
		// subtracted before reserving output space.
		writeBody(request, output.need(size - 4));
	}

	//------------------------------------------------------------------------------------------
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// Delegates to the static encode so the instance and static paths share one field order.
		GLXRenderLargeRequestEnvelope.encode(request, clientCache, requestCache, buffer);
	}
}
