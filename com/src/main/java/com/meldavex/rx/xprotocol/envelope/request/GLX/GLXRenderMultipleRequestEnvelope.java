/*
 * Wraps a GLX Render request holding a tag and an array of GL render commands, and registers it
 * under the GLX major opcode with the Render minor opcode, as sequenced and asynchronous. On the
 * wire, readBody works out the command bytes from the header length and parses them with
 * getGlxRenderCmds. A second overload can read the commands in the opposite byte order and then
 * restore the buffer. The compressed path writes an explicit length word, then the tag, then the
 * commands. The commands are encoded and decoded with the sequence number queue entry and the
 * client state's requestCache, and both sides must use the same pair. getSize sums the command
 * lengths and feeds both the reserved output space and the encoded length.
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
import com.meldavex.rx.xprotocol.factory.request.IGLXRenderRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXRenderMultipleRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class GLXRenderMultipleRequestEnvelope extends XRequestEnvelope<RawGLXRenderMultipleRequest>{
	
	//==============================================================================
	// inner classes
	//==============================================================================
	public static final IGLXRenderRequestFactory<RawGLXRenderMultipleRequest> factory = 
		new IGLXRenderRequestFactory<RawGLXRenderMultipleRequest>() {
		
		//------------------------------------------------------------------------------------------
		@Override
		public OpCode getMajorOpCode() { return OpCode.GLX; }
		
		//------------------------------------------------------------------------------------------
		@Override
		public Enum getMinorOpCode() { return GLXOpCode.GLX_Render; }

		//------------------------------------------------------------------------------------------
		@Override
		public boolean hasSequenceNumber() { return true; }

		//------------------------------------------------------------------------------------------
		@Override
		public boolean isSynchronous() { return false; }
		
		//------------------------------------------------------------------------------------------
		@Override
		public GLXRenderMultipleRequestEnvelope create(RawGLXRenderMultipleRequest request) { return new GLXRenderMultipleRequestEnvelope(request); }

		//------------------------------------------------------------------------------------------
		@Override
		public GLXRenderMultipleRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			// This overload reads the commands in whatever byte order the buffer already has.
			return GLXRenderMultipleRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}
				
		//------------------------------------------------------------------------------------------
		@Override 
		public GLXRenderMultipleRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer, boolean swappedGlx) throws ErrorException {
			// The extra overload comes from IGLXRenderRequestFactory and lets the caller ask for
			// the GL commands to be read in swapped byte order.
			return GLXRenderMultipleRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer, swappedGlx);		
		}

		//------------------------------------------------------------------------------------------
		@Override
		public GLXRenderMultipleRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer) { 
			// Unlike readBody, decode gets its structure from the compressed stream, not from a
			// header length.
			return GLXRenderMultipleRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer); 
		}

		//------------------------------------------------------------------------------------------
		@Override
		public RawGLXRenderMultipleRequest translate(RawGLXRenderMultipleRequest request, ITranslator translator) {
			// The same command array is passed into the new request; only the client index and
			// sequence number are replaced with the translator's values.
			return new RawGLXRenderMultipleRequest(translator.getClientIndex(), translator.getSequenceNumber(), 
				request.tag, request.glRenderRequests);
		}
	};
	
	//==============================================================================
	// static functions
	//==============================================================================
	public static int getSize(RawGLXRenderMultipleRequest request) {
		// The 8 bytes are the 4-byte request header plus the tag. Each command adds its
		// getLength(), which is treated as bytes because encode divides the total by 4. For
		// example, commands of 12 and 20 bytes give 8 + 12 + 20 = 40.
		int size = 8;  //2 longs tag,length
		for (IRawGLRenderCmd cmd : request.glRenderRequests)
			size += cmd.getLength();
		return size;
	}
	
	//------------------------------------------------------------------------------------------
	public static GLXRenderMultipleRequestEnvelope create(int clientIndex, long sequenceNumber, 
			int tag, IRawGLRenderCmd[] glRenderRequests) {
		RawGLXRenderMultipleRequest request = new RawGLXRenderMultipleRequest(clientIndex, sequenceNumber, 
				tag, glRenderRequests);
		return new GLXRenderMultipleRequestEnvelope(request);
	}

	//------------------------------------------------------------------------------------------
	public static GLXRenderMultipleRequestEnvelope readBody(int clientIndex, long sequenceNumber, 
			int length, XByteBuffer buffer) throws ErrorException {
		final int tag = buffer.getCARD32asInt();
		// The length is the whole request in 4-byte units; subtracting 2 for the header and the
		// tag leaves the command bytes. For example, a length of 10 gives (10 - 2) << 2 = 32
		// bytes.
		final IRawGLRenderCmd[] glRenderRequests = buffer.getGlxRenderCmds(((length-2) << 2));
		
		RawGLXRenderMultipleRequest request = new RawGLXRenderMultipleRequest(clientIndex, sequenceNumber, 
				tag, glRenderRequests);
		return new GLXRenderMultipleRequestEnvelope(request);
	} 

	//-----------------------------------------------------------------------
	public static GLXRenderMultipleRequestEnvelope readBody(int clientIndex, long sequenceNumber, 
			int length, XByteBuffer buffer, boolean swappedGlx) throws ErrorException {
		// The tag is always read in the buffer's own order, before any swap.
		final int tag = buffer.getCARD32asInt();
		IRawGLRenderCmd[] glRenderRequests;
		// Only the GL command list is read in swapped order.
		if (swappedGlx) {
			// read the GL commands in the opposite byte order, then restore it
			ByteOrder order = buffer.order();
			// The finally block restores the original order even if parsing throws, so later reads
			// on the same buffer are not affected by the swap.
			try {
				// ByteOrder has only these two values, so this always flips the current order.
				buffer.order((order == ByteOrder.LITTLE_ENDIAN) ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
				glRenderRequests = buffer.getGlxRenderCmds(((length-2) << 2));
			}
			finally { buffer.order(order); }
		}
		else
			glRenderRequests = buffer.getGlxRenderCmds(((length-2) << 2));
		
		RawGLXRenderMultipleRequest request = new RawGLXRenderMultipleRequest(clientIndex, sequenceNumber, 
				tag, glRenderRequests);
		return new GLXRenderMultipleRequestEnvelope(request);
	} 

	//===================================================================================
    public static void writeBody(RawGLXRenderMultipleRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		// Writes the commands in the buffer's current order; the write path never swaps.
		buffer.putGlxRenderCmds(request.glRenderRequests);
    }

	//===================================================================================
	public static GLXRenderMultipleRequestEnvelope decode(long sequenceNumber, 
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Reads the length word that encode writes first, which keeps the stream aligned; the
		// value itself is not used here.
		buffer.decodeLength();
		final int tag = buffer.decodeCARD32asInt();
		// The same two caches must be passed in the same order that encode uses.
		final IRawGLRenderCmd[] glRenderRequests = buffer.decodeGlxRenderCmds(requestCache, clientCache.requestCache);
		
		RawGLXRenderMultipleRequest request = new RawGLXRenderMultipleRequest(clientCache.index, 
				sequenceNumber, tag, glRenderRequests);
		return new GLXRenderMultipleRequestEnvelope(request);
	}
	
	//===================================================================================
	public static void encode(RawGLXRenderMultipleRequest request, ForwarderClientState clientCache, 
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
     	// Converts the byte size to 4-byte units, so 40 bytes becomes 10. Any remainder from a
     	// size that is not a multiple of 4 is dropped by the shift.
     	int length = getSize(request) >> 2; 
		buffer.encodeLength(length);
		buffer.encodeCARD32asInt(request.tag);
		// The caches are passed in the same order that decode reads them.
		buffer.encodeGlxRenderCmds(request.glRenderRequests, requestCache, clientCache.requestCache);
	}

	//==============================================================================
	// construction
	//==============================================================================
	public GLXRenderMultipleRequestEnvelope(RawGLXRenderMultipleRequest request) { super(request); }

	//==============================================================================
	// methods
	//==============================================================================
	//------------------------------------------------------------------------------------------
	@Override
	public int getSize() { return GLXRenderMultipleRequestEnvelope.getSize(request); }
			
	//------------------------------------------------------------------------------------------
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		int size = GLXRenderMultipleRequestEnvelope.getSize(request);
		// getSize counts the 4-byte header, which this body write does not produce, so only size -
		// 4 bytes are reserved for the tag and commands.
		writeBody(request, output.need(size - 4));
	}

	//------------------------------------------------------------------------------------------
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// Delegates to the static encode, so the length word is always written before the tag and
		// commands.
		GLXRenderMultipleRequestEnvelope.encode(request, clientCache, requestCache, buffer);
	}
}
