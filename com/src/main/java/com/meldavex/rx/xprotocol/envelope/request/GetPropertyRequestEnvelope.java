/*
 * Carries a GetProperty request in two forms: a plain byte layout (readBody/writeBody) and a
 * compressed bit stream (decode/encode) that uses per-client caches in clientCache.requestCache.
 * The deleteFlag travels in the header's detail byte in the plain form, but as an encoded enum in
 * the compressed form. The field-set classes each fix some fields as a key, then encode and decode
 * only the remaining fields. For every path, the field order on decode must exactly match the
 * order used on encode, and the same cache keys must be used, so that both ends update their
 * caches identically.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawGetPropertyRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetPropertyRequestEnvelope extends XRequestEnvelope<RawGetPropertyRequest> {

    /**
     * Builds a request directly from given field values without reading any buffer.
     */
    public static GetPropertyRequestEnvelope create(int clientIndex, long sequenceNumber, byte deleteFlag, RawWINDOW wid, RawATOM propertyID, RawATOM typeID, int offset, int propLen) {
        RawGetPropertyRequest request = new RawGetPropertyRequest(clientIndex, sequenceNumber, deleteFlag, wid, propertyID, typeID, offset, propLen);
        return new GetPropertyRequestEnvelope(request);
    }

    /**
     * Reads five CARD32 values, 20 bytes, in the order wid, propertyID, typeID, offset, propLen;
     * deleteFlag is not in the body and arrives as a parameter, which the factory fills from the
     * header detail byte.
     */
    public static GetPropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte deleteFlag, XByteBuffer buf) throws ErrorException {
        // Read the wid value.
        RawWINDOW wid = new RawWINDOW(buf.getCARD32asInt());

        // Read the propertyID value.
        RawATOM propertyID = new RawATOM(buf.getCARD32asInt());

        // Read the typeID value.
        RawATOM typeID = new RawATOM(buf.getCARD32asInt());

        // Read the offset value.
        int offset = buf.getCARD32asInt();

        // Read the propLen value.
        int propLen = buf.getCARD32asInt();

        // The client index and sequence number come from the caller, not from the buffer.
        final RawGetPropertyRequest request = new RawGetPropertyRequest(clientIndex, sequenceNumber, deleteFlag, wid, propertyID, typeID, offset, propLen);
        return new GetPropertyRequestEnvelope(request);
    }

    /**
     * Writes the same five 32-bit fields in the same order readBody reads them, totalling the 20
     * bytes the instance writeBody reserves with need(20).
     */
    public static void writeBody(final RawGetPropertyRequest request, final XByteBuffer buf) {
        // Write the wid value.
        buf.putCARD32asInt(request.wid.xid);

        // Write the propertyID value.
        buf.putCARD32asInt(request.propertyID.value);

        // Write the typeID value.
        buf.putCARD32asInt(request.typeID.value);

        // Write the offset value.
        buf.putCARD32asInt(request.offset);

        // Write the propLen value.
        buf.putCARD32asInt(request.propLen);
    }

    /**
     * Mirrors the static encode step for step: deleteFlag, then wid with its width flag, then
     * propertyID, typeID, offset and propLen. Each value is decoded against the same cache that
     * encode used.
     */
    public static GetPropertyRequestEnvelope decode(long seqNumber, SequenceNumberQueueEntry reqCache, ForwarderClientState clientCache, XDecodeBuffer inBuffer) {
        // Initialize the fields.
        // - deleteFlag.
        byte deleteFlag = (byte) inBuffer.decodeENUMasByte(XBoolean.class);

        // - wid.
        int wid_xid;
        // A single flag bit selects the width of wid. The encoder sets it to 1 only when one of
        // the top three bits (mask 0xE0000000) is set. For example, xid 0x00400001 has those bits
        // clear, so it is sent with a flag of 0 and 29 bits, and 0x20000000 is sent as 32 bits.
        if (inBuffer.readLowOrderNBits(1) == 1) {
            wid_xid = inBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);                 // Case - 32 bits.
        } else {
            wid_xid = inBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);                 // Case - 29 bits.
        }
        RawWINDOW wid = new RawWINDOW(wid_xid);

        // - propertyID.
        RawATOM propertyID = new RawATOM(inBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetPropertyRequest.propertyID.value", 0, 7), 32, 7));

        // - typeID.
        RawATOM typeID = new RawATOM(inBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetPropertyRequest.typeID.value", 0, 7), 32, 7));

        // - offset.
        int offset = inBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetPropertyRequest.offset", 0, 2), 32, 2);

        // - propLen.
        int propLen = inBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetPropertyRequest.propLen", 0, 8), 32, 8);

        // Create the request.
        RawGetPropertyRequest request = new RawGetPropertyRequest(clientCache.index, seqNumber, deleteFlag, wid, propertyID, typeID, offset, propLen);

        // Create the envelope.
        return new GetPropertyRequestEnvelope(request);
    }

    /**
     * Writes the compressed fields in the exact order decode reads them; reordering any of them
     * here requires the same change in decode and in both field-set decoders.
     */
    public static void encode(RawGetPropertyRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer outBuffer) {
        // Encode the information in request.
        // - deleteFlag.
        outBuffer.encodeENUMasByte(request.deleteFlag, XBoolean.class);

        // - wid.
        if ((request.wid.xid & 0xE0000000) != 0) {
            outBuffer.writeLowOrderNBits(1, 1);                                                             // Case - 32 bits.
            outBuffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
        } else {
            outBuffer.writeLowOrderNBits(0, 1);                                                             // Case - 29 bits.
            outBuffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
        }

        // - propertyID.
        outBuffer.encodeCARD32asInt(request.propertyID.value, clientCache.requestCache.getIntCache("RawGetPropertyRequest.propertyID.value", 0, 7), 32, 7);

        // - typeID.
        outBuffer.encodeCARD32asInt(request.typeID.value, clientCache.requestCache.getIntCache("RawGetPropertyRequest.typeID.value", 0, 7), 32, 7);

        // - offset.
        outBuffer.encodeCARD32asInt(request.offset, clientCache.requestCache.getIntCache("RawGetPropertyRequest.offset", 0, 2), 32, 2);

        // - propLen.
        outBuffer.encodeCARD32asInt(request.propLen, clientCache.requestCache.getIntCache("RawGetPropertyRequest.propLen", 0, 8), 32, 8);
    }

    /**
     * Its readBody passes the header's detail byte through as deleteFlag and ignores the length
     * value, since the body size is fixed.
     */
    public static final IRequestFactory<RawGetPropertyRequest> factory = new IRequestFactory<RawGetPropertyRequest>() {
        public OpCode getMajorOpCode() {
            return OpCode.GET_PROPERTY;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public GetPropertyRequestEnvelope create(RawGetPropertyRequest request) {
            return new GetPropertyRequestEnvelope(request);
        }

        public GetPropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buf) throws ErrorException {
            return GetPropertyRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, buf);
        }

        public GetPropertyRequestEnvelope decode(long seqNumber, SequenceNumberQueueEntry reqCache, ForwarderClientState clientCache, XDecodeBuffer inBuffer) {
            return GetPropertyRequestEnvelope.decode(seqNumber, reqCache, clientCache, inBuffer);
        }

        // Remaps the window through translateXID and both atoms through translateAtom, and takes a
        // fresh client index and sequence number from the translator. deleteFlag, offset and
        // propLen are copied unchanged.
        public RawGetPropertyRequest translate(RawGetPropertyRequest request, ITranslator translator) {
            return new RawGetPropertyRequest(
                translator.getClientIndex(),
                translator.getSequenceNumber(),
                request.deleteFlag,
                new RawWINDOW(translator.translateXID(request.wid.xid)),
                new RawATOM(translator.translateAtom(request.propertyID.value)),
                new RawATOM(translator.translateAtom(request.typeID.value)),
                request.offset,
                request.propLen
            );
        }
    };

    public GetPropertyRequestEnvelope(RawGetPropertyRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // 24 bytes: the 4-byte header plus five 4-byte fields.
        return 24;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outBuffer) {
        // Reserves exactly the 20 body bytes that the static writeBody fills.
        final XByteBuffer buf = outBuffer.need(20);

        writeBody(request, buf);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer outBuffer) {
        encode(request, clientCache, requestCache, outBuffer);
    }

    // Request Field Sets.

    @Override
    public RequestFieldSet[] getFieldSets() {
        return new RequestFieldSet[] {
            new FieldSet1(this),
            new FieldSet2(this)
        };
    }

    /**
     * Keys on deleteFlag and wid. Its encode sends only propertyID, typeID, offset and propLen,
     * and its decode supplies the two key values from its own fields.
     */
    public final static class FieldSet1 implements RequestFieldSet<RawGetPropertyRequest> {
        private final byte deleteFlag;
        private final RawWINDOW wid;

        @SuppressWarnings("unchecked")
        public FieldSet1(XRequestEnvelope<RawGetPropertyRequest> envelope) {
            final RawGetPropertyRequest request = envelope.getRequest();

            deleteFlag = request.deleteFlag;
            wid = request.wid;
        }

        public OpCode getMajorOpCode() {
            return OpCode.GET_PROPERTY;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        /**
         * deleteFlag and wid are deliberately not written, so nothing in the stream represents
         * them. The other four fields use the same caches and order as the full encode.
         */
        public void encode(XRequestEnvelope<RawGetPropertyRequest> envelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer outBuffer) {
            final RawGetPropertyRequest request = envelope.getRequest();

            // Encode the information for the fields not in our field set.
            // - propertyID.
            outBuffer.encodeCARD32asInt(request.propertyID.value, clientCache.requestCache.getIntCache("RawGetPropertyRequest.propertyID.value", 0, 7), 32, 7);

            // - typeID.
            outBuffer.encodeCARD32asInt(request.typeID.value, clientCache.requestCache.getIntCache("RawGetPropertyRequest.typeID.value", 0, 7), 32, 7);

            // - offset.
            outBuffer.encodeCARD32asInt(request.offset, clientCache.requestCache.getIntCache("RawGetPropertyRequest.offset", 0, 2), 32, 2);

            // - propLen.
            outBuffer.encodeCARD32asInt(request.propLen, clientCache.requestCache.getIntCache("RawGetPropertyRequest.propLen", 0, 8), 32, 8);
        }

        /**
         * The returned request takes deleteFlag and wid from this set's stored fields rather than
         * from the stream. Only the four non-key fields are read, in the order FieldSet1.encode
         * wrote them.
         */
        public XRequestEnvelope<RawGetPropertyRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer inBuffer) {
            // Initialize the fields not in our field set.
            // - propertyID.
            RawATOM propertyID = new RawATOM(inBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetPropertyRequest.propertyID.value", 0, 7), 32, 7));

            // - typeID.
            RawATOM typeID = new RawATOM(inBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetPropertyRequest.typeID.value", 0, 7), 32, 7));

            // - offset.
            int offset = inBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetPropertyRequest.offset", 0, 2), 32, 2);

            // - propLen.
            int propLen = inBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetPropertyRequest.propLen", 0, 8), 32, 8);

            // Create the request.
            RawGetPropertyRequest request = new RawGetPropertyRequest(clientCache.index, sequenceNumber, deleteFlag, wid, propertyID, typeID, offset, propLen);

            // Create the envelope.
            return new GetPropertyRequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            // Starts from the opcode ordinal and folds in deleteFlag and wid's hash with
            // multiplier 31. It uses exactly the fields that equals compares, so equal sets hash
            // alike.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + (int) deleteFlag;
            result = 31 * result + (int) wid.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;

            // The exact-class check means a FieldSet2 is never equal to a FieldSet1, even with the
            // same deleteFlag.
            if (obj == null || getClass() != obj.getClass())
                return false;

            FieldSet1 that = (FieldSet1) obj;

            if (this.deleteFlag != that.deleteFlag)
                return false;
            // The window is compared with equals, not by reference, so two RawWINDOW objects with
            // matching state count as the same key.
            if (!this.wid.equals(that.wid))
                return false;

            return true;
        }

        @Override
        public String toString() {
            return "GetPropertyRequestEnvelope.FieldSet1[deleteFlag, wid]";
        }
    }

    /**
     * Keys on deleteFlag alone, so wid must travel in the stream along with the other four fields.
     */
    public final static class FieldSet2 implements RequestFieldSet<RawGetPropertyRequest> {
        private final byte deleteFlag;

        @SuppressWarnings("unchecked")
        public FieldSet2(XRequestEnvelope<RawGetPropertyRequest> envelope) {
            final RawGetPropertyRequest request = envelope.getRequest();

            deleteFlag = request.deleteFlag;
        }

        public OpCode getMajorOpCode() {
            return OpCode.GET_PROPERTY;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        /**
         * Identical to the full encode minus deleteFlag: wid is sent with its one-bit width flag
         * (set when any bit under 0xE0000000 is set), followed by the remaining four fields.
         */
        public void encode(XRequestEnvelope<RawGetPropertyRequest> envelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer outBuffer) {
            final RawGetPropertyRequest request = envelope.getRequest();

            // Encode the information for the fields not in our field set.
            // - wid.
            if ((request.wid.xid & 0xE0000000) != 0) {
                outBuffer.writeLowOrderNBits(1, 1);                                                             // Case - 32 bits.
                outBuffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
            } else {
                outBuffer.writeLowOrderNBits(0, 1);                                                             // Case - 29 bits.
                outBuffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
            }

            // - propertyID.
            outBuffer.encodeCARD32asInt(request.propertyID.value, clientCache.requestCache.getIntCache("RawGetPropertyRequest.propertyID.value", 0, 7), 32, 7);

            // - typeID.
            outBuffer.encodeCARD32asInt(request.typeID.value, clientCache.requestCache.getIntCache("RawGetPropertyRequest.typeID.value", 0, 7), 32, 7);

            // - offset.
            outBuffer.encodeCARD32asInt(request.offset, clientCache.requestCache.getIntCache("RawGetPropertyRequest.offset", 0, 2), 32, 2);

            // - propLen.
            outBuffer.encodeCARD32asInt(request.propLen, clientCache.requestCache.getIntCache("RawGetPropertyRequest.propLen", 0, 8), 32, 8);
        }

        /**
         * Reads wid's width flag and value first, then the other four fields, mirroring
         * FieldSet2.encode; deleteFlag comes from this set.
         */
        public XRequestEnvelope<RawGetPropertyRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer inBuffer) {
            // Initialize the fields not in our field set.
            // - wid.
            int wid_xid;
            if (inBuffer.readLowOrderNBits(1) == 1) {
                wid_xid = inBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);                 // Case - 32 bits.
            } else {
                wid_xid = inBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);                 // Case - 29 bits.
            }
            RawWINDOW wid = new RawWINDOW(wid_xid);

            // - propertyID.
            RawATOM propertyID = new RawATOM(inBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetPropertyRequest.propertyID.value", 0, 7), 32, 7));

            // - typeID.
            RawATOM typeID = new RawATOM(inBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetPropertyRequest.typeID.value", 0, 7), 32, 7));

            // - offset.
            int offset = inBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetPropertyRequest.offset", 0, 2), 32, 2);

            // - propLen.
            int propLen = inBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetPropertyRequest.propLen", 0, 8), 32, 8);

            // Create the request.
            RawGetPropertyRequest request = new RawGetPropertyRequest(clientCache.index, sequenceNumber, deleteFlag, wid, propertyID, typeID, offset, propLen);

            // Create the envelope.
            return new GetPropertyRequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            // Only the opcode ordinal and deleteFlag feed the hash. For example, two sets with the
            // same deleteFlag hash the same regardless of their windows, which matches equals.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + (int) deleteFlag;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;

            // Rejects any other class, including FieldSet1, so only deleteFlag decides equality
            // among FieldSet2 instances.
            if (obj == null || getClass() != obj.getClass())
                return false;

            FieldSet2 that = (FieldSet2) obj;

            if (this.deleteFlag != that.deleteFlag)
                return false;

            return true;
        }

        @Override
        public String toString() {
            return "GetPropertyRequestEnvelope.FieldSet2[deleteFlag]";
        }
    }
}
