/*
 * Wraps an XFixes TranslateRegion request (a region XID plus the offsets dx and dy) and converts
 * it between the X wire body, the compressed forwarder bit stream and a replayed copy. The static
 * factory lets generic request handling identify and build the request, and the instance methods
 * delegate to the static helpers. In the compressed form the region ID is coded with a width flag
 * against the region cache, followed by dx and then dy as INT16 values. encode and decode must
 * keep exactly that sequence.
 */
package com.meldavex.rx.xprotocol.envelope.request.xfixes;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesTranslateRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesTranslateRegionRequestEnvelope extends XRequestEnvelope<RawXFixesTranslateRegionRequest> {

    /**
     * Tells generic handling that this is a sequence-numbered, non-synchronous XFixes request, and
     * sends each operation to the static methods of the envelope.
     */
    public final static IRequestFactory<RawXFixesTranslateRegionRequest> factory = new IRequestFactory<RawXFixesTranslateRegionRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XFIXES;
        }

        @Override
        public Enum getMinorOpCode() {
            return XFixesOpCode.XFixesTranslateRegion;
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
        public XFixesTranslateRegionRequestEnvelope create(RawXFixesTranslateRegionRequest request) {
            return new XFixesTranslateRegionRequestEnvelope(request);
        }

        @Override
        public XFixesTranslateRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int remainingSize, XByteBuffer buffer) throws ErrorException {
            return XFixesTranslateRegionRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XFixesTranslateRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState forwarderClientState, XDecodeBuffer decodeBuffer) {
            return XFixesTranslateRegionRequestEnvelope.decode(sequenceNumber, sequenceNumberQueueEntry, forwarderClientState, decodeBuffer);
        }

        // Only the region is an XID and gets remapped. dx and dy are plain offsets and are copied
        // unchanged, while the client index and sequence number come from the translator.
        @Override
        public RawXFixesTranslateRegionRequest translate(RawXFixesTranslateRegionRequest request, ITranslator translator) {
            int region = translator.translateXID(request.region.xid);
            return new RawXFixesTranslateRegionRequest(translator.getClientIndex(), translator.getSequenceNumber(), new RawREGION(region), request.dx, request.dy);
        }
    };

    public static XFixesTranslateRegionRequestEnvelope create(int clientIndex, long sequenceNumber, RawREGION region, int dx, int dy) {
        RawXFixesTranslateRegionRequest request = new RawXFixesTranslateRegionRequest(clientIndex, sequenceNumber, region, dx, dy);
        return new XFixesTranslateRegionRequestEnvelope(request);
    }

    /**
     * Body layout: a CARD32 region ID followed by two INT16 offsets, which the X protocol defines
     * as signed, for 8 bytes in all.
     */
    public static XFixesTranslateRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int region = buffer.getCARD32asInt();
        int dx = buffer.getINT16asInt();
        int dy = buffer.getINT16asInt();
        RawXFixesTranslateRegionRequest request = new RawXFixesTranslateRegionRequest(clientIndex, sequenceNumber, new RawREGION(region), dx, dy);
        return new XFixesTranslateRegionRequestEnvelope(request);
    }

    /**
     * Writes the fields in the order readBody expects. At 4 + 2 + 2 bytes it fills exactly the 8
     * bytes that the instance writeBody reserves.
     */
    public static void writeBody(RawXFixesTranslateRegionRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.region.xid);
        buffer.putINT16asInt(request.dx);
        buffer.putINT16asInt(request.dy);
    }

    /**
     * Mirrors encode: the flag bit and region come first, then dx and dy. The offsets are decoded
     * without a cache argument, so only the region touches regionCache.
     */
    public static XFixesTranslateRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState forwarderClientState, XDecodeBuffer decodeBuffer) {
        int region;
        // A flag of 1 means a 32-bit region ID follows because one of its top three bits is set; 0
        // means 29 bits.
        int flag = (int) decodeBuffer.readLowOrderNBits(1);
        if (flag == 1)
            region = decodeBuffer.decodeCARD32asInt(forwarderClientState.requestCache.regionCache, 32);
        else
            region = decodeBuffer.decodeCARD32asInt(forwarderClientState.requestCache.regionCache, 29);

        int dx = decodeBuffer.decodeINT16asInt();
        int dy = decodeBuffer.decodeINT16asInt();
        RawXFixesTranslateRegionRequest xFixesTranslateRegionRequest = new RawXFixesTranslateRegionRequest(forwarderClientState.index, sequenceNumber,
                new RawREGION(region), dx, dy);
        return new XFixesTranslateRegionRequestEnvelope(xFixesTranslateRegionRequest);
    }

    /**
     * Example: region 0x01000005 has bits 29 to 31 clear, so flag 0 and a 29-bit value are
     * written. A translation of dx=10 and dy=-3 then adds two INT16 codes after it.
     */
    public static void encode(RawXFixesTranslateRegionRequest request, ForwarderClientState forwarderClientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encodeBuffer) {
        // IDs using any of the top three bits need the full 32-bit encoding
        if ((request.region.xid & 0xe0000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.region.xid, forwarderClientState.requestCache.regionCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.region.xid, forwarderClientState.requestCache.regionCache, 29);
        }

        // The offsets follow the region so that decode finds them in the same position: dx first,
        // then dy.
        encodeBuffer.encodeINT16asInt(request.dx);
        encodeBuffer.encodeINT16asInt(request.dy);

    }

    public XFixesTranslateRegionRequestEnvelope(RawXFixesTranslateRegionRequest request) {
        super(request);
    }

    /**
     * 12 bytes: the 4-byte X request header, the 4-byte region ID and two 2-byte offsets.
     */
    @Override
    public int getSize() {
        return 12;
    }

    /**
     * Reserves the 8 body bytes: the region ID plus dx and dy.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        XByteBuffer buffer = outputBuffer.need(8);
        XFixesTranslateRegionRequestEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState forwarderClientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encodeBuffer) {
        XFixesTranslateRegionRequestEnvelope.encode(request, forwarderClientState, queueEntry, encodeBuffer);
    }
}
