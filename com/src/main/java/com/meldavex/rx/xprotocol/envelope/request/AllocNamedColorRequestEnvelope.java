/*
 * Wraps an X11 AllocNamedColor request, a colormap XID plus a color name, and converts it between
 * a socket byte form and a compressed bit stream built with per-client caches. The static getSize
 * works out the padded request length; the instance getSize calls it, and writeBody repeats the
 * same sum without the header. The factory routes reading, decoding and XID translation to the
 * static helpers. In both directions the name length is handled before the name text, because the
 * text decoder needs that length. FieldSet1 keeps the colormap as a grouping key and sends only
 * the name.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLOR_NAME;
import com.meldavex.rx.xserver.clientconnector.request.RawAllocNamedColorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Request to allocate a colormap cell by color name.
 */
public final class AllocNamedColorRequestEnvelope extends XRequestEnvelope<RawAllocNamedColorRequest> {

    /**
     * Compute total size of the request in bytes.
     * @param request request.
     */
    public static int getSize(RawAllocNamedColorRequest request) {
        // The fixed part is 4 header bytes plus an 8-byte body prefix: colormap 4, name length 2,
        // pad 2. The name's length and XByteBuffer.pad of that length are then added. For a
        // 3-character name this gives 15 plus pad(3).
        int size = 4 + 8;
        size += request.colorname.name.length();
        size += XByteBuffer.pad(request.colorname.name.length());
        return size;
    }

