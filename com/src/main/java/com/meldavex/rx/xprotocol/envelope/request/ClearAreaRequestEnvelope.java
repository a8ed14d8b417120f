/*
 * Converts X ClearArea requests between the X wire body, a bit-level compressed stream, and a
 * translated copy for replay. The envelope holds one RawClearAreaRequest and passes it to the
 * static readBody, writeBody, encode and decode; the factory offers the same conversions through
 * IRequestFactory. Compressed fields go through caches held in the client's state. The window id
 * uses the window cache, and each of x, y, w and h uses its own named short cache, so encoder and
 * decoder must use the same names and the same field order. FieldSet1 captures every field and
 * sends nothing; FieldSet2 captures only the window and sends the rest.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawClearAreaRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps one ClearArea request; the static methods do the conversions and the instance methods hand
 * them the wrapped request.
 */
public final class ClearAreaRequestEnvelope extends XRequestEnvelope<RawClearAreaRequest> {

    public static ClearAreaRequestEnvelope create(int clientIndex, long sequenceNumber, int exposures, RawWINDOW wid, int x,
                                                  int y, int w, int h) {
        RawClearAreaRequest request = new RawClearAreaRequest(clientIndex, sequenceNumber, exposures, wid, x, y, w, h);
        return new ClearAreaRequestEnvelope(request);
    }

