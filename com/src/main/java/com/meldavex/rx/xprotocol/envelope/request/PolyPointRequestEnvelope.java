/*
 * Converts an X PolyPoint request between three forms: the raw body read from or written to an
 * XByteBuffer, a compact form for the compressed stream, and field sets that capture part of a
 * request so that a later matching request can be sent with fewer fields. The static methods do
 * the work, and both the instance overrides and the shared factory delegate to them. Each encode
 * must write the same fields in the same order that its decode reads them, and both sides pass the
 * per-client caches held in ForwarderClientState. Lengths count 4-byte units: a 12-byte fixed part
 * plus two INT16 values per point.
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
import com.meldavex.rx.xserver.clientconnector.request.RawPolyPointRequest;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.Arrays;

/**
 * The request is handed to the superclass constructor and read back through getRequest and the
 * inherited request field.
 */
public final class PolyPointRequestEnvelope extends XRequestEnvelope<RawPolyPointRequest> {

    /**
     * The result is in bytes: the 4-byte request header, then the drawable and GC ids (4 bytes
     * each), then 2 bytes for each short in the flat x,y array. With 3 points (6 shorts) that is 4
     * + 8 + 12 = 24 bytes, which is 6 length units.
     */
    public static int getSize(RawPolyPointRequest request) {
        int size = 4;
        size += 8;
        size += 2 * request.points.length; // LISTofPOINT
        return size;
    }
    
    /**
     * points is a flat array of coordinates, so its length is twice the number of points.
     */
    public static PolyPointRequestEnvelope create(int clientIndex, long sequenceNumber, int rawCoordMode, RawDRAWABLE did,
                                                  RawGCONTEXT gcid, short[] points) {
        RawPolyPointRequest request = new RawPolyPointRequest(clientIndex, sequenceNumber, rawCoordMode, did, gcid, points);
        return new PolyPointRequestEnvelope(request);
    }
    
    public static PolyPointRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
            throws ErrorException {
        // The coordinate mode comes from the header's detail byte, not from the body. The mask
        // keeps it in the range 0 to 255.
        int rawCoordMode = detail & 0xff;
        int did = buffer.getCARD32asInt();
        RawDRAWABLE drawableID = new RawDRAWABLE(did);
        int gcid = buffer.getCARD32asInt();
        RawGCONTEXT gcontextID = new RawGCONTEXT(gcid);
        // length counts 4-byte units including the 3 fixed units, and each remaining unit holds
        // two INT16 values. A length of 6 gives (6 - 3) << 1 = 6 shorts, which is 3 points.
        short[] points = new short[(length - 3) << 1];
        buffer.getLISTofINT16(points);
        RawPolyPointRequest request = new RawPolyPointRequest(clientIndex, sequenceNumber,
                                                              rawCoordMode, drawableID, gcontextID, points);
        return new PolyPointRequestEnvelope(request);
    }
    
    /**
     * Only the body is written, which is the two ids followed by the points. The coordinate mode
     * is not written here because readBody takes it from the detail byte.
     */
    public static void writeBody(RawPolyPointRequest polypoint, XByteBuffer buffer) {
        buffer.putCARD32asInt(polypoint.did.xid);
        buffer.putCARD32asInt(polypoint.gcid.xid);
        buffer.putLISTofINT16(polypoint.points);
    }
    
    public static PolyPointRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The length must be decoded first because the number of points is derived from it further
        // down.
        int length = buffer.decodeLength();
    
