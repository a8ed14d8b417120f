/*
 * Converts an X PolyRectangle request between three forms: the raw request object, plain wire
 * bytes (readBody and writeBody), and a compressed bit stream (encode and decode). The request
 * holds a drawable, a graphics context and a flat list of INT16 rectangle values. The compressed
 * form carries, in order, a length, a one-bit flag plus a cached id for the drawable, the same
 * pair for the gc, and then the rectangle values. Decode must read them in exactly that order
 * against the same caches in clientCache.requestCache, or every later field is misread. The
 * factory exposes these routines under the opcode, and two field sets split a request into a part
 * kept in the set and a part sent through the encoder.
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
import com.meldavex.rx.xserver.clientconnector.request.RawPolyRectangleRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.Arrays;

public final class PolyRectangleRequestEnvelope extends XRequestEnvelope<RawPolyRectangleRequest> {
    /**
     * Result is in bytes. The 12 covers the 4-byte request header plus the 4-byte drawable and the
     * 4-byte gc, and each rects entry is an INT16 of 2 bytes, so two rectangles (8 shorts) give 12
     * + 16 = 28.
     */
    public static int getSize(RawPolyRectangleRequest request) {
        int size = 12;

        // XX ofRECTANGLE    2*INT16+2*CARD16  rects
        size += (2 * request.rects.length);
        return size;
    }

    public static PolyRectangleRequestEnvelope create(int clientId, long sn, RawDRAWABLE did, RawGCONTEXT gcid, short[] rects) {
        RawPolyRectangleRequest request = new RawPolyRectangleRequest(clientId, sn, did, gcid, rects);
        return new PolyRectangleRequestEnvelope(request);
    }

    /**
     * Reads the drawable id, then the gc id, then the rectangle values, the same order writeBody
     * writes them.
     */
    public static PolyRectangleRequestEnvelope readBody(int clientId, long sn, int slop, XByteBuffer b) throws ErrorException {
        // drawable    DRAWABLE  CARD32
        int id = b.getCARD32asInt();
        RawDRAWABLE did = new RawDRAWABLE(id);

        // gc    GCONTEXT  CARD32
        id = b.getCARD32asInt();
        RawGCONTEXT gcid = new RawGCONTEXT(id);

        // XX ofRECTANGLE    2*INT16+2*CARD16  rects
        short[] rects = new short[((slop - 3) >> 1) << 2];
        // The array above holds whole rectangles only. With slop 7, (7 - 3) >> 1 = 2 rectangles,
        // and << 2 gives 8 shorts. An odd remainder such as slop 8 still gives 8, since the shift
        // drops the spare word.
        b.getLISTofINT16(rects);

        RawPolyRectangleRequest request = new RawPolyRectangleRequest(clientId, sn, did, gcid, rects);
        return new PolyRectangleRequestEnvelope(request);
    }

    /**
     * Writes 8 + 2 * rects.length bytes, which is exactly getSize minus 4, the amount the instance
     * writeBody reserves before calling this.
     */
    public static void writeBody(RawPolyRectangleRequest request, XByteBuffer b) {
        // DRAWABLE,
        b.putCARD32asInt(request.did.xid);

        // GCONTEXT,
        b.putCARD32asInt(request.gcid.xid);

        // LISTofRECTANGLE      2*INT16+2*CARD16
        b.putLISTofINT16(request.rects);
    }

    public static PolyRectangleRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        int length = decodeBuffer.decodeLength();

        int id;
        // This bit must be read before the id because it chooses the width the drawable cache
        // decodes with; encode writes it first for the same reason.
        int drawableBits = decodeBuffer.readLowOrderNBits(1);
        if (1 == drawableBits) {
            // The XID's top 3 bits are used, so we make use of our 32-bit caches
            id = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
        } else {
            // The XID's top 3 bits are not being used so we leverage the unused bits for our own purposes
            id = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        }
        RawDRAWABLE did = new RawDRAWABLE(id);

        // Same flag-then-id scheme as the drawable, but decoded against the separate gc cache.
        int gcBits = decodeBuffer.readLowOrderNBits(1);
        if (1 == gcBits) {
            id = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32);
        } else {
            id = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
        }
        RawGCONTEXT gcid = new RawGCONTEXT(id);

        // XX ofRECTANGLE    2*INT16+2*CARD16  rects
        int slop = ((length - 3) >> 1) << 2;    // Number of INT16s, round down to modulo 4
        // Length 7 gives ((7 - 3) >> 1) << 2 = 8 shorts, two rectangles. The cache and field names
        // passed here match those encode gives encodeLISTofINT16, which keeps both sides in step.
        short[] rects = decodeBuffer.decodeLISTofINT16(slop, (RawRECTANGLE)null, clientCache.requestCache, RawPolyRectangleRequest.names);

        // The client index comes from clientCache, not from the stream.
        RawPolyRectangleRequest request = new RawPolyRectangleRequest(clientCache.index, sequenceNumber, did, gcid, rects);
        return new PolyRectangleRequestEnvelope(request);
    }

    public static void encode(RawPolyRectangleRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        // Length in 4-byte words: a 28-byte request is sent as 7, which decode turns back into 8
        // shorts.
        int length = (getSize(request) >> 2);
        encodeBuffer.encodeLength(length);

        // The mask 0xE0000000 keeps bits 31 to 29. If all three are zero the id fits in 29 bits,
        // so 0x00400001 takes the 29-bit branch and 0x20000000 the 32-bit one.
        int top3Bits = request.did.xid & 0xE0000000;
        if (0 != top3Bits) {
            // The one-bit flag goes out before the id so decode knows which width to read.
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 29);
        }

        // Same test for the gc id, coded against gcCache rather than the drawable cache.
        top3Bits = request.gcid.xid & 0xE0000000;
        if (0 != top3Bits) {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 29);
        }

        // XX ofRECTANGLE    2*INT16+2*CARD16  rects
        encodeBuffer.encodeLISTofINT16(request.rects, (RawRECTANGLE)null, clientCache.requestCache, RawPolyRectangleRequest.names);
    }

    public PolyRectangleRequestEnvelope(RawPolyRectangleRequest request) {
        super(request);
    }

    /**
     * @return 12 + 2 * length of the rects array
     */
    @Override
    public int getSize() {
        return getSize(this.request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // The 4 subtracted bytes are the ones writeBody does not write, since it emits only 8 + 2
        // * rects.length bytes; with 8 shorts it asks out for 24.
        int amount = getSize(this.request) - 4;
        XByteBuffer b = out.need(amount);

        writeBody(this.request, b);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        encode(this.request, clientCache, requestCache, encodeBuffer);
    }

    /**
     * @return both field sets; one without an encoding phase and one with
     */
    @Override
    public RequestFieldSet[] getFieldSets() {
        // FieldSet1 captures every field, so its encode writes nothing. FieldSet2 captures only
        // the two ids and leaves the length and rects to be coded.
        return new RequestFieldSet[] { new FieldSet1(this), new FieldSet2(this) };
    }

    /**
     * Describes the request as POLY_RECTANGLE with no minor opcode, a sequence number and
     * isSynchronous false. Its build, read and decode methods delegate to the static routines
     * above.
     */
    public static final IRequestFactory<RawPolyRectangleRequest> factory = new IRequestFactory<RawPolyRectangleRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_RECTANGLE;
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
        public PolyRectangleRequestEnvelope create(RawPolyRectangleRequest request) {
            return new PolyRectangleRequestEnvelope(request);
        }

        @Override
        public PolyRectangleRequestEnvelope readBody(int clientId, long sequenceNumber, byte databyte, int slop, XByteBuffer b) throws ErrorException {
            return PolyRectangleRequestEnvelope.readBody(clientId, sequenceNumber, slop, b);
        }

        @Override
        public PolyRectangleRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            return PolyRectangleRequestEnvelope.decode(sequenceNumber, sequenceCache, clientCache, decodeBuffer);
        }

        @Override
        public RawPolyRectangleRequest translate(RawPolyRectangleRequest request, ITranslator translator) {
            // Only the two XIDs are mapped. The same rects array is handed over, and the client
            // index and sequence number come from the translator rather than from the input
            // request.
            int id = translator.translateXID(request.did.xid);
            RawDRAWABLE did = new RawDRAWABLE(id);

            id = translator.translateXID(request.gcid.xid);
            RawGCONTEXT gcid = new RawGCONTEXT(id);

            return new RawPolyRectangleRequest(translator.getClientIndex(), translator.getSequenceNumber(), did, gcid, request.rects);
        }
    };

    /**
     * Holds every field, including the word length, so two sets compare equal only when the
     * requests match completely.
     */
    public static final class FieldSet1 implements RequestFieldSet<RawPolyRectangleRequest> {
        private final int length;
        private final RawDRAWABLE did;
        private final RawGCONTEXT gcid;
        private final short[] rects;

        public FieldSet1(XRequestEnvelope<RawPolyRectangleRequest> envelope) {
            RawPolyRectangleRequest request = envelope.getRequest();
            // Length in words, the same value encode would send; it takes part in equals and
            // hashCode.
            this.length = (envelope.getSize() >> 2);
            this.did = request.did;
            this.gcid = request.gcid;
            this.rects = request.rects;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_RECTANGLE;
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
        public void encode(XRequestEnvelope<RawPolyRectangleRequest> envelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
            // All fields are carried by the field set itself
        }

        @Override
        public XRequestEnvelope<RawPolyRectangleRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer input) {
            // Nothing is read from input. The request is rebuilt from the stored fields with the
            // caller's client index and sequence number.
            RawPolyRectangleRequest request = new RawPolyRectangleRequest(clientCache.index, sequenceNumber, this.did, this.gcid, this.rects);
            return new PolyRectangleRequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            // An ordinal-seeded 31-multiplier hash over the same fields equals compares.
            // Arrays.hashCode makes the rect contents count, not the array identity.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + length;
            result = 31 * result + did.hashCode();
            result = 31 * result + gcid.hashCode();
            result = 31 * result + Arrays.hashCode(rects);

            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) return true;
            if((obj == null) || (getClass() != obj.getClass())) return false;

            FieldSet1 that = (FieldSet1)obj;

            if(length != that.length) return false;
            if(!this.did.equals(that.did)) return false;
            if(!this.gcid.equals(that.gcid)) return false;
            if(!Arrays.equals(this.rects, that.rects)) return false;

            return true;
        }

        @Override
        public String toString() {
            return "PolyRectangleRequestEnvelope.FieldSet1[did, gcid, rects]";
        }
    }

    /**
     * Keeps only the drawable and gc, so requests that differ only in their rectangles yield equal
     * FieldSet2 objects. The length and rects travel through the encoder instead.
     */
    public static final class FieldSet2 implements RequestFieldSet<RawPolyRectangleRequest> {
        private final RawDRAWABLE did;
        private final RawGCONTEXT gcid;

        public FieldSet2(XRequestEnvelope<RawPolyRectangleRequest> envelope) {
            RawPolyRectangleRequest request = envelope.getRequest();
            this.did = request.did;
            this.gcid = request.gcid;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_RECTANGLE;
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
        public void encode(XRequestEnvelope<RawPolyRectangleRequest> envelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
            // LENGTH
            int length = envelope.getSize() >> 2;
            // Must stay in step with decode, which reads this length first and derives the count
            // of shorts from it, so 7 words gives 8 shorts.
            output.encodeLength(length);

            // LISTOFRECTANGLES
            RawPolyRectangleRequest request = envelope.getRequest();
            // Rects are coded with the same requestCache and names as the static encode, so both
            // paths write the list identically.
            output.encodeLISTofINT16(request.rects, (RawRECTANGLE)null, clientCache.requestCache, RawPolyRectangleRequest.names);
        }

        @Override
        public XRequestEnvelope<RawPolyRectangleRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer input) {
            // LENGTH
            int length = input.decodeLength();

            // LISTOFRECTANGLES
            int slop = ((length - 3) >> 1) << 2;    // Number of INT16s, round down to modulo 4
            // Same rounding as the static decode: an odd remainder word is dropped, so length 8
            // still yields 8 shorts.
            short[] rects = input.decodeLISTofINT16(slop, (RawRECTANGLE)null, clientCache.requestCache, RawPolyRectangleRequest.names);

            // The ids come from this set, not from the stream.
            RawPolyRectangleRequest request = new RawPolyRectangleRequest(clientCache.index, sequenceNumber, this.did, this.gcid, rects);
            return new PolyRectangleRequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            // Hash and equals cover only the opcode and the two ids and agree with each other, so
            // the rects never affect matching.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + did.hashCode();
            result = 31 * result + gcid.hashCode();

            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) return true;
            if((obj == null) || (getClass() != obj.getClass())) return false;

            FieldSet2 that = (FieldSet2)obj;

            if(!this.did.equals(that.did)) return false;
            if(!this.gcid.equals(that.gcid)) return false;

            return true;
        }

        @Override
        public String toString() {
            return "PolyRectangleRequestEnvelope.FieldSet2[did, gcid]";
        }
    }
}