    /**
     * Reads the 12-byte body after the header; exposures comes from the header's detail byte.
     */
    public static ClearAreaRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, XByteBuffer buffer)
            throws ErrorException {
        // Masks the signed byte to the range 0..255, so (byte) 1 gives 1 and (byte) -1 gives 255.
        int exposures = detail & 0xff;
        int xid = buffer.getCARD32asInt();
        RawWINDOW wid = new RawWINDOW(xid);
        // x and y are signed 16-bit values and w and h are unsigned, so the bytes 0xFFFF read as
        // -1 for x but as 65535 for w.
        int x = buffer.getINT16asInt();
        int y = buffer.getINT16asInt();
        int w = buffer.getCARD16();
        int h = buffer.getCARD16();

        RawClearAreaRequest request = new RawClearAreaRequest(clientIndex, sequenceNumber, exposures, wid, x, y, w, h);
        return new ClearAreaRequestEnvelope(request);
    }

    /**
     * Writes the body in the same order readBody reads it: window id, x, y, w, h, 12 bytes in all.
     * Exposures belongs to the header and is not written here.
     */
    public static void writeBody(RawClearAreaRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.wid.xid);
        buffer.putINT16asInt(request.x);
        buffer.putINT16asInt(request.y);
        buffer.putCARD16(request.w);
        buffer.putCARD16(request.h);
    }

    /**
     * Reads in the order encode writes: exposures as an XBoolean enum, one flag bit, the window id
     * in 32 or 29 bits, then x, y, w and h, each from its named cache. Reordering either side
     * breaks every later field.
     */
    public static ClearAreaRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                  ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int exposures = buffer.decodeENUMasInt(XBoolean.class);
        // Flag 1 means encode needed all 32 bits for the id; flag 0 means it fit in 29.
        int xid = buffer.readLowOrderNBits(1) == 1
                  ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32)
                  : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        RawWINDOW wid = new RawWINDOW(xid);
        // The cache name and size must equal the ones used in encode, or the two ends would update
        // different caches.
        int x = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawClearAreaRequest.x", 8), 16);
        int y = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawClearAreaRequest.y", 8), 16);
        int w = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawClearAreaRequest.w", 8), 16);
        int h = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawClearAreaRequest.h", 8), 16);

        RawClearAreaRequest request = new RawClearAreaRequest(clientCache.index, sequenceNumber, exposures, wid, x, y, w, h);
        return new ClearAreaRequestEnvelope(request);
    }

    public static void encode(RawClearAreaRequest request, ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeENUMasInt(request.exposures, XBoolean.class);

        // If any of the top three bits is set, the id does not fit in 29 bits. For example,
        // 0x00600010 goes as flag 0 plus 29 bits, and 0x40000000 goes as flag 1 plus 32 bits.
        if ((request.wid.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
        }

        // x and y use the signed 16-bit codec and w and h the unsigned one, matching decode.
        buffer.encodeINT16asInt(request.x, clientCache.requestCache.getShortCache("RawClearAreaRequest.x", 8), 16);
        buffer.encodeINT16asInt(request.y, clientCache.requestCache.getShortCache("RawClearAreaRequest.y", 8), 16);
        buffer.encodeCARD16(request.w, clientCache.requestCache.getShortCache("RawClearAreaRequest.w", 8), 16);
        buffer.encodeCARD16(request.h, clientCache.requestCache.getShortCache("RawClearAreaRequest.h", 8), 16);
    }

    public ClearAreaRequestEnvelope(RawClearAreaRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return 16;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves the 12 body bytes that the static writeBody fills.
        XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

    /**
     * Builds new instances on each call, FieldSet1 first.
     */
    public RequestFieldSet[] getFieldSets() {
        return new RequestFieldSet[] {
                new FieldSet1(this),
                new FieldSet2(this)
        };
    }

    /**
     * Factory for CLEAR_AREA requests: there is no minor opcode, requests carry sequence numbers,
     * and none is synchronous. readBody and decode forward to the static methods.
     */
    public static final IRequestFactory<RawClearAreaRequest> factory = new IRequestFactory<RawClearAreaRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.CLEAR_AREA;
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

        public ClearAreaRequestEnvelope create(RawClearAreaRequest request) {
            return new ClearAreaRequestEnvelope(request);
        }

        public ClearAreaRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer input)
                throws ErrorException {
            return ClearAreaRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, input);
        }

        public ClearAreaRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return ClearAreaRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Returns a new request. The translator maps the window id and supplies the client index
        // and sequence number; exposures and the rectangle are copied unchanged.
        public RawClearAreaRequest translate(RawClearAreaRequest request, ITranslator translator) {
            int xid = translator.translateXID(request.wid.xid);
            RawWINDOW wid = new RawWINDOW(xid);

            return new RawClearAreaRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.exposures, wid,
                                           request.x, request.y, request.w, request.h);
        }
    };

    /**
     * Captures all six fields, so encode writes nothing and decode rebuilds the request from them
     * with the current client index and sequence number. equals and hashCode cover all six fields,
     * so two instances match only when every field does.
     */
    public static final class FieldSet1 implements RequestFieldSet<RawClearAreaRequest> {
        private final int exposures;
        private final RawWINDOW wid;
        private final int x;
        private final int y;
        private final int w;
        private final int h;

        public FieldSet1(XRequestEnvelope<RawClearAreaRequest> envelope) {
            RawClearAreaRequest request = envelope.getRequest();
            exposures = request.exposures;
            wid = request.wid;
            x = request.x;
            y = request.y;
            w = request.w;
            h = request.h;
        }

        public OpCode getMajorOpCode() {
            return OpCode.CLEAR_AREA;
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

        public void encode(XRequestEnvelope<RawClearAreaRequest> envelope, ForwarderClientState clientCache,
                           SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) { }

        /**
         * Consumes no bits, mirroring the empty encode.
         */
        public XRequestEnvelope<RawClearAreaRequest> decode(long sequenceNumber, ForwarderClientState clientCache,
                                                            SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
            RawClearAreaRequest request = new RawClearAreaRequest(clientCache.index, sequenceNumber, exposures, wid, x,
                                                     y, w, h);
            return new ClearAreaRequestEnvelope(request);
        }

        /**
         * Starts from the opcode ordinal and folds in each field with the factor 31, so fields
         * that are equal under equals give equal hashes.
         */
        @Override
        public int hashCode() {
            int result = getMajorOpCode().ordinal();
            result = 31 * result + exposures;
            result = 31 * result + wid.hashCode();
            result = 31 * result + x;
            result = 31 * result + y;
            result = 31 * result + w;
            result = 31 * result + h;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            FieldSet1 that = (FieldSet1) obj;
            if (exposures != that.exposures) return false;
            if (!wid.equals(that.wid)) return false;
            if (x != that.x) return false;
            if (y != that.y) return false;
            if (w != that.w) return false;
            if (h != that.h) return false;
            return true;
        }

        @Override
        public String toString() {
            return "ClearAreaRequestEnvelope.FieldSet1[exposures, wid, x, y, w, h]";
        }
    }

    /**
     * Captures only the window, so matches depend on the window alone; the other five fields
     * travel in the stream.
     */
    public static final class FieldSet2 implements RequestFieldSet<RawClearAreaRequest> {
        private final RawWINDOW wid;

        public FieldSet2(XRequestEnvelope<RawClearAreaRequest> envelope) {
            RawClearAreaRequest request = envelope.getRequest();
            wid = request.wid;
        }

        public OpCode getMajorOpCode() {
            return OpCode.CLEAR_AREA;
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
         * Uses the same field order and caches as the full encode, minus the flag bit and window
         * id, which the decoder takes from this field set.
         */
        public void encode(XRequestEnvelope<RawClearAreaRequest> envelope, ForwarderClientState clientCache,
                           SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
            RawClearAreaRequest request = envelope.getRequest();

            buffer.encodeENUMasInt(request.exposures, XBoolean.class);
            buffer.encodeINT16asInt(request.x, clientCache.requestCache.getShortCache("RawClearAreaRequest.x", 8), 16);
            buffer.encodeINT16asInt(request.y, clientCache.requestCache.getShortCache("RawClearAreaRequest.y", 8), 16);
            buffer.encodeCARD16(request.w, clientCache.requestCache.getShortCache("RawClearAreaRequest.w", 8), 16);
            buffer.encodeCARD16(request.h, clientCache.requestCache.getShortCache("RawClearAreaRequest.h", 8), 16);
        }

        /**
         * Must read exactly what encode wrote: exposures, x, y, w, h, with no window flag; the
         * window is the captured one.
         */
        public XRequestEnvelope<RawClearAreaRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
            int exposures = buffer.decodeENUMasInt(XBoolean.class);
            int x = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawClearAreaRequest.x", 8), 16);
            int y = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawClearAreaRequest.y", 8), 16);
            int w = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawClearAreaRequest.w", 8), 16);
            int h = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawClearAreaRequest.h", 8), 16);

            RawClearAreaRequest request = new RawClearAreaRequest(clientCache.index, sequenceNumber, exposures, wid, x, y, w, h);
            return new ClearAreaRequestEnvelope(request);
        }

        /**
         * Hashes only the opcode and the window, matching equals, which compares only the window.
         */
        @Override
        public int hashCode() {
            int result = getMajorOpCode().ordinal();
            result = 31 * result + wid.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            FieldSet2 that = (FieldSet2) obj;
            if (!wid.equals(that.wid)) return false;

            return true;
        }

        @Override
        public String toString() {
            return "ClearAreaRequestEnvelope.FieldSet2[wid]";
        }
    }
}
