/*
 * Wraps an X11 AllocColor request, a colormap XID plus 16-bit red, green and blue values, and
 * converts it between two forms: the 12-byte body read from or written to a socket buffer, and a
 * compressed bit stream built with per-client caches held in ForwarderClientState. The static
 * factory supplies the opcode and flags, and routes reading, decoding and XID translation to the
 * static helpers; the instance methods call the same helpers on the wrapped request. The encoder
 * and decoder must handle the fields in the same order with the same bit widths and cache keys, or
 * the compressed stream falls out of step. FieldSet1 is a second compressed path in which the
 * colormap comes from a grouping key and only the color is sent.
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
import com.meldavex.rx.xserver.clientconnector.request.RawAllocColorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Request to allocate new colormap read-only cell.
 */
public final class AllocColorRequestEnvelope extends XRequestEnvelope<RawAllocColorRequest> {

    /**
     * Request Factory
     */
    public static final IRequestFactory<RawAllocColorRequest> factory = new IRequestFactory<RawAllocColorRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.ALLOC_COLOR;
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
        public AllocColorRequestEnvelope create(RawAllocColorRequest request) {
            return new AllocColorRequestEnvelope(request);
        }

        @Override
        public AllocColorRequestEnvelope readBody(int client, long seq, byte detail, int len, XByteBuffer buffer) throws ErrorException {
            return AllocColorRequestEnvelope.readBody(client, seq, buffer);
        }