    /**
     * Request Factory
     */
    public static final IRequestFactory<RawAllocNamedColorRequest> factory = new IRequestFactory<RawAllocNamedColorRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.ALLOC_NAMED_COLOR;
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
            return true;
        }

        @Override
        public AllocNamedColorRequestEnvelope create(RawAllocNamedColorRequest request) {
            return new AllocNamedColorRequestEnvelope(request);
        }

        @Override
        public AllocNamedColorRequestEnvelope readBody(int client, long seq, byte detail, int len, XByteBuffer buffer) throws ErrorException {
            return AllocNamedColorRequestEnvelope.readBody(client, seq, len, buffer);
        }

        @Override
        public AllocNamedColorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return AllocNamedColorRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawAllocNamedColorRequest translate(RawAllocNamedColorRequest request, ITranslator translator) {
            // Only the colormap XID is translated; the color name object is passed through as is,
            // under the translator's client index and sequence number.
            int xid = translator.translateXID(request.colormap.xid);
            RawCOLORMAP colormap = new RawCOLORMAP(xid);
            return new RawAllocNamedColorRequest(translator.getClientIndex(), translator.getSequenceNumber(), colormap, request.colorname);
        }
    };

    /**
     * Create request from data.
     *
     * @param clientIndex client index.
     * @param sequenceNumber request sequence number.
     * @param colormap colormap XID.
     * @param colorname color name.
     */
    public static AllocNamedColorRequestEnvelope create(int clientIndex, long sequenceNumber, RawCOLORMAP colormap, RawCOLOR_NAME colorname) {
        RawAllocNamedColorRequest request = new RawAllocNamedColorRequest(clientIndex, sequenceNumber, colormap, colorname);
        return new AllocNamedColorRequestEnvelope(request);
    }

    /**
     * Read body from socket.
     */
    public static AllocNamedColorRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
        // colormap.
        int xid = buffer.getCARD32asInt();
        RawCOLORMAP colormap = new RawCOLORMAP(xid);
        // color name.
        int n = buffer.getCARD16();
        // Two pad bytes follow the 2-byte length on the wire, so they are skipped before the name
        // is read.
        buffer.skipPAD8(2);
        // The name is read using the length n taken from the body just above.
        String str = buffer.getSTRING8(n, true);
        RawCOLOR_NAME colorname = new RawCOLOR_NAME(n, str);

        RawAllocNamedColorRequest request = new RawAllocNamedColorRequest(clientIndex, sequenceNumber, colormap, colorname);
        return new AllocNamedColorRequestEnvelope(request);
    }

    /**
     * Write body to socket.
     */
    public static void writeBody(RawAllocNamedColorRequest request, XByteBuffer buffer) {
        // colormap.
        buffer.putCARD32asInt(request.colormap.xid);
        // color name len + padding.
        buffer.putCARD16(request.colorname.nameBytes);
        // These pad bytes match the two that readBody skips after the length.
        buffer.putPAD8(2);
        // actual color name.
        buffer.putSTRING8(request.colorname.name, true);
    }

    /**
     * Decode body from compressed buffer.
     */
    public static AllocNamedColorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // colormap.
        int xid;
        // The same one-bit width flag as AllocColor: 1 selects a full 32-bit XID, 0 a 29-bit one.
        if (buffer.readLowOrderNBits(1) == 1) {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 32);
        }
        else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 29);
        }
        RawCOLORMAP colormap = new RawCOLORMAP(xid);
        // color name.
        int n = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawAllocNamedColorRequest.colorname.nameBytes", 0, 6), 16, 6);
        // The text goes through polyText8TextCompressor, held in clientCache.requestCache. Unlike
        // AllocColor, nothing is recorded in requestCache here.
        String str = buffer.decodeString(n, clientCache.requestCache.polyText8TextCompressor);
        RawCOLOR_NAME colorname = new RawCOLOR_NAME(n, str);
        RawAllocNamedColorRequest request = new RawAllocNamedColorRequest(clientCache.index, sequenceNumber, colormap, colorname);
        return new AllocNamedColorRequestEnvelope(request);
    }

    /**
     * Encode body into compressed buffer.
     */
    public static void encode(RawAllocNamedColorRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // colormap.
        if ((request.colormap.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.colormap.xid, clientCache.requestCache.colormapCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.colormap.xid, clientCache.requestCache.colormapCache, 29);
        }
        // color name len.
        buffer.encodeCARD16(request.colorname.nameBytes, clientCache.requestCache.getShortCache("RawAllocNamedColorRequest.colorname.nameBytes", 0, 6), 16, 6);
        // actual color name.
        buffer.encodeString(request.colorname.name, clientCache.requestCache.polyText8TextCompressor);
    }

    public AllocNamedColorRequestEnvelope(RawAllocNamedColorRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // Delegates to the static getSize so the size rule lives in one place.
        return AllocNamedColorRequestEnvelope.getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // This is the static getSize minus the 4-byte header: 8 fixed body bytes plus the name
        // plus padding. The sum is repeated here rather than shared, so any change to getSize must
        // also be made here.
        int size = 4 + 8 - 4;
        size += request.colorname.name.length();
        size += XByteBuffer.pad(request.colorname.name.length());
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

    @Override
    public RequestFieldSet[] getFieldSets() {
        // There is a single field set, keyed on the colormap.
        return new RequestFieldSet[] { new FieldSet1(this) };
    }

    /**
     * FieldSet1 groups AllocNamedColorRequest by colormap.
     */
    public static final class FieldSet1 implements RequestFieldSet<RawAllocNamedColorRequest> {

        /**
         * Taken from the envelope at construction. decode supplies it in place of a colormap from
         * the stream.
         */
        private final RawCOLORMAP colormap;

        public FieldSet1(XRequestEnvelope<RawAllocNamedColorRequest> envelope) {
            RawAllocNamedColorRequest request = envelope.getRequest();
            this.colormap = request.colormap;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.ALLOC_NAMED_COLOR;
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
            return true;
        }

        @Override
        public void encode(XRequestEnvelope<RawAllocNamedColorRequest> envelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
            // Only the name length and the name text are written, with no colormap flag or XID, so
            // the reader must be a FieldSet1 holding the same colormap.
            RawAllocNamedColorRequest request = envelope.getRequest();
            // color name len.
            buffer.encodeCARD16(request.colorname.nameBytes, clientCache.requestCache.getShortCache("RawAllocNamedColorRequest.colorname.nameBytes", 0, 6), 16, 6);
            // actual color name.
            buffer.encodeString(request.colorname.name, clientCache.requestCache.polyText8TextCompressor);
        }

        @Override
        public XRequestEnvelope<RawAllocNamedColorRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
            // color name.
            int n = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawAllocNamedColorRequest.colorname.nameBytes", 0, 6), 16, 6);
            String str = buffer.decodeString(n, clientCache.requestCache.polyText8TextCompressor);
            RawCOLOR_NAME colorname = new RawCOLOR_NAME(n, str);
            RawAllocNamedColorRequest request = new RawAllocNamedColorRequest(clientCache.index, sequenceNumber, this.colormap, colorname);
            return new AllocNamedColorRequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            // The opcode ordinal and the colormap hash are combined, so sets that share a colormap
            // but differ in request type get different hashes.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + this.colormap.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // The exact-class check means this set never equals the AllocColor FieldSet1 or any
            // other class, even when the colormaps are equal.
            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }
            FieldSet1 that = (FieldSet1) obj;
            // start comparing data.
            if (!this.colormap.equals(that.colormap)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "AllocNamedColorRequestEnvelope.FieldSet1[colormap]";
        }
    }

} // AllocNamedColorRequestEnvelope
