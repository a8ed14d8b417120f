/*
 * Wraps an XFixes SubtractRegion request, which carries three region XIDs (two sources and a
 * destination), and converts it between the X wire body, the compressed forwarder bit stream and a
 * replayed copy with remapped IDs. Generic request handling reaches it through the static factory,
 * and the instance methods pass the wrapped request to the static helpers. All three IDs go
 * through one shared region cache in the fixed order source1, source2, destination. encode and
 * decode must keep that order and the flag bit before each ID identical.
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
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSubtractRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesSubtractRegionRequestEnvelope extends XRequestEnvelope<RawXFixesSubtractRegionRequest> {

    /**
     * Tells generic request handling that this request carries a sequence number and is not
     * synchronous, and sends each operation to the static methods of the envelope.
     */
    public final static IRequestFactory<RawXFixesSubtractRegionRequest> factory = new IRequestFactory<RawXFixesSubtractRegionRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XFIXES;
        }

        @Override
        public Enum getMinorOpCode() {
            return XFixesOpCode.XFixesSubtractRegion;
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
        public XFixesSubtractRegionRequestEnvelope create(RawXFixesSubtractRegionRequest request) {
            return new XFixesSubtractRegionRequestEnvelope(request);
        }

        @Override
        public XFixesSubtractRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int remainingSize, XByteBuffer buffer) throws ErrorException {
            return XFixesSubtractRegionRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XFixesSubtractRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState forwarderClientState, XDecodeBuffer decodeBuffer) {
            return XFixesSubtractRegionRequestEnvelope.decode(sequenceNumber, sequenceNumberQueueEntry, forwarderClientState, decodeBuffer);
        }

        // All three region IDs name server resources, so each is remapped separately. The client
        // index and sequence number are taken from the translator.
        @Override
        public RawXFixesSubtractRegionRequest translate(RawXFixesSubtractRegionRequest request, ITranslator translator) {
            int source1 = translator.translateXID(request.source1.xid);
            int source2 = translator.translateXID(request.source2.xid);
            int destination = translator.translateXID(request.destination.xid);

            return new RawXFixesSubtractRegionRequest(translator.getClientIndex(), translator.getSequenceNumber(), new RawREGION(source1),
                    new RawREGION(source2), new RawREGION(destination));
        }
    };

    /**
     * Builds an envelope from regions that are already typed; no ID remapping happens here.
     */
    public static XFixesSubtractRegionRequestEnvelope create(int clientIndex, long sequenceNumber, RawREGION source1, RawREGION source2, RawREGION destination) {
        RawXFixesSubtractRegionRequest request = new RawXFixesSubtractRegionRequest(clientIndex, sequenceNumber, source1, source2, destination);
        return new XFixesSubtractRegionRequestEnvelope(request);
    }

    /**
     * Reads three consecutive CARD32 values in wire order source1, source2, destination. writeBody
     * emits them in the same order, and swapping two reads would exchange the operands of the
     * subtraction.
     */
    public static XFixesSubtractRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int source1 = buffer.getCARD32asInt();
        int source2 = buffer.getCARD32asInt();
        int destination = buffer.getCARD32asInt();
        RawXFixesSubtractRegionRequest request = new RawXFixesSubtractRegionRequest(clientIndex, sequenceNumber, new RawREGION(source1), new RawREGION(source2), new RawREGION(destination));
        return new XFixesSubtractRegionRequestEnvelope(request);
    }

    public static void writeBody(RawXFixesSubtractRegionRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.source1.xid);
        buffer.putCARD32asInt(request.source2.xid);
        buffer.putCARD32asInt(request.destination.xid);
    }

    /**
     * Each region is read as a flag bit followed by a value coded against regionCache. The three
     * share one bit stream and one cache, so they must be read in encode's order; decoding source2
     * first would misread both sources.
     */
    public static XFixesSubtractRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState forwarderClientState, XDecodeBuffer decodeBuffer) {
        int source1;
        // A flag of 1 means the encoder sent 32 bits because one of the top three bits was set; 0
        // means a 29-bit value follows.
        int flag = (int) decodeBuffer.readLowOrderNBits(1);
        if (flag == 1)
            source1 = decodeBuffer.decodeCARD32asInt(forwarderClientState.requestCache.regionCache, 32);
        else
            source1 = decodeBuffer.decodeCARD32asInt(forwarderClientState.requestCache.regionCache, 29);

        int source2;
        // A fresh flag bit comes before each ID, so the width chosen for source1 does not affect
        // the width of source2.
        flag = (int) decodeBuffer.readLowOrderNBits(1);
        if (flag == 1)
            source2 = decodeBuffer.decodeCARD32asInt(forwarderClientState.requestCache.regionCache, 32);
        else
            source2 = decodeBuffer.decodeCARD32asInt(forwarderClientState.requestCache.regionCache, 29);

        int destination;
        flag = (int) decodeBuffer.readLowOrderNBits(1);
        if (flag == 1)
            destination = decodeBuffer.decodeCARD32asInt(forwarderClientState.requestCache.regionCache, 32);
        else
            destination = decodeBuffer.decodeCARD32asInt(forwarderClientState.requestCache.regionCache, 29);

        RawXFixesSubtractRegionRequest xFixesSubtractRegionRequest = new RawXFixesSubtractRegionRequest(forwarderClientState.index, sequenceNumber, new RawREGION(source1),
                new RawREGION(source2), new RawREGION(destination));
        return new XFixesSubtractRegionRequestEnvelope(xFixesSubtractRegionRequest);
    }

    /**
     * Example: source1 0x00600002 is written with flag 0 in 29 bits, while a destination of
     * 0xA0000001 has bit 31 set and is written with flag 1 in all 32 bits. The width is chosen for
     * each field on its own.
     */
    public static void encode(RawXFixesSubtractRegionRequest request, ForwarderClientState forwarderClientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encodeBuffer) {
        // IDs using any of the top three bits need the full 32-bit encoding
        if ((request.source1.xid & 0xe0000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.source1.xid, forwarderClientState.requestCache.regionCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.source1.xid, forwarderClientState.requestCache.regionCache, 29);
        }

        // source2 is written right after source1, matching the order in which decode reads them
        // from regionCache.
        if ((request.source2.xid & 0xe0000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.source2.xid, forwarderClientState.requestCache.regionCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.source2.xid, forwarderClientState.requestCache.regionCache, 29);
        }

        // destination comes last, so decode must read it third.
        if ((request.destination.xid & 0xe0000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.destination.xid, forwarderClientState.requestCache.regionCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.destination.xid, forwarderClientState.requestCache.regionCache, 29);
        }
    }

    public XFixesSubtractRegionRequestEnvelope(RawXFixesSubtractRegionRequest request) {
        super(request);
    }

    /**
     * 16 bytes: the 4-byte X request header plus three 4-byte region IDs.
     */
    @Override
    public int getSize() {
        return 16;
    }

    /**
     * Reserves the 12 body bytes (three CARD32 IDs) that the static writeBody fills.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        XByteBuffer buffer = outputBuffer.need(4 * 3);
        XFixesSubtractRegionRequestEnvelope.writeBody(request, buffer);
    }

    /**
     * Compresses the wrapped request into the peer's bit stream through the static encode.
     */
    @Override
    public void encode(ForwarderClientState forwarderClientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encodeBuffer) {
        XFixesSubtractRegionRequestEnvelope.encode(request, forwarderClientState, queueEntry, encodeBuffer);
    }
}