        @Override
        public AllocColorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return AllocColorRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawAllocColorRequest translate(RawAllocColorRequest request, ITranslator translator) {
            // Only the colormap XID goes through the translator; the color components are copied
            // unchanged, and the request is rebuilt under the translator's client index and
            // sequence number rather than the original ones.
            int xid = translator.translateXID(request.colormap.xid);
            RawCOLORMAP colormap = new RawCOLORMAP(xid);
            return new RawAllocColorRequest(translator.getClientIndex(), translator.getSequenceNumber(), colormap, request.red, request.green, request.blue);
        }
    };

    /**
     * Create request from data.
     * @param clientIndex client index.
     * @param sequenceNumber request sequence number.
     * @param colormap colormap XID.
     * @param red red value.
     * @param green green value.
     * @param blue blue value.
     */
    public static AllocColorRequestEnvelope create(int clientIndex, long sequenceNumber, RawCOLORMAP colormap, int red, int green, int blue) {
        RawAllocColorRequest request = new RawAllocColorRequest(clientIndex, sequenceNumber, colormap, red, green, blue);
        return new AllocColorRequestEnvelope(request);
    }

    /**
     * Read body from socket.
     */
    public static AllocColorRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // colormap.
        int xid = buffer.getCARD32asInt();
        // The body is read in wire order: a 4-byte colormap, three 2-byte color components, then 2
        // pad bytes, 12 bytes in all.
        RawCOLORMAP colormap = new RawCOLORMAP(xid);
        // color itself.
        int red = buffer.getCARD16();
        int green = buffer.getCARD16();
        int blue = buffer.getCARD16();
        // Skipping the two pad bytes leaves the buffer at the end of this 12-byte body; without it
        // the next read would start two bytes early.
        buffer.skipPAD8(2);
        RawAllocColorRequest request = new RawAllocColorRequest(clientIndex, sequenceNumber, colormap, red, green, blue);
        return new AllocColorRequestEnvelope(request);
    }

    /**
     * Write body to socket.
     */
    public static void writeBody(RawAllocColorRequest request, XByteBuffer buffer) {
        // colormap.
        buffer.putCARD32asInt(request.colormap.xid);
        // color itself.
        buffer.putCARD16(request.red);
        buffer.putCARD16(request.green);
        buffer.putCARD16(request.blue);
        // The two pad bytes make the written body exactly the 12 bytes that
        // writeBody(OutputBuffer) reserves.
        buffer.putPAD8(2);
    }

    /**
     * Decode body from compressed buffer.
     */
    public static AllocColorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // colormap.
        int xid;
        // A one-bit flag written by encode picks the XID width: 1 means all 32 bits were sent, 0
        // means only the low 29 bits were, because the top three bits are zero.
        if (buffer.readLowOrderNBits(1) == 1) {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 32);
        }
        else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 29);
        }
        RawCOLORMAP colormap = new RawCOLORMAP(xid);
        // color itself.
        int red = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawAllocColorRequest.red", 8), 16);
        requestCache.put("red", red);
        int green = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawAllocColorRequest.green", 8), 16);
        requestCache.put("green", green);
        int blue = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawAllocColorRequest.blue", 8), 16);
        requestCache.put("blue", blue);
        // The client index comes from clientCache rather than from a parameter, because the
        // compressed stream does not carry it.
        RawAllocColorRequest request = new RawAllocColorRequest(clientCache.index, sequenceNumber, colormap, red, green, blue);
        return new AllocColorRequestEnvelope(request);
    }

    /**
     * Encode body into compressed buffer.
     */
    public static void encode(RawAllocColorRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // colormap.
        if ((request.colormap.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.colormap.xid, clientCache.requestCache.colormapCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.colormap.xid, clientCache.requestCache.colormapCache, 29);
        }
        // color itself.
        requestCache.put("red", request.red);
        buffer.encodeCARD16(request.red, clientCache.requestCache.getShortCache("RawAllocColorRequest.red", 8), 16);
        requestCache.put("green", request.green);
        buffer.encodeCARD16(request.green, clientCache.requestCache.getShortCache("RawAllocColorRequest.green", 8), 16);
        requestCache.put("blue", request.blue);
        buffer.encodeCARD16(request.blue, clientCache.requestCache.getShortCache("RawAllocColorRequest.blue", 8), 16);
    }

    public AllocColorRequestEnvelope(RawAllocColorRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // Four bytes of request header plus the 12-byte body gives 16 bytes.
        return 4 + 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Only the 12 body bytes are reserved and written here; the 4 header bytes counted in
        // getSize are not written by this method.
        XByteBuffer buffer = output.need(12);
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
     * FieldSet1 groups AllocColorRequest by colormap.
     */
    public static final class FieldSet1 implements RequestFieldSet<RawAllocColorRequest> {

        /**
         * Captured from the envelope when the set is built. It is the grouping key, and decode
         * reuses it instead of reading a colormap from the stream.
         */
        private final RawCOLORMAP colormap;

        public FieldSet1(XRequestEnvelope<RawAllocColorRequest> envelope) {
            RawAllocColorRequest request = envelope.getRequest();
            this.colormap = request.colormap;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.ALLOC_COLOR;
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
        public void encode(XRequestEnvelope<RawAllocColorRequest> envelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
            // Unlike the envelope's own encode, this writes no colormap flag or XID, only the
            // three components. A stream written this way can only be decoded by a FieldSet1 that
            // holds the same colormap.
            RawAllocColorRequest request = envelope.getRequest();
            // color itself.
            requestCache.put("red", request.red);
            buffer.encodeCARD16(request.red, clientCache.requestCache.getShortCache("RawAllocColorRequest.red", 8), 16);
            requestCache.put("green", request.green);
            buffer.encodeCARD16(request.green, clientCache.requestCache.getShortCache("RawAllocColorRequest.green", 8), 16);
            requestCache.put("blue", request.blue);
            buffer.encodeCARD16(request.blue, clientCache.requestCache.getShortCache("RawAllocColorRequest.blue", 8), 16);
        }

        @Override
        public XRequestEnvelope<RawAllocColorRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
            // Mirrors encode above with the same cache keys and order, and is the envelope's
            // decode without the colormap step.
            int red = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawAllocColorRequest.red", 8), 16);
            requestCache.put("red", red);
            int green = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawAllocColorRequest.green", 8), 16);
            requestCache.put("green", green);
            int blue = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawAllocColorRequest.blue", 8), 16);
            requestCache.put("blue", blue);
            RawAllocColorRequest request = new RawAllocColorRequest(clientCache.index, sequenceNumber, this.colormap, red, green, blue);
            return new AllocColorRequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            // Mixing in the opcode ordinal means field sets from different request types that
            // share a colormap get different hashes.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + this.colormap.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Comparing with getClass means a field set of any other class never equals this one,
            // even if its colormap is equal.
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
            return "AllocColorRequestEnvelope.FieldSet1[colormap]";
        }
    }

} // AllocColorRequestEnvelope