        // Fields
        int rawCoordMode = buffer.decodeENUMasInt(CoordinateMode.class);
        int did;
        // The flag bit chooses the width that encode picked: 1 means all 32 bits were sent, and 0
        // means the id fit in 29 bits.
        if (buffer.readLowOrderNBits(1) == 1) {
            did = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
        }
        else {
            did = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        }
        RawDRAWABLE drawableID = new RawDRAWABLE(did);
        int gcontext;
        if (buffer.readLowOrderNBits(1) == 1) {
            gcontext = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32);
        }
        else {
            gcontext = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
        }
        RawGCONTEXT gcontextID = new RawGCONTEXT(gcontext);
        // This uses the same derivation as readBody: (length - 3) << 1 shorts.
        short[] points = buffer.decodeLISTofINT16((length - 3) << 1, clientCache.requestCache);
        // The client index comes from clientCache rather than from the stream.
        RawPolyPointRequest request = new RawPolyPointRequest(clientCache.index, sequenceNumber, rawCoordMode, drawableID, gcontextID, points);
        return new PolyPointRequestEnvelope(request);
    }
    
    public static void encode(RawPolyPointRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // getSize is in bytes, so shifting right by 2 gives 4-byte units. The 24-byte example
        // becomes 6.
        int length = PolyPointRequestEnvelope.getSize(request) >> 2;
        buffer.encodeLength(length);
        buffer.encodeENUMasInt(request.rawCoordMode, CoordinateMode.class);
        // If any of the top three bits is set, the id needs the full 32 bits. For example,
        // 0x00400001 takes the 29-bit path and 0x20000000 takes the 32-bit path. The flag bit must
        // be written before the value so that decode can pick the matching width.
        if ((request.did.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 29);
        }
        if ((request.gcid.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 29);
        }
        // The points are written last, matching the order in which decode reads them.
        buffer.encodeLISTofINT16(request.points, clientCache.requestCache);
    }

    /**
     * A shared factory for POLY_POINT requests. Every factory method forwards to the static
     * methods above, except translate, which builds a new request itself.
     */
    public static final IRequestFactory<RawPolyPointRequest> factory =
            new IRequestFactory<RawPolyPointRequest>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_POINT;
        }

        @Override
        public Enum<?> getMinorOpCode() {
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
        public PolyPointRequestEnvelope create(RawPolyPointRequest item) {
            return new PolyPointRequestEnvelope(item);
        }

        @Override
        public PolyPointRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
                throws ErrorException
        {
            return PolyPointRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, length, buffer);
        }

        @Override
        public PolyPointRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return PolyPointRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawPolyPointRequest translate(RawPolyPointRequest request, ITranslator translator) {
            // Only the drawable and GC ids are remapped through the translator. The client index
            // and sequence number are taken from the translator, not from the incoming request.
            int did = translator.translateXID(request.did.xid);
            RawDRAWABLE drawableID = new RawDRAWABLE(did);
            int gcid = translator.translateXID(request.gcid.xid);
            RawGCONTEXT gcontextID = new RawGCONTEXT(gcid);
            // The coordinate mode and the original points array are passed through unchanged.
            return new RawPolyPointRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.rawCoordMode,
                                           drawableID, gcontextID, request.points);
        }    
    };
    
    public PolyPointRequestEnvelope(RawPolyPointRequest request) {
        super(request);
    }
    
    @Override
    public int getSize() {
        return getSize(request);
    }
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> destination) {
        // The 4-byte header is excluded because writeBody fills only the body. For 3 points, 24 -
        // 4 = 20 bytes, which is 8 for the ids plus 12 for the points.
        int length = getSize(request) - 4;
        XByteBuffer writeBuffer = destination.need(length);
        PolyPointRequestEnvelope.writeBody(request, writeBuffer);
    }
    
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        PolyPointRequestEnvelope.encode(request, clientCache, requestCache, buffer);
    }
    
    @Override
    public RequestFieldSet[] getFieldSets() {
        // Two field sets are returned. FieldSet1 holds every field of the request, and FieldSet2
        // holds only the coordinate mode and the two ids.
        return new RequestFieldSet[] {
                new FieldSet1(this),
                new FieldSet2(this)
            };
    }

    /**
     * PolyPointRequest FieldSet 1.
     * <p/>Fields included:
     * <ul>
     *     <li>length (int)</li>
     *     <li>rawCoordMode (int)</li>
     *     <li>did (RawDRAWABLE)</li>
     *     <li>gcid (RawGCONTEXT)</li>
     *     <li>points (short[])</li>
     * </ul>
     */
    public static final class FieldSet1 implements RequestFieldSet<RawPolyPointRequest> {
        
        /**
         * The length is in 4-byte units and takes part in equals and hashCode, so two FieldSet1
         * objects match only when their requests are the same size.
         */
        private final int length;
        private final int rawCoordMode;
        private final RawDRAWABLE did;
        private final RawGCONTEXT gcid;
        private final short[] points;
        
        public FieldSet1(XRequestEnvelope<RawPolyPointRequest> envelope) {
            RawPolyPointRequest request = envelope.getRequest();
            length = envelope.getSize() >> 2;
            rawCoordMode = request.rawCoordMode;
            did = request.did;
            gcid = request.gcid;
            points = request.points;
        }
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_POINT;
        }

        @Override
        public Enum<?> getMinorOpCode() {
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
         * No bytes are written, because decode rebuilds the whole request from the fields stored
         * in this set.
         */
        @Override
        public void encode(XRequestEnvelope<RawPolyPointRequest> envelope, ForwarderClientState clientCache,
                SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
            // Nothing to do
        }

        @Override
        public XRequestEnvelope<RawPolyPointRequest> decode(long sequenceNumber, ForwarderClientState clientCache,
                SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
               
              // The buffer is never read. Only the sequence number and client index are new, and
              // the stored points array is handed to each request built from this set.
              RawPolyPointRequest request = new RawPolyPointRequest(clientCache.index, sequenceNumber, rawCoordMode, did, gcid, points);
              return new PolyPointRequestEnvelope(request);
          }

        @Override
        public int hashCode() {
            // This is the usual 31-multiplier hash over the opcode and the same fields that equals
            // compares. The points are hashed by content through Arrays.hashCode.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + length;
            result = 31 * result + rawCoordMode;
            result = 31 * result + did.hashCode();
            result = 31 * result + gcid.hashCode();
            result = 31 * result + Arrays.hashCode(points);
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            // The exact-class check rejects FieldSet2 and other implementations, so the opcode
            // does not need its own comparison. The points are compared by content.
            if (this == obj) {
                return true;
            }
            else if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }
            
            FieldSet1 that = (FieldSet1) obj;
            if (length != that.length) {
                return false;
            }
            else if (rawCoordMode != that.rawCoordMode) {
                return false;
            }
            else if (!did.equals(that.did)) {
                return false;
            }
            else if (!gcid.equals(that.gcid)) {
                return false;
            }
            else if (!Arrays.equals(points, that.points)) {
                return false;
            }
            return true;
        }
        
        @Override
        public String toString() {
            return "PolyPointRequestEnvelope.FieldSet1[rawCoordMode, did, gcid, points]";
        }
    }
    
    /**
     * PolyPointRequest FieldSet 2.
     * <p/>Fields included:
     * <ul>
     *     <li>rawCoordMode (int)</li>
     *     <li>did (RawDRAWABLE)</li>
     *     <li>gcid (RawGCONTEXT)</li>
     * </ul>
     */
    public static final class FieldSet2 implements RequestFieldSet<RawPolyPointRequest> {
        
        /**
         * The points are not stored, so requests that differ only in their points give equal
         * FieldSet2 objects.
         */
        private final int rawCoordMode;
        private final RawDRAWABLE did;
        private final RawGCONTEXT gcid;
        
        public FieldSet2(XRequestEnvelope<RawPolyPointRequest> envelope) {
            RawPolyPointRequest request = envelope.getRequest();
            rawCoordMode = request.rawCoordMode;
            did = request.did;
            gcid = request.gcid;
        }
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_POINT;
        }

        @Override
        public Enum<?> getMinorOpCode() {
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
        public void encode(XRequestEnvelope<RawPolyPointRequest> envelope, ForwarderClientState clientCache,
                SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
            // Only the length and the points are sent, in that order, because the coordinate mode
            // and both ids are carried by this set.
            buffer.encodeLength(envelope.getSize() >> 2);
            RawPolyPointRequest request = envelope.getRequest();
            buffer.encodeLISTofINT16(request.points, clientCache.requestCache);
        }

        @Override
        public XRequestEnvelope<RawPolyPointRequest> decode(long sequenceNumber, ForwarderClientState clientCache,
                SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
               
            int length = buffer.decodeLength();
            // The number of points comes from the decoded length, using the same (length - 3) << 1
            // rule, while the other fields come from the stored set.
            short[] points = buffer.decodeLISTofINT16((length - 3) << 1, clientCache.requestCache);
            RawPolyPointRequest request = new RawPolyPointRequest(clientCache.index, sequenceNumber, rawCoordMode, did, gcid, points);
            return new PolyPointRequestEnvelope(request);
          }

        @Override
        public int hashCode() {
            // This hash covers the same three fields that equals compares, seeded with the opcode
            // ordinal like FieldSet1.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + rawCoordMode;
            result = 31 * result + did.hashCode();
            result = 31 * result + gcid.hashCode();
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            else if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }
            
            FieldSet2 that = (FieldSet2) obj;
            if (rawCoordMode != that.rawCoordMode) {
                return false;
            }
            else if (!did.equals(that.did)) {
                return false;
            }
            else if (!gcid.equals(that.gcid)) {
                return false;
            }
            return true;
        }
        
        @Override
        public String toString() {
            return "PolyPointRequestEnvelope.FieldSet2[rawCoordMode, did, gcid]";
        }
    }
}
