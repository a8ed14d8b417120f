/*
 * Represents the X PolyFillRectangle request (a drawable ID, a graphics-context ID and rectangles
 * stored as a flat INT16 array) and converts it between raw wire bytes (readBody/writeBody), a
 * compressed bit stream keyed on per-client drawable and GC caches (encode/decode), and a
 * translated copy for replay. The anonymous factory dispatches to the static methods, and the
 * instance methods call the same statics. Because of this, getSize feeds the wire buffer size, the
 * compressed length field and the field-set lengths alike. Two field-set classes each hold a
 * subset of a request's fields, and their encode methods write only the fields they do not hold.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.request.RawPolyFillRectangleRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.Arrays;

public final class PolyFillRectangleRequestEnvelope
    extends XRequestEnvelope<RawPolyFillRectangleRequest>
{
    /**
     * Entry point used by generic request handling; every method either reports fixed traits of
     * this opcode (no minor opcode, carries a sequence number, not synchronous) or delegates to
     * the statics below.
     */
    public static final IRequestFactory<RawPolyFillRectangleRequest> factory = new IRequestFactory<RawPolyFillRectangleRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_FILL_RECTANGLE;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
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
        public PolyFillRectangleRequestEnvelope create(RawPolyFillRectangleRequest request) {
            return new PolyFillRectangleRequestEnvelope(request);
        }

        @Override
        public PolyFillRectangleRequestEnvelope readBody(int clientIndex, long sequenceNumber,
                                            byte detail, int length, XByteBuffer buffer) throws ErrorException {
            // The detail byte is not used by this request, so it is dropped before delegating.
            return PolyFillRectangleRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public PolyFillRectangleRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return PolyFillRectangleRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawPolyFillRectangleRequest translate(RawPolyFillRectangleRequest request, ITranslator t) {
            // Only the two XIDs are remapped through the translator; the client index and sequence
            // number are also taken from the translator rather than from the incoming request.
            int didXid = t.translateXID(request.did.xid);
            RawDRAWABLE did = new RawDRAWABLE(didXid);

            int gcidXid = t.translateXID(request.gcid.xid);
            RawGCONTEXT gcid = new RawGCONTEXT(gcidXid);

            // The rects array is passed by reference, so the translated request and the original
            // share the same coordinates.
            return new RawPolyFillRectangleRequest(t.getClientIndex(), t.getSequenceNumber(), did, gcid, request.rects);
        }
    };

    /**
     * Returns the full request size in bytes, including the 4-byte header word.
     */
    public static int getSize(RawPolyFillRectangleRequest request)
    {
        // Twelve bytes cover the header word, the drawable ID and the GC ID, four bytes each.
        int length = 3 * 4;
        // Each INT16 takes two bytes, so two rectangles (eight shorts) give 12 + 16 = 28 bytes.
        length += 2 * request.rects.length;
        return length;
    }

    public static PolyFillRectangleRequestEnvelope create(int clientIndex, long sequenceNumber,
                                             RawDRAWABLE did, RawGCONTEXT gcid, short[] rects)
    {
        RawPolyFillRectangleRequest request = new RawPolyFillRectangleRequest(clientIndex, sequenceNumber, did, gcid, rects);
        return new PolyFillRectangleRequestEnvelope(request);
    }

    /**
     * Expects the header to be consumed already, with length being the whole request in 4-byte
     * units, header included.
     */
    public static PolyFillRectangleRequestEnvelope readBody(int clientIndex, long sequenceNumber,
                                             int length, XByteBuffer buffer) throws ErrorException
    {
        int didXid = buffer.getCARD32asInt();
        RawDRAWABLE did = new RawDRAWABLE(didXid);
        int gcidXid = buffer.getCARD32asInt();
        RawGCONTEXT gcid = new RawGCONTEXT(gcidXid);
        // Drop the three fixed words, halve to get rectangles (two words, four INT16 each), then
        // multiply by four shorts; length 7 gives (7-3)>>1 = 2 rectangles, so 8 shorts.
        short[] rects = new short[(((length - 3) >> 1) << 2)];
        buffer.getLISTofINT16(rects);
        RawPolyFillRectangleRequest rec = new RawPolyFillRectangleRequest(clientIndex, sequenceNumber, did, gcid, rects);
        return new PolyFillRectangleRequestEnvelope(rec);
    }

    public static void writeBody(RawPolyFillRectangleRequest request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.did.xid);
        buffer.putCARD32asInt(request.gcid.xid);
        buffer.putLISTofINT16(request.rects);
    }

    /**
     * Must read fields in exactly the order encode writes them: length, drawable flag and ID, GC
     * flag and ID, then the rectangle list.
     */
    public static PolyFillRectangleRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                      ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int length = buffer.decodeLength();
        int didXid;
        // A set flag bit means the ID was sent with all 32 bits; otherwise only 29 bits were sent
        // because its top three bits were zero.
        if (buffer.readLowOrderNBits(1) == 1)
            didXid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
        else
            didXid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);

        RawDRAWABLE did = new RawDRAWABLE(didXid);

        int gcidXid;
        if (buffer.readLowOrderNBits(1) == 1)
            gcidXid = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32);
        else
            gcidXid = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);

        RawGCONTEXT gcid = new RawGCONTEXT(gcidXid);
        // The INT16 count comes from the decoded length with the same arithmetic as readBody, so
        // encode's length must describe exactly this rectangle list.
        short[] rects = buffer.decodeLISTofINT16((((length - 3) >> 1) << 2), (RawRECTANGLE) null,
            clientCache.requestCache, RawPolyFillRectangleRequest.names);

        RawPolyFillRectangleRequest  request = new RawPolyFillRectangleRequest(clientCache.index, sequenceNumber,
             did, gcid, rects);
        return new PolyFillRectangleRequestEnvelope(request);
    }

    public static void encode(RawPolyFillRectangleRequest request, ForwarderClientState clientCache,
                                                 SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
		// Converts the byte size to 4-byte units; 28 bytes is sent as 7.
		int length = getSize(request) >> 2;
		buffer.encodeLength(length);
        // IDs with any of the top three bits set need the full 32-bit encoding
        if ((request.did.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 29);
		}

        if ((request.gcid.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 29);
		}


		// Written last so that decode has already read the length it needs to size the list.
		buffer.encodeLISTofINT16(request.rects, (RawRECTANGLE) null, clientCache.requestCache, RawPolyFillRectangleRequest.names);
    }

    public PolyFillRectangleRequestEnvelope(RawPolyFillRectangleRequest request)
    {
        super(request);
    }

    @Override
    public int getSize()
    {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outBuffer)
    {
        // Reserves room for the body only, since the 4-byte header word counted by getSize is not
        // written here.
        int length = getSize(request) - 4;
        XByteBuffer buffer = outBuffer.need(length);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        PolyFillRectangleRequestEnvelope.encode(request, clientCache, requestCache, buffer);
    }
    
    @Override
    public RequestFieldSet[] getFieldSets(){
		// Two alternative captures of this request, ordered from the one holding the most fields
		// to the one holding the fewest.
		return new RequestFieldSet[]{
			new FieldSet1(this),
			new FieldSet2(this)
		};
	}
    
    /**
     * Holds every field of the request, so its encode writes nothing and its decode rebuilds the
     * request from stored values alone.
     */
    public final static class FieldSet1 implements RequestFieldSet<RawPolyFillRectangleRequest> {
	    
	    private final int length;
	    private final RawDRAWABLE did;
	    private final RawGCONTEXT gcid;
	    private final short[] rects;

	    public FieldSet1(XRequestEnvelope<RawPolyFillRectangleRequest> req){
		    RawPolyFillRectangleRequest raw = req.getRequest();
		    // Stored in 4-byte units, the same unit as the compressed length field.
		    length = req.getSize() >> 2;
		    did = raw.did;
	        gcid = raw.gcid;
	        rects = raw.rects;
	    }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_FILL_RECTANGLE;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }
        
        /**
         * Intentionally empty: an equal FieldSet1 on the decoding side already holds every field.
         */
        @Override
        public void encode(XRequestEnvelope<RawPolyFillRectangleRequest> req, ForwarderClientState clientCache,SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer){
		}
        
        @Override
        public XRequestEnvelope<RawPolyFillRectangleRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer){
	        // Consumes no bits; only the client index and sequence number come from the caller.
	        RawPolyFillRectangleRequest rec = new RawPolyFillRectangleRequest(clientCache.index, sequenceNumber, did, gcid, rects);
	        return new PolyFillRectangleRequestEnvelope(rec);
        }
        
        @Override
		public int hashCode() {
	        // The opcode ordinal is the same for every instance of this class, so it adds nothing
	        // that equals must check; the remaining terms mirror the fields equals compares.
	        int result = getMajorOpCode().ordinal();
	        result = 31 * result + length;
			result = 31 * result + did.hashCode();
			result = 31 * result + gcid.hashCode();
			result = 31 * result + Arrays.hashCode(rects);
			return result;
		}
		
		@Override
		public boolean equals(Object obj){
			if(this == obj) return true;
	        if(obj == null || getClass() != obj.getClass()) return false;
        
	        FieldSet1 fieldSet = (FieldSet1)obj;
        
	        // Rectangles are compared by content, so two distinct arrays with the same values are
	        // equal.
	        if(length != fieldSet.length) return false;
			if(!did.equals(fieldSet.did)) return false;
			if(!gcid.equals(fieldSet.gcid)) return false;
			return Arrays.equals(rects, fieldSet.rects);
		}
		
		@Override
		public String toString(){
			return "PolyFillRectangleRequestEnvelope.FieldSet1[did, gcid, rects]";
		}
	}
	
	/**
	 * Holds everything except the rectangles, so only the rectangle list has to cross the stream.
	 */
	public final static class FieldSet2 implements RequestFieldSet<RawPolyFillRectangleRequest> {
	    
	    private final int length;
	    private final RawDRAWABLE did;
	    private final RawGCONTEXT gcid;

	    public FieldSet2(XRequestEnvelope<RawPolyFillRectangleRequest> req){
		    RawPolyFillRectangleRequest raw = req.getRequest();
		    length = req.getSize() >> 2;
		    did = raw.did;
	        gcid = raw.gcid;
	    }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_FILL_RECTANGLE;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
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
        public void encode(XRequestEnvelope<RawPolyFillRectangleRequest> req, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer){
			// Only the rectangles are written; the drawable, GC and length are assumed to match
			// those held by the decoding side's FieldSet2.
			RawPolyFillRectangleRequest raw = req.getRequest();
			buffer.encodeLISTofINT16(raw.rects, (RawRECTANGLE) null, clientCache.requestCache, RawPolyFillRectangleRequest.names);
		}
        
        @Override
        public XRequestEnvelope<RawPolyFillRectangleRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer){
	        // The rectangle count is derived from the stored length, so decoding is only correct
	        // when that length matches the encoded request; a stored length of 7 reads 8 shorts.
	        short[] rects = buffer.decodeLISTofINT16((((length - 3) >> 1) << 2), (RawRECTANGLE) null, clientCache.requestCache, RawPolyFillRectangleRequest.names);
	        RawPolyFillRectangleRequest rec = new RawPolyFillRectangleRequest(clientCache.index, sequenceNumber, did, gcid, rects);
            return new PolyFillRectangleRequestEnvelope(rec);
        }
        
        @Override
		public int hashCode() {
	        // Matches equals: the rectangles are left out of both the hash and the comparison.
	        int result = getMajorOpCode().ordinal();
	        result = 31 * result + length;
			result = 31 * result + did.hashCode();
			result = 31 * result + gcid.hashCode();
			return result;
		}
		
		@Override
		public boolean equals(Object obj){
			if(this == obj) return true;
	        if(obj == null || getClass() != obj.getClass()) return false;
        
	        FieldSet2 fieldSet = (FieldSet2)obj;
        
	        if(length != fieldSet.length) return false;
			if(!did.equals(fieldSet.did)) return false;
			if(!gcid.equals(fieldSet.gcid)) return false;
			return true;
		}
		
		@Override
		public String toString(){
			return "PolyFillRectangleRequestEnvelope.FieldSet2[did, gcid]";
		}
	}
}
