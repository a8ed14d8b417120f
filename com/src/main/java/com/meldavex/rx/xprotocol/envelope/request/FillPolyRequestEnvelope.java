/*
 * Converts one X11 FillPoly request between its in-memory form, the raw byte layout and a
 * compressed bit stream. readBody and writeBody handle the raw body after the four-byte header,
 * while the static encode and decode handle the compressed form. encode and decode must write and
 * read the same fields in the same order, and both pass the same caches from the client state's
 * requestCache, for the drawable, graphics context and points. The shared factory exposes these
 * operations plus a translate step that remaps the two ids. The two field sets split the request
 * into fields held by the set and fields still sent, and are compared by equals and hashCode when
 * finding compression groups. The number of point coordinates is never sent on its own; each side
 * derives it from the request length in four-byte units.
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
import com.meldavex.rx.xserver.clientconnector.request.RawFillPolyRequest;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.dix.structures.Shape;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.Arrays;

public final class FillPolyRequestEnvelope extends XRequestEnvelope<RawFillPolyRequest>
{
    /**
     * Static entry point that callers use by opcode. FillPoly has no minor opcode, carries a
     * sequence number and is not synchronous. Each method forwards to the static method of the
     * same name below, except translate, which is done inline.
     */
    public static final IRequestFactory<RawFillPolyRequest> factory = new IRequestFactory<RawFillPolyRequest>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.FILL_POLY;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return null;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            return false;
        }

        @Override
        public FillPolyRequestEnvelope create(RawFillPolyRequest request)
        {
            return new FillPolyRequestEnvelope(request);
        }

        @Override
        public FillPolyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte unused, int length, XByteBuffer source)
            throws ErrorException
        {
            // The detail byte is ignored because FillPoly keeps no data in it. The length is
            // passed on because it alone fixes how many INT16 values the body holds.
            return FillPolyRequestEnvelope.readBody(clientIndex, sequenceNumber, length, source);
        }

        @Override
        public FillPolyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return FillPolyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawFillPolyRequest translate(RawFillPolyRequest request, ITranslator translator)
        {
            // Only the two resource ids are remapped through the translator. Shape, coordinate
            // mode and the points array are carried over as they are, while the client index and
            // sequence number come from the translator rather than from the source request.
            int translatedDid = translator.translateXID(request.did.xid);
            RawDRAWABLE did = new RawDRAWABLE(translatedDid);
            int translatedGcid = translator.translateXID(request.gcid.xid);
            RawGCONTEXT gcid = new RawGCONTEXT(translatedGcid);
            return new RawFillPolyRequest(translator.getClientIndex(), translator.getSequenceNumber(), did, gcid, request.rawShape, request.rawCoordMode, request.points);
        }
    };

    /**
     * Size in bytes of the whole request. The fixed part is 16 bytes: a 4-byte header, 4 bytes for
     * did, 4 bytes for gcid, 1 byte each for shape and coordinate mode, and 2 pad bytes. Each
     * entry of points adds 2 bytes. Example: 3 points stored as 6 shorts gives 16 + 12 = 28 bytes.
     */
    public static int getSize(RawFillPolyRequest request)
    {
        int n = 16;
        n += 2 * request.points.length;
        return n;
    }

    public static FillPolyRequestEnvelope create(int clientIndex, long sequenceNumber, RawDRAWABLE did, RawGCONTEXT gcid, int rawShape, int rawCoordMode, short[] points)
    {
        RawFillPolyRequest request = new RawFillPolyRequest(clientIndex, sequenceNumber, did, gcid, rawShape, rawCoordMode, points);
        return new FillPolyRequestEnvelope(request);
    }

    /**
     * Reads the body in wire order after the header has been consumed: did, gcid, shape,
     * coordinate mode, two pad bytes, then the coordinates. The length is in four-byte units
     * including the header, so a length of 7 yields 6 INT16 values. The pad bytes must be skipped
     * so that the points start at the right offset.
     */
    public static FillPolyRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer source)
        throws ErrorException
    {
        // did
        int xidDid = source.getCARD32asInt();
        RawDRAWABLE did = new RawDRAWABLE(xidDid);

        // gcid
        int xidGcid = source.getCARD32asInt();
        RawGCONTEXT gcid = new RawGCONTEXT(xidGcid);

        // rawShape
        int rawShape = source.getCARD8asInt();

        // rawCoordMode
        int rawCoordMode = source.getCARD8asInt();

        // pad
        source.skipPAD8(2);

        // points
        short[] points = new short[pointCount(length)];    // INT16:   2 * (length-4)
        source.getLISTofINT16(points);

        RawFillPolyRequest request = new RawFillPolyRequest(clientIndex, sequenceNumber, did, gcid, rawShape, rawCoordMode, points);
        return new FillPolyRequestEnvelope(request);
    }

    /**
     * Writes the same fields in the same order that readBody reads them. The header and length are
     * not written here, so the caller must have written them already.
     */
    public static void writeBody(RawFillPolyRequest request, XByteBuffer target)
    {
        // did
        target.putCARD32asInt(request.did.xid);

        // gcid
        target.putCARD32asInt(request.gcid.xid);

        // rawShape
        target.putCARD8asInt(request.rawShape);

        // rawCoordMode
        target.putCARD8asInt(request.rawCoordMode);

        // pad
        target.putPAD8(2);

        // points
        target.putLISTofINT16(request.points);
    }

    /**
     * Mirrors encode step by step. The length comes first because the point count depends on it.
     * Each id is preceded by a one-bit prefix that selects its width, and the coordinate mode is
     * read before the points because decoding the points needs it.
     */
    public static FillPolyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int length = buffer.decodeLength();

        // did
        int didSuffix;
        // A prefix of 1 means encode saw a nonzero bit among the top three bits of the id, so all
        // 32 bits were sent. A prefix of 0 means only the low 29 bits were sent. The drawable
        // cache is passed in either case.
        if (buffer.readLowOrderNBits(1) == 1)
        {
            // top 3 bits set: full 32 bits
            didSuffix = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
        }
        else
        {
            // top 3 bits clear: 29 bits
            didSuffix = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        }
        RawDRAWABLE did = new RawDRAWABLE(didSuffix);

        // gcid
        int gcidSuffix;
        // Same prefix scheme as for did, but against the graphics-context cache, so the two ids
        // are tracked through separate caches.
        if (buffer.readLowOrderNBits(1) == 1)
        {
            // top 3 bits set: full 32 bits
            gcidSuffix = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32);
        }
        else
        {
            // top 3 bits clear: 29 bits
            gcidSuffix = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
        }
        RawGCONTEXT gcid = new RawGCONTEXT(gcidSuffix);

        // rawShape
        int rawShape = buffer.decodeENUMasInt(Shape.class);

        // rawCoordMode
        int rawCoordMode = buffer.decodeENUMasInt(CoordinateMode.class);

        // points
        short[] points = buffer.decodeLISTofINT16(pointCount(length), rawCoordMode, clientCache.requestCache);

        // The client index comes from the client state, not from the stream, so a decoded request
        // belongs to the connection that decodes it.
        RawFillPolyRequest request = new RawFillPolyRequest(clientCache.index, sequenceNumber, did, gcid, rawShape, rawCoordMode, points);
        return new FillPolyRequestEnvelope(request);
    }

    /**
     * Produces the compressed form that decode reads back. The order is length, did with its
     * prefix bit, gcid with its prefix bit, shape, coordinate mode, then points. Changing the
     * order or a bit width here requires the same change in decode.
     */
    public static void encode(RawFillPolyRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        int nBytes = getSize(request);
        // Converts the byte size to four-byte units, for example 28 >> 2 = 7. decode turns this
        // back into (7 - 4) * 2 = 6 coordinates.
        int length = (nBytes >> 2);
        buffer.encodeLength(length);

        // did
        int xidDid = request.did.xid;
        // The mask keeps the top three bits. Example: 0x20000001 has a nonzero bit there, so
        // prefix 1 and 32 bits are written. 0x04000001 does not, so prefix 0 and only 29 bits are
        // written, which drops the three clear bits.
        if ((xidDid & 0xE0000000) != 0)
        {
            // Prefix .write(1b,1)
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(xidDid, clientCache.requestCache.drawableCache, 32);
        }
        else
        {
            // Prefix .write(0b,1)
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(xidDid, clientCache.requestCache.drawableCache, 29);
        }

        // gcid
        int xidGcid = request.gcid.xid;
        // Same width choice as for did, but using the graphics-context cache.
        if ((xidGcid & 0xE0000000) != 0)
        {
            // Prefix .write(1b,1)
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(xidGcid, clientCache.requestCache.gcCache, 32);
        }
        else
        {
            // Prefix .write(0b,1)
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(xidGcid, clientCache.requestCache.gcCache, 29);
        }

        // rawShape
        int rawShape = request.rawShape;
        buffer.encodeENUMasInt(rawShape, Shape.class);

        // rawCoordMode
        int rawCoordMode = request.rawCoordMode;
        buffer.encodeENUMasInt(rawCoordMode, CoordinateMode.class);

        // points
        short[] points = request.points;
        // The points are written after the coordinate mode, and the mode is passed in as well, so
        // decode must already have the mode when it reads the points.
        buffer.encodeLISTofINT16(points, rawCoordMode, clientCache.requestCache);
    }

    public FillPolyRequestEnvelope(RawFillPolyRequest request)
    {
        super(request);
    }

    /**
     * Turns a request length in four-byte units into the number of INT16 values. It subtracts the
     * four fixed units and each remaining unit holds two values, for example length 7 gives (7 -
     * 4) << 1 = 6. A length of 4 or less gives 0, so no negative array size can result.
     */
    private static int pointCount(int length)
    {
        return (length > 4) ? ((length - 4) << 1) : 0;
    }

    /*
    FillPoly field sets used to find compression groups:
        (1) did, gcid, rawShape, rawCoordMode, points
        (2) did, gcid; rawShape, rawCoordMode and points are encoded
     */
    
    public static final class FieldSet1 implements RequestFieldSet<RawFillPolyRequest>
    {
        // meta data
        private final int length;

        // fields
        private final RawDRAWABLE did;
        private final RawGCONTEXT gcid;
        private final int rawShape;
        private final int rawCoordMode;
        private final short[] points;

        /**
         * Takes every request field into the set, together with the length in four-byte units. Two
         * requests therefore give equal FieldSet1 objects only when all their content matches.
         */
        public FieldSet1(XRequestEnvelope<RawFillPolyRequest> envelope)
        {
            final RawFillPolyRequest request = envelope.getRequest();

            // meta data
            this.length = envelope.getSize() >> 2;

            // fields
            this.did = request.did;
            this.gcid = request.gcid;
            this.rawShape = request.rawShape;
            this.rawCoordMode = request.rawCoordMode;
            this.points = request.points;
        }

        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.FILL_POLY;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return null;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            return false;
        }

        /**
         * Writes no bits, because the set itself holds every field. The matching decode rebuilds
         * the request from the stored fields alone.
         */
        @Override
        public void encode(XRequestEnvelope<RawFillPolyRequest> envelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer target)
        {
            final RawFillPolyRequest request = envelope.getRequest();

            // all fields of this set are held by the set itself; nothing to encode

        }

        /**
         * Reads nothing from the source. It uses the stored fields and takes only the client index
         * and sequence number from the current call.
         */
        @Override
        public XRequestEnvelope<RawFillPolyRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer source)
        {
            // reconstruct request
            RawFillPolyRequest request = new RawFillPolyRequest(
                    clientCache.index,
                    sequenceNumber,
                    this.did,
                    this.gcid,
                    this.rawShape,
                    this.rawCoordMode,
                    this.points
            );
            return new FillPolyRequestEnvelope(request);
        }

        /**
         * Starts from the opcode ordinal and mixes in the length and each field with the factor
         * 31. The points are hashed by content with Arrays.hashCode, which matches the
         * Arrays.equals used in equals.
         */
        @Override
        public int hashCode()
        {
            int hash = getMajorOpCode().ordinal();
            hash = 31*hash + this.length;

            // fields
            hash = 31*hash + this.did.hashCode();
            hash = 31*hash + this.gcid.hashCode();
            hash = 31*hash + this.rawShape;
            hash = 31*hash + this.rawCoordMode;
            hash = 31*hash + Arrays.hashCode(this.points);

            return hash;
        }

        /**
         * Two sets are equal only when the classes are the same and the length and all five fields
         * match. The points are compared element by element, not by reference.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            final FieldSet1 that = (FieldSet1)obj;

            // check meta data
            if (this.length != that.length) return false;

            // check fields
            if (!this.did.equals(that.did)) return false;
            if (!this.gcid.equals(that.gcid)) return false;
            if (this.rawShape != that.rawShape) return false;
            if (this.rawCoordMode != that.rawCoordMode) return false;
            if (!Arrays.equals(this.points, that.points)) return false;

            return true;
        }

        @Override
        public String toString()
        {
            return "FillPolyRequestEnvelope.FieldSet1[did, gcid, rawShape, rawCoordMode, points]";
        }
    }

    /**
     * Holds only the length, the drawable and the graphics context. Requests that differ only in
     * shape, coordinate mode or points, but have the same length, fall into one FieldSet2, and
     * those three fields are still coded by this set's encode.
     */
    public static final class FieldSet2 implements RequestFieldSet<RawFillPolyRequest>
    {
        // meta data
        private final int length;

        // fields
        private final RawDRAWABLE did;
        private final RawGCONTEXT gcid;

        /**
         * The length is taken from getSize in four-byte units. decode later needs it to size the
         * points array, because the points count is not written by this set.
         */
        public FieldSet2(XRequestEnvelope<RawFillPolyRequest> envelope)
        {
            final RawFillPolyRequest request = envelope.getRequest();

            // meta data
            this.length = envelope.getSize() >> 2;

            // fields
            this.did = request.did;
            this.gcid = request.gcid;
        }

        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.FILL_POLY;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return null;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            return false;
        }

        /**
         * Writes shape, coordinate mode and points in that order. This must match the read order
         * in this set's decode. The coordinate mode is passed along with the points, as in the
         * static encode.
         */
        @Override
        public void encode(XRequestEnvelope<RawFillPolyRequest> envelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer target)
        {
            final RawFillPolyRequest request = envelope.getRequest();

            // FieldSet2: did, gcid held by the set; rawShape, rawCoordMode, points encoded
            int rawShape = request.rawShape;
            target.encodeENUMasInt(rawShape, Shape.class);

            int rawCoordMode = request.rawCoordMode;
            target.encodeENUMasInt(rawCoordMode, CoordinateMode.class);

            short[] points = request.points;
            target.encodeLISTofINT16(points, rawCoordMode, clientCache.requestCache);
        }

        @Override
        public XRequestEnvelope<RawFillPolyRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer source)
        {
            // FieldSet2: did, gcid held by the set; rawShape, rawCoordMode, points decoded
            int rawShape = source.decodeENUMasInt(Shape.class);
            int rawCoordMode = source.decodeENUMasInt(CoordinateMode.class);
            // The point count comes from the stored length, for example 7 gives (7 - 4) << 1 = 6
            // values.
            short[] points = source.decodeLISTofINT16(((length - 4) << 1), rawCoordMode, clientCache.requestCache);

            // reconstruct request
            RawFillPolyRequest request = new RawFillPolyRequest(
                    clientCache.index,
                    sequenceNumber,
                    this.did,
                    this.gcid,
                    rawShape,
                    rawCoordMode,
                    points
            );
            return new FillPolyRequestEnvelope(request);
        }

        /**
         * Hashes only the opcode, length, did and gcid, so it stays consistent with equals, which
         * compares the same members.
         */
        @Override
        public int hashCode()
        {
            int hash = getMajorOpCode().ordinal();
            hash = 31*hash + this.length;

            // fields
            hash = 31*hash + this.did.hashCode();
            hash = 31*hash + this.gcid.hashCode();

            return hash;
        }

        /**
         * Ignores shape, coordinate mode and points, since this set encodes them rather than
         * holding them.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            final FieldSet2 that = (FieldSet2)obj;
            // check meta data
            if (this.length != that.length) return false;

            // check fields
            if (!this.did.equals(that.did)) return false;
            if (!this.gcid.equals(that.gcid)) return false;

            return true;
        }

        @Override
        public String toString()
        {
            return "FillPolyRequestEnvelope.FieldSet2[did, gcid]";
        }
    }

    @Override
    public int getSize()
    {
        // Delegates to the static size so that every caller uses the same formula.
        return getSize(this.request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> target)
    {
        // Subtracts the 4-byte header, which is written elsewhere, so only the body is reserved.
        // Example: 28 - 4 = 24 bytes, that is 4 + 4 + 1 + 1 + 2 + 12.
        int nBytes = getSize(this.request) - 4;
        XByteBuffer buffer = target.need(nBytes);
        writeBody(this.request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(this.request, clientCache, requestCache, buffer);
    }

    @Override
    public RequestFieldSet[] getFieldSets()
    {
        // Returns both sets, with the fully held FieldSet1 first. A new pair is built on each call
        // from this request.
        return new RequestFieldSet[] {new FieldSet1(this), new FieldSet2(this)};
    }
}
