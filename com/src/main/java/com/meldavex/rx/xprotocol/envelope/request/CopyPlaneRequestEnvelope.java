/*
 * Carries the X CopyPlane request through a forwarding session in two wire forms: the plain
 * protocol body (readBody/writeBody) and a compressed bitstream (encode/decode) whose field values
 * are coded against per-client caches held in ForwarderClientState. The factory exposes the
 * request's opcode traits and routes reads, decodes and XID translation to the static methods,
 * which build RawCopyPlaneRequest values wrapped in envelopes. FieldSet1 and FieldSet2 let a
 * request be reproduced from fields held in an earlier envelope, with either nothing or only the
 * geometry and plane going through the bitstream. Encode and decode paths must visit fields in the
 * same order and with the same cache keys, or the two sides fall out of step.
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
import com.meldavex.rx.xserver.clientconnector.request.RawCopyPlaneRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope whose body is exactly ten fields: three 32-bit ids, four signed 16-bit coordinates, two
 * unsigned 16-bit sizes and a 32-bit plane value.
 */
public final class CopyPlaneRequestEnvelope extends XRequestEnvelope<RawCopyPlaneRequest> {
    /**
     * Shared, stateless factory that registers this envelope under COPY_PLANE with no minor
     * opcode, a sequence number and asynchronous handling.
     */
    public static final IRequestFactory<RawCopyPlaneRequest> factory = new IRequestFactory<RawCopyPlaneRequest>() {
        public OpCode getMajorOpCode() {
            return OpCode.COPY_PLANE;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        public CopyPlaneRequestEnvelope create(RawCopyPlaneRequest request) {
            return new CopyPlaneRequestEnvelope(request);
        }

        // The detail byte and unitsRead count are ignored because CopyPlane keeps no data in the
        // header's detail slot and its body has a fixed length.
        public CopyPlaneRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int unitsRead, XByteBuffer inputBuffer) throws ErrorException {
            return CopyPlaneRequestEnvelope.readBody(clientIndex, sequenceNumber, inputBuffer);
        }

        public CopyPlaneRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return CopyPlaneRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);

        }

        // Maps the two drawables and the graphics context through the translator's XID mapping,
        // and takes the client index and sequence number from the translator rather than the
        // incoming request. Coordinates, sizes and plane are copied unchanged, since they are
        // plain numbers rather than resource ids.
        public RawCopyPlaneRequest translate(RawCopyPlaneRequest request, ITranslator translator) {
            int sidTranslated = translator.translateXID(request.sid.xid);
            RawDRAWABLE sidTranslatedDRAWABLE = new RawDRAWABLE(sidTranslated);
            int didTranslated = translator.translateXID(request.did.xid);
            RawDRAWABLE didTranslatedDRAWABLE = new RawDRAWABLE(didTranslated);
            int gidTranslated = translator.translateXID(request.gid.xid);
            RawGCONTEXT gidTranslatedGCONTEXT = new RawGCONTEXT(gidTranslated);
            return new RawCopyPlaneRequest(translator.getClientIndex(), translator.getSequenceNumber(), sidTranslatedDRAWABLE, didTranslatedDRAWABLE, gidTranslatedGCONTEXT, request.sx, request.sy, request.dx, request.dy, request.w, request.h, request.plane);
        }

    };

    /**
     * Builds an envelope directly from field values, with no buffer involved.
     */
    public static CopyPlaneRequestEnvelope create(int index, long sequenceNumber, RawDRAWABLE sid, RawDRAWABLE did, RawGCONTEXT gid, int sx, int sy, int dx, int dy, int w, int h, int plane) {
        RawCopyPlaneRequest request = new RawCopyPlaneRequest(index, sequenceNumber, sid, did, gid, sx, sy, dx, dy, w, h, plane);
        return new CopyPlaneRequestEnvelope(request);
    }

    /**
     * Reads the 28-byte body in protocol order (12 bytes of ids, 8 of coordinates, 4 of sizes, 4
     * of plane); the 4-byte request header must already have been consumed by the caller.
     */
    public static CopyPlaneRequestEnvelope readBody(int index, long sequenceNumber, XByteBuffer inputBuffer) throws ErrorException {
        int xid = inputBuffer.getCARD32asInt();
        RawDRAWABLE sid = new RawDRAWABLE(xid);
        int xid1 = inputBuffer.getCARD32asInt();
        RawDRAWABLE did = new RawDRAWABLE(xid1);
        int xid2 = inputBuffer.getCARD32asInt();
        RawGCONTEXT gid = new RawGCONTEXT(xid2);
        // Coordinates are read as signed INT16 while w and h below are unsigned CARD16, so a width
        // stored as 0xFFFF comes back as 65535, not -1.
        int sx = inputBuffer.getINT16asInt();
        int sy = inputBuffer.getINT16asInt();
        int dx = inputBuffer.getINT16asInt();
        int dy = inputBuffer.getINT16asInt();
        int w = inputBuffer.getCARD16();
        int h = inputBuffer.getCARD16();
        int plane = inputBuffer.getCARD32asInt();
        RawCopyPlaneRequest request = new RawCopyPlaneRequest(index, sequenceNumber, sid, did, gid, sx, sy, dx, dy, w, h, plane);
        return new CopyPlaneRequestEnvelope(request);
    }

    /**
     * Mirror of readBody: writes the same ten fields in the same order and widths, so a body
     * written here reads back field for field.
     */
    public static void writeBody(RawCopyPlaneRequest request, XByteBuffer outputBuffer) {
        outputBuffer.putCARD32asInt(request.sid.xid);
        outputBuffer.putCARD32asInt(request.did.xid);
        outputBuffer.putCARD32asInt(request.gid.xid);
        outputBuffer.putINT16asInt(request.sx);
        outputBuffer.putINT16asInt(request.sy);
        outputBuffer.putINT16asInt(request.dx);
        outputBuffer.putINT16asInt(request.dy);
        outputBuffer.putCARD16(request.w);
        outputBuffer.putCARD16(request.h);
        outputBuffer.putCARD32asInt(request.plane);
    }

    /**
     * Rebuilds a request from the compressed stream, reading fields in exactly the order encode
     * writes them. The SequenceNumberQueueEntry is ignored, and the client index comes from
     * clientCache.index.
     */
    public static CopyPlaneRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry unused, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int xid;
        // A one-bit flag chooses the width: 1 means the id was sent with 32 bits, 0 means its top
        // three bits were clear and only 29 bits follow. sid and did share drawableCache, gid uses
        // gcCache.
        if (buffer.readLowOrderNBits(1) == 1) {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        }
        RawDRAWABLE sid = new RawDRAWABLE(xid);
        int xid1;
        if (buffer.readLowOrderNBits(1) == 1) {
            xid1 = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
        } else {
            xid1 = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        }
        RawDRAWABLE did = new RawDRAWABLE(xid1);
        int xid2;
        if (buffer.readLowOrderNBits(1) == 1) {
            xid2 = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32);
        } else {
            xid2 = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
        }
        RawGCONTEXT gid = new RawGCONTEXT(xid2);
        // Each scalar field has its own named cache, so the key strings here must match those used
        // in encode and in FieldSet2 exactly, or the two sides would consult different caches.
        int sx = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyPlaneRequest.sx", 8), 16);
        int sy = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyPlaneRequest.sy", 8), 16);
        int dx = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyPlaneRequest.dx", 8), 16);
        int dy = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyPlaneRequest.dy", 8), 16);
        int w = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawCopyPlaneRequest.w", 8), 16);
        int h = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawCopyPlaneRequest.h", 8), 16);
        int plane = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawCopyPlaneRequest.plane", 8), 32);
        // The request comes out with the caller's sequence number and this client's index, not
        // values carried in the stream.
        RawCopyPlaneRequest request = new RawCopyPlaneRequest(clientCache.index, sequenceNumber, sid, did, gid, sx, sy, dx, dy, w, h, plane);
        return new CopyPlaneRequestEnvelope(request);
    }

    /**
     * Writes the request into the compressed stream against the client's caches. Every write here
     * has a matching read in decode in the same position, so adding, removing or reordering a
     * field must be done in both.
     */
    public static void encode(RawCopyPlaneRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry unused, XEncodeBuffer buffer) {
        // Mask 0xE0000000 tests the top three bits. For example, id 0x00400001 has them clear, so
        // flag 0 and a 29-bit value are written; 0x20000000 has bit 29 set, so flag 1 and the full
        // 32 bits are written and nothing is lost.
        if ((request.sid.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.sid.xid, clientCache.requestCache.drawableCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.sid.xid, clientCache.requestCache.drawableCache, 29);
        }
        if ((request.did.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 29);
        }
        if ((request.gid.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.gid.xid, clientCache.requestCache.gcCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.gid.xid, clientCache.requestCache.gcCache, 29);
        }
        // Same field order and cache keys as decode and FieldSet2.encode: sx, sy, dx, dy, w, h,
        // then plane.
        buffer.encodeINT16asInt(request.sx, clientCache.requestCache.getShortCache("RawCopyPlaneRequest.sx", 8), 16);
        buffer.encodeINT16asInt(request.sy, clientCache.requestCache.getShortCache("RawCopyPlaneRequest.sy", 8), 16);
        buffer.encodeINT16asInt(request.dx, clientCache.requestCache.getShortCache("RawCopyPlaneRequest.dx", 8), 16);
        buffer.encodeINT16asInt(request.dy, clientCache.requestCache.getShortCache("RawCopyPlaneRequest.dy", 8), 16);
        buffer.encodeCARD16(request.w, clientCache.requestCache.getShortCache("RawCopyPlaneRequest.w", 8), 16);
        buffer.encodeCARD16(request.h, clientCache.requestCache.getShortCache("RawCopyPlaneRequest.h", 8), 16);
        buffer.encodeCARD32asInt(request.plane, clientCache.requestCache.getIntCache("RawCopyPlaneRequest.plane", 8), 32);
    }

    public CopyPlaneRequestEnvelope(RawCopyPlaneRequest request) {
        super(request);
    }

    /**
     * Total request length in bytes: the 4-byte header plus the 28-byte body written by writeBody.
     */
    public int getSize() {
        return 32;
    }

    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Asks for exactly the 28 body bytes that the static writeBody fills; the header is left
        // to other code.
        XByteBuffer buffer = outputBuffer.need(28);
        writeBody(request, buffer);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry unused, XEncodeBuffer buffer) {
        encode(request, clientCache, unused, buffer);
    }

    /**
     * Returns two candidate field sets, the full match first and the id-only match second, each
     * built from this envelope's current request.
     */
    public RequestFieldSet[] getFieldSets() {
        return new RequestFieldSet[]{new FieldSet1(this), new FieldSet2(this)};
    }

    /**
     * Snapshot of every field of a request. Because equals compares all of them, a match means an
     * identical request, so encode writes nothing and decode rebuilds the request from the stored
     * values alone.
     */
    public static final class FieldSet1 implements RequestFieldSet<RawCopyPlaneRequest> {
        private final RawDRAWABLE sid;

        private final RawDRAWABLE did;

        private final RawGCONTEXT gid;

        private final int sx;

        private final int sy;

        private final int dx;

        private final int dy;

        private final int w;

        private final int h;

        private final int plane;

        public FieldSet1(XRequestEnvelope<RawCopyPlaneRequest> envelope) {
            RawCopyPlaneRequest request = envelope.getRequest();
            this.sid = request.sid;
            this.did = request.did;
            this.gid = request.gid;
            this.sx = request.sx;
            this.sy = request.sy;
            this.dx = request.dx;
            this.dy = request.dy;
            this.w = request.w;
            this.h = request.h;
            this.plane = request.plane;
        }

        public OpCode getMajorOpCode() {
            return OpCode.COPY_PLANE;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        /**
         * Intentionally writes no bits: every field is already held by the matching FieldSet1 on
         * the decoding side.
         */
        public void encode(XRequestEnvelope<RawCopyPlaneRequest> xRequestEnvelope, ForwarderClientState clientCache, SequenceNumberQueueEntry unused, XEncodeBuffer buffer) {
        }

        /**
         * Reads nothing from the buffer; only the sequence number and client index are new, and
         * both come from the arguments.
         */
        public XRequestEnvelope<RawCopyPlaneRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry unused, XDecodeBuffer buffer) {
            RawCopyPlaneRequest request = new RawCopyPlaneRequest(clientCache.index, sequenceNumber, this.sid, this.did, this.gid, this.sx, this.sy, this.dx, this.dy, this.w, this.h, this.plane);
            return new CopyPlaneRequestEnvelope(request);
        }


        /**
         * Starts from the opcode ordinal and folds in every field with multiplier 31, so it agrees
         * with equals, which compares the same ten fields.
         */
        public int hashCode() {
            int result = getMajorOpCode().ordinal();
            result = 31 * result + sid.hashCode();
            result = 31 * result + did.hashCode();
            result = 31 * result + gid.hashCode();
            result = 31 * result + sx;
            result = 31 * result + sy;
            result = 31 * result + dx;
            result = 31 * result + dy;
            result = 31 * result + w;
            result = 31 * result + h;
            result = 31 * result + plane;
            return result;
        }

        /**
         * The opcode is not compared because the class check already fixes it to COPY_PLANE.
         */
        public boolean equals(Object rhs) {
            if (this == rhs) {
                return true;
            }
            if (rhs == null || getClass() != rhs.getClass()) {
                return false;
            }
            FieldSet1 that = (FieldSet1) rhs;
            if (!this.sid.equals(that.sid)) {
                return false;
            }
            if (!this.did.equals(that.did)) {
                return false;
            }
            if (!this.gid.equals(that.gid)) {
                return false;
            }
            if (this.sx != that.sx) {
                return false;
            }
            if (this.sy != that.sy) {
                return false;
            }
            if (this.dx != that.dx) {
                return false;
            }
            if (this.dy != that.dy) {
                return false;
            }
            if (this.w != that.w) {
                return false;
            }
            if (this.h != that.h) {
                return false;
            }
            if (this.plane != that.plane) {
                return false;
            }
            return true;
        }

        public String toString() {
            return "CopyPlaneRequestEnvelope.FieldSet1[sid, did, gid, sx, sy, dx, dy, w, h, plane]";
        }
    }

    /**
     * Snapshot of just the three resource ids. A match means the same source, destination and
     * graphics context, so only the seven numeric fields travel through the bitstream.
     */
    public static final class FieldSet2 implements RequestFieldSet<RawCopyPlaneRequest> {
        private final RawDRAWABLE sid;

        private final RawDRAWABLE did;

        private final RawGCONTEXT gid;


        public FieldSet2(XRequestEnvelope<RawCopyPlaneRequest> envelope) {
            RawCopyPlaneRequest request = envelope.getRequest();
            this.sid = request.sid;
            this.did = request.did;
            this.gid = request.gid;
        }

        public OpCode getMajorOpCode() {
            return OpCode.COPY_PLANE;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        /**
         * Writes the same seven numeric fields, with the same keys and widths as the tail of the
         * full encode, so the per-field caches stay shared between the full path and this one.
         */
        public void encode(XRequestEnvelope<RawCopyPlaneRequest> xRequestEnvelope, ForwarderClientState clientCache, SequenceNumberQueueEntry unused, XEncodeBuffer buffer) {
            RawCopyPlaneRequest request = xRequestEnvelope.getRequest();
            buffer.encodeINT16asInt(request.sx, clientCache.requestCache.getShortCache("RawCopyPlaneRequest.sx", 8), 16);
            buffer.encodeINT16asInt(request.sy, clientCache.requestCache.getShortCache("RawCopyPlaneRequest.sy", 8), 16);
            buffer.encodeINT16asInt(request.dx, clientCache.requestCache.getShortCache("RawCopyPlaneRequest.dx", 8), 16);
            buffer.encodeINT16asInt(request.dy, clientCache.requestCache.getShortCache("RawCopyPlaneRequest.dy", 8), 16);
            buffer.encodeCARD16(request.w, clientCache.requestCache.getShortCache("RawCopyPlaneRequest.w", 8), 16);
            buffer.encodeCARD16(request.h, clientCache.requestCache.getShortCache("RawCopyPlaneRequest.h", 8), 16);
            buffer.encodeCARD32asInt(request.plane, clientCache.requestCache.getIntCache("RawCopyPlaneRequest.plane", 8), 32);
        }

        /**
         * Reads the seven numeric fields in the order encode wrote them, then fills in the ids
         * from this field set rather than from the stream.
         */
        public XRequestEnvelope<RawCopyPlaneRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry unused, XDecodeBuffer buffer) {
            int sx = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyPlaneRequest.sx", 8), 16);
            int sy = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyPlaneRequest.sy", 8), 16);
            int dx = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyPlaneRequest.dx", 8), 16);
            int dy = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyPlaneRequest.dy", 8), 16);
            int w = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawCopyPlaneRequest.w", 8), 16);
            int h = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawCopyPlaneRequest.h", 8), 16);
            int plane = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawCopyPlaneRequest.plane", 8), 32);

            // Sequence number and client index come from the arguments; sid, did and gid come from
            // the stored snapshot.
            RawCopyPlaneRequest request = new RawCopyPlaneRequest(clientCache.index, sequenceNumber, this.sid, this.did, this.gid, sx, sy, dx, dy, w, h, plane);
            return new CopyPlaneRequestEnvelope(request);
        }


        /**
         * Hashes only the opcode ordinal and the three ids, matching the fields that equals
         * compares.
         */
        public int hashCode() {
            int result = getMajorOpCode().ordinal();
            result = 31 * result + sid.hashCode();
            result = 31 * result + did.hashCode();
            result = 31 * result + gid.hashCode();
            return result;
        }

        /**
         * Two FieldSet2 values are equal exactly when all three ids are equal; coordinates, sizes
         * and plane are ignored because they are always sent.
         */
        public boolean equals(Object rhs) {
            if (this == rhs) {
                return true;
            }
            if (rhs == null || getClass() != rhs.getClass()) {
                return false;
            }
            FieldSet2 that = (FieldSet2) rhs;
            if (!this.sid.equals(that.sid)) {
                return false;
            }
            if (!this.did.equals(that.did)) {
                return false;
            }
            if (!this.gid.equals(that.gid)) {
                return false;
            }
            return true;
        }

        public String toString() {
            return "CopyPlaneRequestEnvelope.FieldSet2[sid, did, gid]";
        }
    }
}
