/*
 * Converts an X11 PolyLine request, a drawable, a graphics context, a coordinate mode and a flat
 * list of INT16 x,y values, between its raw wire form and a compact encoding. The raw path is
 * readBody to writeBody over XByteBuffer. The compressed path is encode to decode over
 * XEncodeBuffer and XDecodeBuffer, which must read fields in exactly the order they were written:
 * length, coordinate mode, drawable, graphics context, then points. The factory exposes these
 * statics to generic request handling and also remaps XIDs for replay. FieldSet1 and FieldSet2
 * capture a request's fields so that, when they compare equal, those fields need not be written to
 * the stream again.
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
import com.meldavex.rx.xserver.clientconnector.request.RawPolyLineRequest;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.Arrays;

public final class PolyLineRequestEnvelope extends XRequestEnvelope<RawPolyLineRequest> {

    /**
     * The request length in bytes is the 12-byte fixed part plus the points list. For example, 3
     * points are 6 shorts, giving 12 + 12 = 24 bytes, or 6 four-byte units.
     */
    public static int getSize(final RawPolyLineRequest request) {
        // 12-byte fixed part plus 2 bytes per INT16 coordinate

        int size = 12;
        // Each element is one INT16 coordinate, not one point, so a point costs 4 bytes.
        size += 2 * request.points.length;

        return size;
    }

    public static PolyLineRequestEnvelope create(
            final int clientIndex, final long sequenceNumber,
            final int rawCoordMode, final RawDRAWABLE did, final RawGCONTEXT gcid, final short[] points) {
        final RawPolyLineRequest request = new RawPolyLineRequest(
                clientIndex, sequenceNumber, rawCoordMode, did, gcid, points);
        return new PolyLineRequestEnvelope(request);
    }

    public static PolyLineRequestEnvelope readBody(
            final int clientIndex, final long sequenceNumber, final byte detail, final int length,
            final XByteBuffer buffer) throws ErrorException {

        // Masking keeps the detail byte unsigned, so a byte of -1 becomes 255 rather than staying
        // negative.
        final int rawCoordMode = (int)(detail & 0xff);
        final RawDRAWABLE did = new RawDRAWABLE(buffer.getCARD32asInt());
        final RawGCONTEXT gcid = new RawGCONTEXT(buffer.getCARD32asInt());
        // The length is counted in 4-byte units and includes the 3 fixed units. Each remaining
        // unit holds two INT16 values. For example, a length of 5 leaves 2 units, which is 8
        // bytes, 4 shorts and 2 points.
        final short[] points = new short[(length-3) << 1];
        buffer.getLISTofINT16(points);

        RawPolyLineRequest request = new RawPolyLineRequest(
                clientIndex, sequenceNumber, rawCoordMode, did, gcid, points);
        return new PolyLineRequestEnvelope(request);
    }

    /**
     * Writes only the body after the 4-byte header, which carries the opcode, the detail/mode byte
     * and the length. That is 8 bytes of IDs plus 2 bytes per coordinate.
     */
    public static void writeBody(final RawPolyLineRequest request, final XByteBuffer buffer) {
        buffer.putCARD32asInt(request.did.xid);
        buffer.putCARD32asInt(request.gcid.xid);
        buffer.putLISTofINT16(request.points);
    }

    /**
     * Mirror of encode. Every read here must match a write there in order and bit width, or every
     * later field in the stream is misread.
     */
    public static PolyLineRequestEnvelope decode(
            final long sequenceNumber,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer) {

        // The same unit length as readBody gets, which is why the points count below uses the same
        // (length-3) << 1 formula.
        int length = buffer.decodeLength();
        final int rawCoordMode = buffer.decodeENUMasInt(CoordinateMode.class);
        // A one-bit flag written by encode selects the width. A value of 1 means the XID uses its
        // top three bits and was sent as 32 bits. A value of 0 means 29 bits were enough.
        int xid = buffer.readLowOrderNBits(1) == 1
                ? buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32)
                : buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        RawDRAWABLE did = new RawDRAWABLE(xid);

        xid = buffer.readLowOrderNBits(1) == 1
                ? buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32)
                : buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
        RawGCONTEXT gcid = new RawGCONTEXT(xid);
        // The point values are decoded against the client's request cache, which encodeLISTofINT16
        // used on the sending side.
        final short[] points = buffer.decodeLISTofINT16(
                (length-3) << 1, clientCache.requestCache);

        RawPolyLineRequest request = new RawPolyLineRequest(
                clientCache.index, sequenceNumber, rawCoordMode, did, gcid, points);
        return new PolyLineRequestEnvelope(request);
    }

    /**
     * Writes the fields in the order decode reads them. The drawable and graphics-context IDs each
     * go through their own cache within clientCache.requestCache.
     */
    public static void encode(
            final RawPolyLineRequest request,
            final ForwarderClientState clientCache,
            final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        // This division is exact when points has an even number of values, which readBody and
        // decode always produce. For example, 24 bytes gives 6 units.
        int length = getSize(request) >> 2;
        buffer.encodeLength(length);
        buffer.encodeENUMasInt(request.rawCoordMode, CoordinateMode.class);
        // If any of the top three bits is set, the XID cannot fit in 29 bits. Flag 1 is written
        // before the full 32-bit value so the decoder knows which width follows.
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
        buffer.encodeLISTofINT16(request.points, clientCache.requestCache);
    }

    public PolyLineRequestEnvelope(final RawPolyLineRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Subtracting the 4 header bytes gives exactly what the static writeBody puts. For 2
        // points that is 20 - 4 = 16 bytes: 8 of IDs and 8 of coordinates.
        final int size = getSize(request)-4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(
            final ForwarderClientState clientCache,
            final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

    @Override
    public RequestFieldSet[] getFieldSets() {
        // FieldSet1 covers every field of the request, while FieldSet2 leaves out the length and
        // points.
        return new RequestFieldSet[] { new FieldSet1(this), new FieldSet2(this) };
    }

    /**
     * The factory ties the POLY_LINE opcode to this envelope. The request has no minor opcode,
     * carries a sequence number and is marked not synchronous.
     */
    public static final IRequestFactory<RawPolyLineRequest> factory = new IRequestFactory<RawPolyLineRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_LINE;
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
        public PolyLineRequestEnvelope create(final RawPolyLineRequest request) {
            return new PolyLineRequestEnvelope(request);
        }

        @Override
        public PolyLineRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return PolyLineRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, length, buffer);
        }

        @Override
        public PolyLineRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return PolyLineRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawPolyLineRequest translate(RawPolyLineRequest request, ITranslator translator) {
            // Only the two resource IDs are remapped. The coordinate mode and the points are
            // carried over unchanged.
            final int xid = translator.translateXID(request.did.xid);
            final RawDRAWABLE did = new RawDRAWABLE(xid);
            final int gcXID = translator.translateXID(request.gcid.xid);
            final RawGCONTEXT gcid = new RawGCONTEXT(gcXID);

            // The new request takes its client index and sequence number from the translator. It
            // shares the same points array reference as the source request.
            return new RawPolyLineRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.rawCoordMode,
                    did,
                    gcid,
                    request.points
            );
        }
    };

    /**
     * Captures the whole request, including its unit length and points, so equality means an
     * identical PolyLine apart from client and sequence number.
     */
    public static final class FieldSet1 implements RequestFieldSet<RawPolyLineRequest> {

        private final int length;
        private final int rawCoordMode;
        private final RawDRAWABLE did;
        private final RawGCONTEXT gcid;
        private final short[] points;

        public FieldSet1(final XRequestEnvelope<RawPolyLineRequest> envelope) {
            RawPolyLineRequest request = envelope.getRequest();

            // The length is stored in 4-byte units, the same value that encode would write.
            this.length = envelope.getSize() >> 2;
            this.rawCoordMode = request.rawCoordMode;
            this.did = request.did;
            this.gcid = request.gcid;
            this.points = request.points;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_LINE;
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
         * Nothing goes to the stream, because every field is already held in this set. Its decode
         * reads nothing from the buffer to match.
         */
        @Override
        public void encode(final XRequestEnvelope<RawPolyLineRequest> envelope, final ForwarderClientState clientCache,
                           final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
            // Do nothing.
        }

        /**
         * Rebuilds the request purely from the captured fields. Only the client index and sequence
         * number are new, and the points array is shared with the captured request.
         */
        @Override
        public XRequestEnvelope<RawPolyLineRequest> decode(
                final long sequenceNumber, final ForwarderClientState clientCache,
                final SequenceNumberQueueEntry requestCache, final XDecodeBuffer buffer) {

            RawPolyLineRequest request = new RawPolyLineRequest(
                    clientCache.index, sequenceNumber, this.rawCoordMode, this.did, this.gcid, this.points);
            return new PolyLineRequestEnvelope(request);
        }

        /**
         * The opcode's ordinal seeds the hash, then each field that equals compares is folded in
         * with the usual 31 multiplier. Points are hashed by content, not by identity.
         */
        @Override
        public int hashCode() {
            int result;
            result = getMajorOpCode().ordinal();
            result = 31 * result + length;
            result = 31 * result + rawCoordMode;
            result = 31 * result + did.hashCode();
            result = 31 * result + gcid.hashCode();
            result = 31 * result + Arrays.hashCode(points);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            else if ((obj == null) || (this.getClass() != obj.getClass())) {
                return false;
            }

            FieldSet1 that = (FieldSet1) obj;
            if (this.length != that.length) {
                return false;
            }
            if (this.rawCoordMode != that.rawCoordMode) {
                return false;
            }
            if (!this.did.equals(that.did)) {
                return false;
            }
            if (!this.gcid.equals(that.gcid)) {
                return false;
            }
            // Arrays.equals compares the coordinates value by value, so two requests with separate
            // but identical point arrays match.
            if (!Arrays.equals(this.points, that.points)) {
                return false;
            }

            return true;
        }

        @Override
        public String toString() {
            return "PolyLineRequestEnvelope.FieldSet1[rawCoordMode, did, gcid, points]";
        }
    }

    /**
     * Captures only the coordinate mode, drawable and graphics context. The length and points
     * still travel in the stream through encode and decode.
     */
    public static final class FieldSet2 implements RequestFieldSet<RawPolyLineRequest> {

        private final int rawCoordMode;
        private final RawDRAWABLE did;
        private final RawGCONTEXT gcid;

        public FieldSet2(final XRequestEnvelope<RawPolyLineRequest> envelope) {
            RawPolyLineRequest request = envelope.getRequest();
            this.rawCoordMode = request.rawCoordMode;
            this.did = request.did;
            this.gcid = request.gcid;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_LINE;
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
        public void encode(final XRequestEnvelope<RawPolyLineRequest> envelope, final ForwarderClientState clientCache,
                           final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
            // The length is written first because decode needs it to know how many coordinates
            // follow.
            int length = envelope.getSize() >> 2;
            buffer.encodeLength(length);

            RawPolyLineRequest request = envelope.getRequest();
            buffer.encodeLISTofINT16(request.points, clientCache.requestCache);
        }

        @Override
        public XRequestEnvelope<RawPolyLineRequest> decode(
                final long sequenceNumber, final ForwarderClientState clientCache,
                final SequenceNumberQueueEntry requestCache, final XDecodeBuffer buffer) {
            final int length = buffer.decodeLength();
            // As in the top-level decode, (length - 3) << 1 gives the count of INT16 values. For
            // example, a length of 7 gives 8 values, which is 4 points.
            short[] points = buffer.decodeLISTofINT16((length - 3) << 1, clientCache.requestCache);

            RawPolyLineRequest request = new RawPolyLineRequest(
                    clientCache.index, sequenceNumber, this.rawCoordMode, this.did, this.gcid, points);
            return new PolyLineRequestEnvelope(request);
        }

        /**
         * The hash uses the same three captured fields as equals, seeded with the opcode ordinal,
         * so equal sets always hash alike.
         */
        @Override
        public int hashCode() {
            int result;
            result = getMajorOpCode().ordinal();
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
            else if ((obj == null) || (this.getClass() != obj.getClass())) {
                return false;
            }

            FieldSet2 that = (FieldSet2) obj;
            if (this.rawCoordMode != that.rawCoordMode) {
                return false;
            }
            if (!this.did.equals(that.did)) {
                return false;
            }
            if (!this.gcid.equals(that.gcid)) {
                return false;
            }

            return true;
        }

        @Override
        public String toString() {
            return "PolyLineRequestEnvelope.FieldSet2[rawCoordMode, did, gcid]";
        }
    }
}
