/*
 * Carries the pseudo Paint request, a window ID plus a rectangle, in three forms: a 12-byte raw
 * body read and written through XByteBuffer, a compressed bit stream driven by per-client caches,
 * and a replay copy whose window ID the translator remaps. The static factory registers the
 * request under the pseudo-request major code and the Paint minor code, and sends raw reads and
 * compressed decodes to the static helpers. The instance methods pass writes and encodes on to the
 * matching static writers, using the wrapped request.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawPaintRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class PaintRequestEnvelope extends XRequestEnvelope<RawPaintRequest> {

    /**
     * Factory used to dispatch this request type; it reports that Paint takes no sequence number
     * and is not synchronous.
     */
    public static final IRequestFactory<RawPaintRequest> factory = new IRequestFactory<RawPaintRequest>() {
        @Override public OpCode getMajorOpCode() { return OpCode.PSEUDO_REQUEST; }
        @Override public Enum getMinorOpCode() { return PseudoRequestsOpCode.PSEUDOPaint; }
        @Override public boolean hasSequenceNumber() { return false; }
        @Override public boolean isSynchronous() { return false; }


        @Override public PaintRequestEnvelope create(RawPaintRequest request) {
            return new PaintRequestEnvelope(request);
        }

        @Override public PaintRequestEnvelope readBody(int zClientIndex, long sequenceNumber, byte clientByteOrder, int bytesAvailable, XByteBuffer buffer) throws ErrorException {
            return PaintRequestEnvelope.readBody(buffer);
        }

        // Only the client cache and the buffer are used here. The sequence number and per-request
        // cache are ignored, as they are in encode, which never reads its requestCache either.
        public PaintRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return PaintRequestEnvelope.decode(clientCache, buffer);
        }

        // Only the window is remapped into the playback ID space. The same rectangle object is
        // passed on to the new request.
        @Override public RawPaintRequest translate(RawPaintRequest request, ITranslator translator) {
            int window = translator.translateXID(request.window.xid);
            RawWINDOW translatedWindow = new RawWINDOW(window);
            return new RawPaintRequest(translatedWindow, request.rect);
        }
    };

    public static PaintRequestEnvelope create(RawWINDOW window, RawRECTANGLE rect) {
        RawPaintRequest request = new RawPaintRequest(window, rect);
        return new PaintRequestEnvelope(request);
    }

    /**
     * Reads the body in wire order: a CARD32 window ID, signed 16-bit x and y, then unsigned
     * 16-bit width and height, 12 bytes in all. Width and height come back as int, so values up to
     * 65535 stay positive.
     */
    public static PaintRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException {
    
    	int xid = buffer.getCARD32asInt();
    	RawWINDOW window = new RawWINDOW(xid);
    
    	short x = buffer.getINT16();
        short y = buffer.getINT16();
        int width = buffer.getCARD16();
        int height = buffer.getCARD16();
        RawRECTANGLE rect = new RawRECTANGLE(x, y, width, height);
        
        RawPaintRequest request = new RawPaintRequest(window, rect);
        return new PaintRequestEnvelope(request);
    }

    /**
     * Must write the same fields, in the same order and widths, that readBody reads, or every
     * later field would shift in a raw round trip.
     */
    public static void writeBody(RawPaintRequest request, XByteBuffer buffer) {
        
    	buffer.putCARD32asInt(request.window.xid);
		
		buffer.putINT16(request.rect.x);
		buffer.putINT16(request.rect.y);
		buffer.putCARD16(request.rect.width);
		buffer.putCARD16(request.rect.height);
	
    }

    public static PaintRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {

		// a leading flag bit tells whether the xid needs all 32 bits or only 29
		int xid;
		if(buffer.readLowOrderNBits(1) == 1) {
			// Both branches feed the same windowCache; the bit width passed to it is the only
			// difference.
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
		} else {
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		}
		
		RawWINDOW window = new RawWINDOW(xid);
	
	 	// Each rectangle field has its own named short cache of size 8. These keys and the x, y,
	 	// width, height order must match encode exactly, or the decoder reads against the wrong
	 	// cache and in the wrong sequence.
	 	short x = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawPaintRequest.rect.x",8), 16);
		short y = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawPaintRequest.rect.y",8), 16);
		int width = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawPaintRequest.rect.width",8), 16);
		int height = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawPaintRequest.rect.height",8), 16);
		
		RawRECTANGLE rect = new RawRECTANGLE(x, y, width, height);
		RawPaintRequest request = new RawPaintRequest(window, rect);
		return new PaintRequestEnvelope(request);
    }

    /**
     * Takes the narrow form when the top three bits of the window ID are clear. For 0x00400001,
     * masking with 0xE0000000 gives 0, so a 0 flag and 29 bits are written. For 0xE0000005 the
     * mask is non-zero, so a 1 flag and all 32 bits follow.
     */
    public static void encode(RawPaintRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		
		if((request.window.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1,1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0,1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
		}
		
		buffer.encodeINT16(request.rect.x, clientCache.requestCache.getShortCache("RawPaintRequest.rect.x",8), 16);
		buffer.encodeINT16(request.rect.y, clientCache.requestCache.getShortCache("RawPaintRequest.rect.y",8), 16);
		buffer.encodeCARD16(request.rect.width, clientCache.requestCache.getShortCache("RawPaintRequest.rect.width",8), 16);
		buffer.encodeCARD16(request.rect.height, clientCache.requestCache.getShortCache("RawPaintRequest.rect.height",8), 16);
		
	}


    public PaintRequestEnvelope(RawPaintRequest request) {
        super(request);

    }

	// never a sequence number
	public boolean hasSequenceNumber() {
		return false;
	}

	public int getSize() {
		// 16 is the 12 body bytes that writeBody reserves plus 4 more outside the body.
		return 16;
	}

	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves exactly the 12 bytes that the static writeBody fills.
		XByteBuffer b = buffer.need(12);
		PaintRequestEnvelope.writeBody(request, b);

	}
	
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		PaintRequestEnvelope.encode(request, clientCache, requestCache, buffer);
	}
}
