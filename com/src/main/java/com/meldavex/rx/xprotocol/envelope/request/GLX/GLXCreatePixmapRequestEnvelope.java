/*
 * Converts a GLX CreatePixmap request between three forms: the raw X wire body (readBody and
 * writeBody), a bit-level compressed stream (encode and decode), and a copy rewritten for another
 * client and sequence (factory.translate). The instance methods and the factory only delegate to
 * the static methods, which handle the fields in one fixed order: screen, fbid, pix, gpix,
 * attribute count, then pairs. Unlike fbid and gpix, the pix xid is coded against
 * clientCache.requestCache.drawableCache on both sides, a cache held in the client state rather
 * than made per call, so encode and decode must use it in the same sequence.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreatePixmapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXCreatePixmapRequestEnvelope extends XRequestEnvelope<RawGLXCreatePixmapRequest> {
	
	/**
	 * Total request length in bytes, header included; the pair array length rather than numAttrs
	 * sets the list part, so 3 pairs give 6 ints and 24 + 24 = 48 bytes.
	 */
	public static int getSize( RawGLXCreatePixmapRequest request){
		// header, screen, fbid, pix, gpix and attribute count, 4 bytes each
		int size = 24;
		size += (4 * request.attrs.data.length);
		return size;
	}
	
	/**
	 * Builds an envelope from the request parts directly, without reading or writing any buffer.
	 */
	public static GLXCreatePixmapRequestEnvelope create( int client, long sequence, int screen, RawFBCONFIG fbid, RawPIXMAP pix, RawGLX_PIXMAP gpix, RawLISTofATTRIBUTE_PAIR attrs){
		RawGLXCreatePixmapRequest request = new RawGLXCreatePixmapRequest( client, sequence, screen, fbid, pix, gpix, attrs);
		return new GLXCreatePixmapRequestEnvelope( request);
	}
	
	/**
	 * Reads the body after the header in wire field order and wraps it in a new envelope; client
	 * and sequence are supplied by the caller.
	 */
	public static GLXCreatePixmapRequestEnvelope readBody( int client, long sequence, int length, XByteBuffer byteBuffer) throws ErrorException {
		/*
		 * CARD32 	screen;
		 * FBCONFIG fbid;
		 * PIXMAP 	pix;
		 * GLX_PIXMAP gpix;
		 * LISTofATTRIBUTE_PAIR attrs;
		 */
		
		int screen = byteBuffer.getCARD32asInt();
		
		/* FBCONFIG */
		int xid = byteBuffer.getCARD32asInt();
		RawFBCONFIG fbid = new RawFBCONFIG( xid);
		
		/* PIXMAP */
		xid = byteBuffer.getCARD32asInt();
		RawPIXMAP pix = new RawPIXMAP( xid);
		
		/* GLX_PIXMAP */
		xid = byteBuffer.getCARD32asInt();
		RawGLX_PIXMAP gpix = new RawGLX_PIXMAP( xid);
		
		// LISTofATTRIBUTE = CARD32[]
		int numAttrs = byteBuffer.getCARD32asInt();
		// A negative count, or one above half of length, is rejected before the array is sized
		// from it, with IllegalArgumentException rather than ErrorException.
		if (numAttrs < 0 || numAttrs > length / 2) {
			throw new IllegalArgumentException( "attribute count exceeds request length");
		}
		// Two CARD32 values per pair, so a count of 3 needs 6 ints.
		int dataSize = numAttrs * 2;
		int[] data = new int[ dataSize];
		// Fills the whole array, so the buffer must still hold dataSize CARD32 values here.
		byteBuffer.getLISTofCARD32asInt( data);
		RawLISTofATTRIBUTE_PAIR attrs = new RawLISTofATTRIBUTE_PAIR( numAttrs, data);
		
		RawGLXCreatePixmapRequest request = new RawGLXCreatePixmapRequest( client, sequence, screen, fbid, pix, gpix, attrs);
		return new GLXCreatePixmapRequestEnvelope( request);
	}
	
	/**
	 * Mirrors readBody field for field; the caller must have reserved the body bytes first, as the
	 * instance writeBody does.
	 */
	public static void writeBody( RawGLXCreatePixmapRequest request, XByteBuffer byteBuffer){
		/*
		 * CARD32 	screen;
		 * FBCONFIG fbid;
		 * PIXMAP 	pix;
		 * GLX_PIXMAP gpix;
		 * LISTofATTRIBUTE_PAIR attrs;
		 */
		byteBuffer.putCARD32asInt( request.screen);
		byteBuffer.putCARD32asInt( request.fbid.xid);
		byteBuffer.putCARD32asInt( request.pix.xid);
		byteBuffer.putCARD32asInt( request.gpix.xid);

		// The stored numAttrs is written as the count, while the list written is the full data
		// array.
		byteBuffer.putCARD32asInt( request.attrs.numAttrs);
		byteBuffer.putLISTofCARD32asInt( request.attrs.data);
	}
	
	/**
	 * Decodes the request body from the compressed stream.
	 */
	public static GLXCreatePixmapRequestEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
		/*
		 * CARD32 	screen;
		 * FBCONFIG fbid;
		 * PIXMAP 	pix;
		 * GLX_PIXMAP gpix;
		 * LISTofATTRIBUTE_PAIR attrs;
		 */
		
		int screen = decodeBuffer.decodeCARD32asInt();
		
		/* FBCONFIG */
		int xid = 0;
		// One flag bit per xid, written by encode, picks the width: 1 means 32 bits follow, 0
		// means only the low 29.
		if ((decodeBuffer.readLowOrderNBits(1) == 1)) {
			
			//Read all 32 bits
			xid = decodeBuffer.decodeCARD32asInt(32); 
		} else {
			
			//Read only the low 29 bits
			xid = decodeBuffer.decodeCARD32asInt(29); 
		}
		
		RawFBCONFIG fbid = new RawFBCONFIG( xid);
		
		/* PIXMAP */
		if ((decodeBuffer.readLowOrderNBits(1) == 1)) {
			
			//Read all 32 bits
			xid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32); 
		} else {
			
			//Read only the low 29 bits
			xid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29); 
		}
		
		RawPIXMAP pix = new RawPIXMAP( xid);
		
		/* GLX_PIXMAP */
		if ((decodeBuffer.readLowOrderNBits(1) == 1)) {
			
			//Read all 32 bits
			xid = decodeBuffer.decodeCARD32asInt(32); 
		} else {
			
			//Read only the low 29 bits
			xid = decodeBuffer.decodeCARD32asInt(29); 
		}

		RawGLX_PIXMAP gpix = new RawGLX_PIXMAP( xid);
		
		// LISTofATTRIBUTE = CARD32[]
		int numAttrs = decodeBuffer.decodeCARD32asInt();
		// The decoded count times two gives the number of CARD32 values to read, as encode wrote
		// them.
		int dataSize = numAttrs * 2;
		int[] data = decodeBuffer.decodeLISTofCARD32asInt( dataSize);
		RawLISTofATTRIBUTE_PAIR attrs = new RawLISTofATTRIBUTE_PAIR( numAttrs, data);
		
		// No client or sequence is read from the stream; the client index comes from the forwarder
		// client state and the sequence from the caller.
		RawGLXCreatePixmapRequest request = new RawGLXCreatePixmapRequest( clientCache.index, sequenceNumber, screen, fbid, pix, gpix, attrs);
		
		return new GLXCreatePixmapRequestEnvelope( request);
	}
	
	
	/**
	 * Encodes the request body into the compressed stream.
	 */
	public static void encode( RawGLXCreatePixmapRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
		/*
		 * CARD32 	screen;
		 * FBCONFIG fbid;
		 * PIXMAP 	pix;
		 * GLX_PIXMAP gpix;
		 * LISTofATTRIBUTE_PAIR attrs;
		 */

		encodeBuffer.encodeCARD32asInt( request.screen);
		
		/* FBCONFIG */
		if ((request.fbid.xid & 0xE0000000) != 0) {
			// Any of the top three bits set (mask 0xE0000000) forces the full form, flag 1 then 32
			// bits; otherwise flag 0 and 29 bits, e.g. 0x00400001 is below 0x20000000 and goes
			// short.
			encodeBuffer.writeLowOrderNBits( 1, 1); // Complete Xid
			encodeBuffer.encodeCARD32asInt( request.fbid.xid, 32); //Write all 32 bits
		} else {
			encodeBuffer.writeLowOrderNBits( 0, 1); // Partial Xid
			encodeBuffer.encodeCARD32asInt( request.fbid.xid, 29); //Write only 29 bits
		}
			
		/* PIXMAP */
		if ((request.pix.xid & 0xE0000000) != 0) {
			// The pixmap xid is coded against the drawable cache, unlike the other two xids, and
			// decode must do the same.
			encodeBuffer.writeLowOrderNBits( 1, 1); // Complete Xid
			encodeBuffer.encodeCARD32asInt( request.pix.xid, clientCache.requestCache.drawableCache, 32); //Write all 32 bits
		} else {
			encodeBuffer.writeLowOrderNBits( 0, 1); // Partial Xid
			encodeBuffer.encodeCARD32asInt( request.pix.xid, clientCache.requestCache.drawableCache, 29); //Write only 29 bits
		}
		
		/* GLX_PIXMAP */
		if ((request.gpix.xid & 0xE0000000) != 0) {
			// The GLX pixmap xid uses the same width choice without a cache.
			encodeBuffer.writeLowOrderNBits( 1, 1); // Complete Xid
			encodeBuffer.encodeCARD32asInt( request.gpix.xid, 32); //Write all 32 bits
		} else {
			encodeBuffer.writeLowOrderNBits( 0, 1); // Partial Xid
			encodeBuffer.encodeCARD32asInt( request.gpix.xid, 29); //Write only 29 bits
		}
		
		encodeBuffer.encodeCARD32asInt( request.attrs.numAttrs);
		encodeBuffer.encodeLISTofCARD32asInt( request.attrs.data);
	}
	
	/**
	 * Registers this request under major opcode GLX and minor opcode GLX_CreatePixmap; every
	 * method except translate forwards to the static code above.
	 */
	public static final IRequestFactory<RawGLXCreatePixmapRequest> factory = new IRequestFactory<RawGLXCreatePixmapRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.GLX_CreatePixmap;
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
		public GLXCreatePixmapRequestEnvelope create(RawGLXCreatePixmapRequest message) {
			return new GLXCreatePixmapRequestEnvelope( message);
		}

		@Override
		public GLXCreatePixmapRequestEnvelope readBody(int client, long sequence, byte minorOpcode, int length, XByteBuffer buffer ) throws ErrorException {
			return GLXCreatePixmapRequestEnvelope.readBody( client, sequence, length, buffer);
		}

		@Override
		public GLXCreatePixmapRequestEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
			return GLXCreatePixmapRequestEnvelope.decode( sequenceNumber, requestCache, clientCache, decodeBuffer);
		}

		@Override
		public RawGLXCreatePixmapRequest translate(RawGLXCreatePixmapRequest message, ITranslator context) {
			// All three xids are mapped through the context, and client and sequence are taken
			// from it; screen and the same attribute object are passed on unchanged.
			int xid = context.translateXID( message.fbid.xid);
			RawFBCONFIG fbid = new RawFBCONFIG( xid);
			
			xid = context.translateXID( message.pix.xid);
			RawPIXMAP pix = new RawPIXMAP( xid);
			
			xid = context.translateXID( message.gpix.xid);
			RawGLX_PIXMAP gpix = new RawGLX_PIXMAP( xid);
			
			int client = context.getClientIndex();
			long sequence = context.getSequenceNumber();
			
			RawGLXCreatePixmapRequest request = new RawGLXCreatePixmapRequest( client, sequence, message.screen, fbid, pix, gpix, message.attrs);
			return request;
			
		}

	};

	/**
	 * Holds the request for the inherited envelope; the static methods do all conversion.
	 */
	public GLXCreatePixmapRequestEnvelope(RawGLXCreatePixmapRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		return getSize( request);
	}
	
	@Override
	public void writeBody( OutputBuffer<XByteBuffer> buffer) {
		// Reserves exactly the body bytes before writing: for three pairs, 48 minus the 4-byte
		// header leaves 44.
		int numBytes = getSize( request);
		// the 4-byte request header is not part of the body
		numBytes -= 4;
		XByteBuffer xBuffer = buffer.need( numBytes);
		GLXCreatePixmapRequestEnvelope.writeBody( request, xBuffer);
	}
	
	@Override
	public void encode( ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
		GLXCreatePixmapRequestEnvelope.encode( request, clientCache, requestCache, encodeBuffer);
	}	
}
