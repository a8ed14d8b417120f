/*
 * Converts a GLX CreatePbuffer request between three forms: the raw X wire body (readBody and
 * writeBody), a bit-level compressed stream (encode and decode), and a copy rewritten for another
 * client and sequence (factory.translate). The static methods do the work, and the instance
 * methods and the factory only delegate to them, so the envelope itself just holds the request.
 * Decode reads back exactly what encode wrote, so both must keep the same field order: screen,
 * fbid, pbid, attribute count, then the pair list.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PBUFFER;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreatePbuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreatePbufferRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXCreatePbufferRequestEnvelope extends XRequestEnvelope<RawGLXCreatePbufferRequest>{
	
	/**
	 * Total request length in bytes, header included; each attribute pair adds two CARD32 values,
	 * and the array length rather than numAttrs drives the count, so 3 pairs give a 6-int array
	 * and 20 + 24 = 44 bytes.
	 */
	public static int getSize( RawGLXCreatePbufferRequest request){
		// header, screen, fbid, pbid and attribute count, 4 bytes each
		int size = 20;
		size += (4 * request.data.attrs.data.length);
		return size;
	}
	
	/**
	 * Builds an envelope from the request parts directly, without reading or writing any buffer.
	 */
	public static GLXCreatePbufferRequestEnvelope create( int client, long sequence, int screen, RawGL_CreatePbuffer data){
		RawGLXCreatePbufferRequest request = new RawGLXCreatePbufferRequest( client, sequence, screen, data);
		return new GLXCreatePbufferRequestEnvelope( request);
	}
	
	/**
	 * Reads the body that follows the header in wire field order and wraps it in a new envelope;
	 * client and sequence come from the caller, not from the buffer.
	 */
	public static GLXCreatePbufferRequestEnvelope readBody( int client, long sequence, int length, XByteBuffer byteBuffer) throws ErrorException {
		/*
		 * CARD32 screen;
		 * FBCONFIG fbid;
		 * GLX_PBUFFER pbid;
		 * LISTofATTRIBUTE_PAIR attrs;
		 */
		
		int screen = byteBuffer.getCARD32asInt();
		
		/* FBCONFIG */
		int xid = byteBuffer.getCARD32asInt();
		RawFBCONFIG fbid = new RawFBCONFIG( xid);
		
		/* GLX_PBUFFER */
		xid = byteBuffer.getCARD32asInt();
		RawGLX_PBUFFER pbid = new RawGLX_PBUFFER( xid);
		
		// LISTofATTRIBUTE = CARD32[]
		int numAttrs = byteBuffer.getCARD32asInt();
		// A negative count, or one above half of length, is rejected before any array is sized
		// from it; this throws IllegalArgumentException, not ErrorException.
		if (numAttrs < 0 || numAttrs > length / 2) {
			throw new IllegalArgumentException( "attribute count exceeds request length");
		}
		// Two CARD32 values per pair, so 3 pairs need 6 ints.
		int dataSize = numAttrs * 2;
		int[] data = new int[ dataSize];
		// Fills the whole array, so the buffer must still hold dataSize CARD32 values at this
		// point.
		byteBuffer.getLISTofCARD32asInt( data);
		RawLISTofATTRIBUTE_PAIR attrs = new RawLISTofATTRIBUTE_PAIR( numAttrs, data);
		
		RawGL_CreatePbuffer request_data = new RawGL_CreatePbuffer( fbid, pbid, attrs);
		
		RawGLXCreatePbufferRequest request = new RawGLXCreatePbufferRequest( client, sequence, screen, request_data);
		return new GLXCreatePbufferRequestEnvelope( request);
	}
	
	/**
	 * Writes fields in the same order readBody reads them; the caller must already have reserved
	 * the room, as the instance writeBody does through getSize.
	 */
	public static void writeBody( RawGLXCreatePbufferRequest request, XByteBuffer byteBuffer){
		/*
		 * CARD32 screen;
		 * FBCONFIG fbid;
		 * GLX_PBUFFER pbid;
		 * LISTofATTRIBUTE_PAIR attrs;
		 */
		byteBuffer.putCARD32asInt( request.screen);
		byteBuffer.putCARD32asInt( request.data.fbid.xid);
		byteBuffer.putCARD32asInt( request.data.pbid.xid);
		
		// The count written is the stored numAttrs, while the list written is the whole data
		// array.
		byteBuffer.putCARD32asInt( request.data.attrs.numAttrs);
		byteBuffer.putLISTofCARD32asInt( request.data.attrs.data);
	}
	
	/**
	 * Decodes the request body from the compressed stream.
	 */
	public static GLXCreatePbufferRequestEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
		/*
		 * CARD32 screen;
		 * FBCONFIG fbid;
		 * GLX_PBUFFER pbid;
		 * LISTofATTRIBUTE_PAIR attrs;
		 */
		
		int screen = decodeBuffer.decodeCARD32asInt();
		
		/* FBCONFIG */
		int xid = 0;
		// One flag bit, written by encode, picks the xid width: 1 means 32 bits follow, 0 means
		// 29.
		if ((decodeBuffer.readLowOrderNBits(1) == 1)) {
			
			//Read all 32 bits
			xid = decodeBuffer.decodeCARD32asInt(32); 
		} else {
			
			//Read only the low 29 bits
			xid = decodeBuffer.decodeCARD32asInt(29); 
		}
		
		RawFBCONFIG fbid = new RawFBCONFIG( xid);
		
		/* GLX_PBUFFER */
		if ((decodeBuffer.readLowOrderNBits(1) == 1)) {
			
			//Read all 32 bits
			xid = decodeBuffer.decodeCARD32asInt(32); 
		} else {
			
			//Read only the low 29 bits
			xid = decodeBuffer.decodeCARD32asInt(29); 
		}
		RawGLX_PBUFFER pbid = new RawGLX_PBUFFER( xid);
		
		int numAttrs = decodeBuffer.decodeCARD32asInt();
		// The decoded count times two gives the number of CARD32 values to read, matching the pair
		// array encode wrote.
		int dataSize = numAttrs * 2;
		int[] data = decodeBuffer.decodeLISTofCARD32asInt( dataSize);
		RawLISTofATTRIBUTE_PAIR attrs = new RawLISTofATTRIBUTE_PAIR	( numAttrs, data);
		
		RawGL_CreatePbuffer request_data = new RawGL_CreatePbuffer( fbid, pbid, attrs);
		
		// Neither client nor sequence is read from the stream here; the client index comes from
		// the forwarder client state and the sequence from the caller.
		RawGLXCreatePbufferRequest request = new RawGLXCreatePbufferRequest( clientCache.index, sequenceNumber, screen, request_data);
		
		return new GLXCreatePbufferRequestEnvelope( request);
	}
	
	
	/**
	 * Encodes the request body into the compressed stream.
	 */
	public static void encode( RawGLXCreatePbufferRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
		// Field order here must match decode exactly, since decode reads the values back in that
		// order.
		encodeBuffer.encodeCARD32asInt( request.screen);
		
		/* FBCONFIG */
		if ((request.data.fbid.xid & 0xE0000000) != 0) {
			// An xid with any of its top three bits set (mask 0xE0000000) takes the full form,
			// flag 1 and then 32 bits; otherwise flag 0 and the low 29 bits are enough, e.g.
			// 0x00400001 is below 0x20000000 and takes the short form.
			encodeBuffer.writeLowOrderNBits( 1, 1); // Complete Xid
			encodeBuffer.encodeCARD32asInt( request.data.fbid.xid, 32); //Write all 32 bits
		} else {
			encodeBuffer.writeLowOrderNBits( 0, 1); // Partial Xid
			encodeBuffer.encodeCARD32asInt( request.data.fbid.xid, 29); //Write only 29 bits
		}
		
		// The pbuffer xid uses the same width choice as fbid, with its own flag bit.
		if ((request.data.pbid.xid & 0xE0000000) != 0) {
			/* pbid */
			encodeBuffer.writeLowOrderNBits( 1, 1); // Complete Xid
			encodeBuffer.encodeCARD32asInt( request.data.pbid.xid, 32); //Write all 32 bits
		} else {
			encodeBuffer.writeLowOrderNBits( 0, 1); // Partial Xid
			encodeBuffer.encodeCARD32asInt( request.data.pbid.xid, 29); //Write only 29 bits
		}
		
		encodeBuffer.encodeCARD32asInt( request.data.attrs.numAttrs);
		encodeBuffer.encodeLISTofCARD32asInt( request.data.attrs.data);
	}
	
	/**
	 * Registers this request under major opcode GLX and minor opcode GLX_CreatePbuffer; every
	 * method except translate forwards to the static code above.
	 */
	public static final IRequestFactory<RawGLXCreatePbufferRequest> factory = new IRequestFactory<RawGLXCreatePbufferRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.GLX_CreatePbuffer;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public GLXCreatePbufferRequestEnvelope create(RawGLXCreatePbufferRequest message) {
			return new GLXCreatePbufferRequestEnvelope( message);
		}

		@Override
		public GLXCreatePbufferRequestEnvelope readBody(int client, long sequence, byte minorOpcode, int length, XByteBuffer buffer ) throws ErrorException {
			return GLXCreatePbufferRequestEnvelope.readBody( client, sequence, length, buffer);
		}

		@Override
		public GLXCreatePbufferRequestEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
			return GLXCreatePbufferRequestEnvelope.decode( sequenceNumber, requestCache, clientCache, decodeBuffer);
		}

		// Maps both xids through the context and takes client and sequence from it; screen and the
		// same attribute object are passed into the new request unchanged.
		@Override
		public RawGLXCreatePbufferRequest translate(RawGLXCreatePbufferRequest message, ITranslator context) {
			int xid = context.translateXID( message.data.fbid.xid);
			RawFBCONFIG fbid = new RawFBCONFIG( xid);
			
			xid = context.translateXID( message.data.pbid.xid);
			RawGLX_PBUFFER pbid = new RawGLX_PBUFFER( xid);
			
			RawGL_CreatePbuffer data = new RawGL_CreatePbuffer( fbid, pbid, message.data.attrs);
			
			int client = context.getClientIndex();
			long sequence = context.getSequenceNumber();
			
			RawGLXCreatePbufferRequest request = new RawGLXCreatePbufferRequest( client, sequence, message.screen, data);
			return request;
			
		}

	};

	/**
	 * Holds the request for the inherited envelope; all conversion is in the static methods.
	 */
	public GLXCreatePbufferRequestEnvelope(RawGLXCreatePbufferRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		return getSize( request);
	}
	
	@Override
	public void writeBody( OutputBuffer<XByteBuffer> buffer) {
		// Reserves exactly the body bytes before writing: for three pairs, 44 minus the 4-byte
		// header leaves 40.
		int numBytes = getSize( request);
		// the 4-byte request header is not part of the body
		numBytes -= 4;
		XByteBuffer xBuffer = buffer.need( numBytes);
		GLXCreatePbufferRequestEnvelope.writeBody( request, xBuffer);
	}
	
	@Override
	public void encode( ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
		GLXCreatePbufferRequestEnvelope.encode( request, clientCache, requestCache, encodeBuffer);
	}	
}
