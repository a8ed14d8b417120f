/*
 * Carries a RandR GetMonitors request between three forms: the plain 8-byte wire body that
 * readBody reads and writeBody writes, the compressed bit stream that encode and decode handle,
 * and a replayed copy built by the factory's translate. The request holds a window XID, a
 * getActive flag and two padding fields. The shared factory lets generic request handling find
 * this type by its major and minor opcodes and send parsing and decoding here. encode and decode
 * must take fields in the same order and use the same per-client window cache, or the compressed
 * stream falls out of step.
 */
package com.meldavex.rx.xprotocol.envelope.request.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetMonitorsRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRGetMonitorsRequestEnvelope extends XRequestEnvelope<RawRRGetMonitorsRequest> {
    /**
     * Stateless singleton with no fields. Its readBody drops the detail byte and length because
     * this body always has a fixed 8-byte layout.
     */
    public static final IRequestFactory<RawRRGetMonitorsRequest> factory = new IRequestFactory<RawRRGetMonitorsRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RANDR;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return RandROpCode.RRGetMonitors;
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
        public RRGetMonitorsRequestEnvelope create(RawRRGetMonitorsRequest request) {
            return new RRGetMonitorsRequestEnvelope(request);
        }

        @Override
        public RRGetMonitorsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return RRGetMonitorsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public RRGetMonitorsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return RRGetMonitorsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawRRGetMonitorsRequest translate(RawRRGetMonitorsRequest request, ITranslator translator) {
            // Only the window XID is remapped through the translator. The client index and
            // sequence number come from the translator, while getActive and both padding values
            // are copied unchanged.
            int window = translator.translateXID(request.window.xid);
            return new RawRRGetMonitorsRequest(translator.getClientIndex(), translator.getSequenceNumber(), new RawWINDOW(window), request.getActive, request.pad0, request.pad1);
        }
    };

    public static RRGetMonitorsRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window, int getActive, int padding1, int padding2) {
        RawRRGetMonitorsRequest request = new RawRRGetMonitorsRequest(clientIndex, sequenceNumber, window, getActive, padding1, padding2);
        return new RRGetMonitorsRequestEnvelope(request);
    }

    /**
     * Reads the body in wire order: a 4-byte window XID, a 1-byte getActive, a 1-byte pad and a
     * 2-byte pad, 8 bytes in total.
     */
    public static RRGetMonitorsRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int windowXid = buffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(windowXid);
        int getActive = buffer.getCARD8asInt();
        int pad1 = buffer.getCARD8asInt();
        int pad2 = buffer.getCARD16();
        RawRRGetMonitorsRequest request = new RawRRGetMonitorsRequest(clientIndex, sequenceNumber, window, getActive, pad1, pad2);
        return new RRGetMonitorsRequestEnvelope(request);
    }

    /**
     * Writes the fields in the same order and widths that readBody reads them.
     */
    public static void writeBody(RawRRGetMonitorsRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.window.xid);
        buffer.putCARD8asInt(request.getActive);
        buffer.putCARD8asInt(request.pad0);
        buffer.putCARD16(request.pad1);
    }

    public static RRGetMonitorsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int windowXID;
        // A leading 1-bit flag picks the width: 1 means the XID was coded with 32 bits, 0 with 29.
        // Both paths use the per-client window cache, matching encode.
        if(buffer.readLowOrderNBits(1) == 1) {
            windowXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        }
        else {
            windowXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW window = new RawWINDOW(windowXID);

        // getActive is decoded as an XBoolean enumeration value, then the two padding fields as
        // plain 8- and 16-bit values, in the order encode wrote them.
        int getActive = buffer.decodeENUMasInt(XBoolean.class);
        int pad1 = buffer.decodeCARD8asInt();
        int pad2 = buffer.decodeCARD16();
        RawRRGetMonitorsRequest request = new RawRRGetMonitorsRequest(clientCache.index, sequenceNumber, window, getActive, pad1, pad2);
        return new RRGetMonitorsRequestEnvelope(request);
    }

    public static void encode(RawRRGetMonitorsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // 0xE0000000 tests the top three bits. If any is set the XID needs all 32 bits; otherwise
        // it fits in 29. For example, 0x00400001 takes flag 0 and 29 bits, while 0x20000005 has
        // bit 29 set and takes flag 1 and 32 bits.
        if((request.window.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
        }

        buffer.encodeENUMasInt(request.getActive, XBoolean.class);
        buffer.encodeCARD8asInt(request.pad0);
        buffer.encodeCARD16(request.pad1);
    }

    public RRGetMonitorsRequestEnvelope(RawRRGetMonitorsRequest aRequest) {
        super(aRequest);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // Total request size in bytes. writeBody below fills only the 8-byte body, so 4 bytes are
        // not written by this class.
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> sink) {
        XByteBuffer out = sink.need(8);
        writeBody(request, out);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
