/*
 * Converts the CopyArea request between three forms: its raw bytes, a bit-level compressed form,
 * and a RawCopyAreaRequest held in an envelope. The factory sends raw input to readBody and
 * compressed input to decode. The instance writeBody and encode pass the held request to the
 * static versions. In the compressed form, the two drawable XIDs share the drawable cache of the
 * per-client state, the GC XID uses the GC cache, and each coordinate and size field uses a short
 * cache looked up by name, so encode and decode must step through the fields in the same order.
 * Two field sets let a later request be matched either by all its fields or by its XIDs alone.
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
import com.meldavex.rx.xserver.clientconnector.request.RawCopyAreaRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class CopyAreaRequestEnvelope extends XRequestEnvelope<RawCopyAreaRequest> {
    /**
     * Describes CopyArea to the dispatch code: a major opcode with no minor opcode, a sequence
     * number, and not synchronous.
     */
    public static final IRequestFactory<RawCopyAreaRequest> factory = new IRequestFactory<RawCopyAreaRequest>() {
        @Override public OpCode getMajorOpCode() { return OpCode.COPY_AREA; }
        @Override public Enum getMinorOpCode() { return null; }
        @Override public boolean hasSequenceNumber() { return true; }
        @Override public boolean isSynchronous() { return false; }
        @Override public CopyAreaRequestEnvelope create(RawCopyAreaRequest request) { return new CopyAreaRequestEnvelope(request); }
        // The detail byte and the length are ignored, because readBody reads the body as a fixed
        // sequence of fields.
        @Override public CopyAreaRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException { return CopyAreaRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer); }
        @Override public CopyAreaRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) { return CopyAreaRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer); }
        // Rebuilds the request for playback. Each of the three XIDs is passed through the
        // translator, and the coordinates and size are copied unchanged. The client index and
        // sequence number come from the translator, not from the recorded request.
        @Override public RawCopyAreaRequest translate(RawCopyAreaRequest request, ITranslator translator) {
            int sidXid = translator.translateXID(request.sid.xid);
            RawDRAWABLE sid = new RawDRAWABLE(sidXid);
            int didXid = translator.translateXID(request.did.xid);
            RawDRAWABLE did = new RawDRAWABLE(didXid);
            int gidXid = translator.translateXID(request.gid.xid);
            RawGCONTEXT gid = new RawGCONTEXT(gidXid);
            return new RawCopyAreaRequest(translator.getClientIndex(), translator.getSequenceNumber(), sid, did, gid, request.sx, request.sy, request.dx, request.dy, request.w, request.h);
        }
    };
    /**
     * Builds an envelope directly from field values, without reading any buffer.
     */
    public static CopyAreaRequestEnvelope create(int clientIndex, long sequenceNumber, RawDRAWABLE sid, RawDRAWABLE did, RawGCONTEXT gid, int sx, int sy, int dx, int dy, int w, int h) {
        RawCopyAreaRequest request = new RawCopyAreaRequest(clientIndex, sequenceNumber, sid, did, gid, sx, sy, dx, dy, w, h);
        return new CopyAreaRequestEnvelope(request);
    }
    /**
     * Reads the 24-byte body that follows the request header: three 32-bit XIDs (12 bytes), four
     * signed 16-bit coordinates (8 bytes) and two unsigned 16-bit sizes (4 bytes). The field order
     * must match writeBody.
     */
    public static CopyAreaRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int sid_xid = buffer.getCARD32asInt();
        RawDRAWABLE sid = new RawDRAWABLE(sid_xid);
        int did_xid = buffer.getCARD32asInt();
        RawDRAWABLE did = new RawDRAWABLE(did_xid);
        int gid_xid = buffer.getCARD32asInt();
        RawGCONTEXT gid = new RawGCONTEXT(gid_xid);
        // Coordinates are read as signed, so the bits 0xFFF6 give -10. Width and height below are
        // read as unsigned, so the same bits would give 65526.
        int sx = buffer.getINT16asInt();
        int sy = buffer.getINT16asInt();
        int dx = buffer.getINT16asInt();
        int dy = buffer.getINT16asInt();
        int w = buffer.getCARD16();
        int h = buffer.getCARD16();
        RawCopyAreaRequest request = new RawCopyAreaRequest(clientIndex, sequenceNumber, sid, did, gid, sx, sy, dx, dy, w, h);
        return new CopyAreaRequestEnvelope(request);
    }
    /**
     * Writes the fields in the same order and widths that readBody reads, filling exactly 24
     * bytes. The caller must already have reserved that space.
     */
    public static void writeBody(RawCopyAreaRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.sid.xid);
        buffer.putCARD32asInt(request.did.xid);
        buffer.putCARD32asInt(request.gid.xid);
        buffer.putINT16asInt(request.sx);
        buffer.putINT16asInt(request.sy);
        buffer.putINT16asInt(request.dx);
        buffer.putINT16asInt(request.dy);
        buffer.putCARD16(request.w);
        buffer.putCARD16(request.h);
    }
    /**
     * Reverses encode bit for bit. For each XID, a one-bit flag chooses a 32-bit or a 29-bit read
     * through the matching cache, and then each numeric field is read through its named short
     * cache. The sid must be read before did, because both use the same drawable cache, and
     * swapping them would take the cache out of step with the encoder's.
     */
    public static CopyAreaRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int sid_xid = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        RawDRAWABLE sid = new RawDRAWABLE(sid_xid);
        int did_xid = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        RawDRAWABLE did = new RawDRAWABLE(did_xid);
        // The GC id is read through the GC cache, not the drawable cache used for both drawables.
        int gid_xid = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
        RawGCONTEXT gid = new RawGCONTEXT(gid_xid);
        int sx = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyAreaRequest.sx", 8), 16);
        int sy = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyAreaRequest.sy", 8), 16);
        int dx = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyAreaRequest.dx", 8), 16);
        int dy = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyAreaRequest.dy", 8), 16);
        int w = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawCopyAreaRequest.w", 8), 16);
        int h = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawCopyAreaRequest.h", 8), 16);
        // The client index comes from the per-client state, because the compressed stream does not
        // carry it.
        RawCopyAreaRequest request = new RawCopyAreaRequest(clientCache.index, sequenceNumber, sid, did, gid, sx, sy, dx, dy, w, h);
        return new CopyAreaRequestEnvelope(request);
    }
    /**
     * Writes the compressed form that decode reads back, touching the same caches in the same
     * order: sid, did, gid, then sx, sy, dx, dy, w, h.
     */
    public static void encode(final RawCopyAreaRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // A flag bit selects a full 32-bit XID when any of the top three bits are set, otherwise 29 bits
        if ((request.sid.xid & 0xe0000000) != 0) {
            // For example, 0x20000001 has bit 29 set, so flag 1 is written and the XID is coded in
            // 32 bits. 0x00400001 fits in 29 bits, so it gets flag 0.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.sid.xid, clientCache.requestCache.drawableCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.sid.xid, clientCache.requestCache.drawableCache, 29);
        }
        if ((request.did.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 29);
        }
        if ((request.gid.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.gid.xid, clientCache.requestCache.gcCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.gid.xid, clientCache.requestCache.gcCache, 29);
        }
        // Each numeric field uses a short cache looked up by a fixed name. decode and FieldSet2
        // use the same names, so all three paths share one cache per field.
        buffer.encodeINT16asInt(request.sx, clientCache.requestCache.getShortCache("RawCopyAreaRequest.sx", 8), 16);
        buffer.encodeINT16asInt(request.sy, clientCache.requestCache.getShortCache("RawCopyAreaRequest.sy", 8), 16);
        buffer.encodeINT16asInt(request.dx, clientCache.requestCache.getShortCache("RawCopyAreaRequest.dx", 8), 16);
        buffer.encodeINT16asInt(request.dy, clientCache.requestCache.getShortCache("RawCopyAreaRequest.dy", 8), 16);
        buffer.encodeCARD16(request.w, clientCache.requestCache.getShortCache("RawCopyAreaRequest.w", 8), 16);
        buffer.encodeCARD16(request.h, clientCache.requestCache.getShortCache("RawCopyAreaRequest.h", 8), 16);
    }
    public CopyAreaRequestEnvelope(RawCopyAreaRequest request) {
        super(request);
    }
    /**
     * 28 bytes: the 4-byte request header plus the 24-byte body written by writeBody.
     */
    @Override
    public int getSize() { return 28; }
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the body size before the static writeBody fills it.
        XByteBuffer buffer = output.need(24);
        writeBody(request, buffer);
    }
    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
    @Override
    public RequestFieldSet[] getFieldSets() {
        return new RequestFieldSet[] {
            new FieldSet1(this),
            new FieldSet2(this)
        };
    }
    
    /**
     * Matches a request whose nine fields all equal the snapshot. On a match, encode writes
     * nothing and decode rebuilds the whole request from the stored values.
     */
    public static final class FieldSet1 implements RequestFieldSet<RawCopyAreaRequest> {
        private final RawDRAWABLE sid;
        private final RawDRAWABLE did;
        private final RawGCONTEXT gid;
        private final int sx;
        private final int sy;
        private final int dx;
        private final int dy;
        private final int w;
        private final int h;
        
        public FieldSet1(XRequestEnvelope<RawCopyAreaRequest> envelope) {
            RawCopyAreaRequest req = envelope.getRequest();
            this.sid = req.sid;
            this.did = req.did;
            this.gid = req.gid;
            this.sx = req.sx;
            this.sy = req.sy;
            this.dx = req.dx;
            this.dy = req.dy;
            this.w = req.w;
            this.h = req.h;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.COPY_AREA;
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
        public void encode(XRequestEnvelope<RawCopyAreaRequest> envelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
            // Every field is held by this field set, so nothing is written
            return;
        }

        @Override
        public XRequestEnvelope<RawCopyAreaRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
            RawCopyAreaRequest request = new RawCopyAreaRequest(clientCache.index, sequenceNumber, sid, did, gid, sx, sy, dx, dy, w, h);
            return new CopyAreaRequestEnvelope(request);
        }
        
        @Override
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
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) { return true; }
            // The exact class check stops a FieldSet1 from equalling a FieldSet2, even when their
            // XIDs agree.
            if (obj == null || getClass() != obj.getClass()) { return false; }
            
            FieldSet1 that = (FieldSet1)obj;
            if (!this.sid.equals(that.sid)) { return false; }
            if (!this.did.equals(that.did)) { return false; }
            if (!this.gid.equals(that.gid)) { return false; }
            if (this.sx != that.sx) { return false; }
            if (this.sy != that.sy) { return false; }
            if (this.dx != that.dx) { return false; }
            if (this.dy != that.dy) { return false; }
            if (this.w != that.w) { return false; }
            if (this.h != that.h) { return false; }
            return true;
        }
        
        @Override
        public String toString() {
            // Names the fields held, not their values, so every FieldSet1 prints the same string.
            return "CopyAreaRequestEnvelope.FieldSet1[sid, did, gid, sx, sy, dx, dy, w, h]";
        }
    }
    
    /**
     * Matches a request by its three XIDs alone. The coordinates and size are still sent,
     * compressed, each time the set is used.
     */
    public static final class FieldSet2 implements RequestFieldSet<RawCopyAreaRequest> {
        private final RawDRAWABLE sid;
        private final RawDRAWABLE did;
        private final RawGCONTEXT gid;
        
        public FieldSet2(XRequestEnvelope<RawCopyAreaRequest> envelope) {
            RawCopyAreaRequest req = envelope.getRequest();
            this.sid = req.sid;
            this.did = req.did;
            this.gid = req.gid;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.COPY_AREA;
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
        public void encode(XRequestEnvelope<RawCopyAreaRequest> envelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
            RawCopyAreaRequest request = envelope.getRequest();
            buffer.encodeINT16asInt(request.sx, clientCache.requestCache.getShortCache("RawCopyAreaRequest.sx", 8), 16);
            buffer.encodeINT16asInt(request.sy, clientCache.requestCache.getShortCache("RawCopyAreaRequest.sy", 8), 16);
            buffer.encodeINT16asInt(request.dx, clientCache.requestCache.getShortCache("RawCopyAreaRequest.dx", 8), 16);
            buffer.encodeINT16asInt(request.dy, clientCache.requestCache.getShortCache("RawCopyAreaRequest.dy", 8), 16);
            buffer.encodeCARD16(request.w, clientCache.requestCache.getShortCache("RawCopyAreaRequest.w", 8), 16);
            buffer.encodeCARD16(request.h, clientCache.requestCache.getShortCache("RawCopyAreaRequest.h", 8), 16);
        }

        @Override
        public XRequestEnvelope<RawCopyAreaRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
            int sx = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyAreaRequest.sx", 8), 16);
            int sy = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyAreaRequest.sy", 8), 16);
            int dx = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyAreaRequest.dx", 8), 16);
            int dy = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawCopyAreaRequest.dy", 8), 16);
            int w = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawCopyAreaRequest.w", 8), 16);
            int h = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawCopyAreaRequest.h", 8), 16);
            RawCopyAreaRequest request = new RawCopyAreaRequest(clientCache.index, sequenceNumber, sid, did, gid, sx, sy, dx, dy, w, h);
            return new CopyAreaRequestEnvelope(request);
        }
        
        @Override
        public int hashCode() {
            // Hashes the opcode ordinal and the three XIDs, the same fields that equals compares.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + sid.hashCode();
            result = 31 * result + did.hashCode();
            result = 31 * result + gid.hashCode();
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) { return true; }
            if (obj == null || getClass() != obj.getClass()) { return false; }
            
            FieldSet2 that = (FieldSet2)obj;
            if (!this.sid.equals(that.sid)) { return false; }
            if (!this.did.equals(that.did)) { return false; }
            if (!this.gid.equals(that.gid)) { return false; }
            return true;
        }
        
        @Override
        public String toString() {
            return "CopyAreaRequestEnvelope.FieldSet2[sid, did, gid]";
        }
    }
}
