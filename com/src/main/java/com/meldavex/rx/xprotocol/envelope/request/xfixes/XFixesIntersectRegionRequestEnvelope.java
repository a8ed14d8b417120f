/*
 * Wraps an XFixes IntersectRegion request made of three region XIDs: two sources and a
 * destination. It converts the request between the raw wire body, a compressed bit stream and a
 * translated replay copy. readBody, writeBody, encode, decode and translate all handle the fields
 * in the same order: source1, source2, destination. All three XIDs in encode and decode pass
 * through the one per-client regionCache. Each coded value therefore depends on the ones before
 * it, and reordering fields on one side only would desynchronise the cache.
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
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesIntersectRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesIntersectRegionRequestEnvelope extends XRequestEnvelope<RawXFixesIntersectRegionRequest> {

    /**
     * Factory for XFIXES/XFixesIntersectRegion, marked as sequenced and not synchronous. readBody
     * and decode delegate to the static methods, and the detail byte and readableBytes are not
     * consulted.
     */
    public static final IRequestFactory<RawXFixesIntersectRegionRequest> factory = new IRequestFactory<RawXFixesIntersectRegionRequest>() {

        public OpCode getMajorOpCode() { return OpCode.XFIXES; }
        public Enum getMinorOpCode() { return XFixesOpCode.XFixesIntersectRegion; }
        public boolean hasSequenceNumber() { return true; }
        public boolean isSynchronous() { return false; }
        public XFixesIntersectRegionRequestEnvelope create(RawXFixesIntersectRegionRequest request) { return new XFixesIntersectRegionRequestEnvelope(request); }
        public XFixesIntersectRegionRequestEnvelope readBody(int client, long sequenceNumber, byte detail, int readableBytes, XByteBuffer inputStream) throws ErrorException { return XFixesIntersectRegionRequestEnvelope.readBody(client, sequenceNumber, inputStream); }
        public XFixesIntersectRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) { return XFixesIntersectRegionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer); }
        // Maps each of the three region XIDs separately through translateXID, then builds a new
        // request stamped with the translator's client index and sequence number instead of the
        // source's.
        public RawXFixesIntersectRegionRequest translate(RawXFixesIntersectRegionRequest source, ITranslator translator) {
            int translatedSource1XID = translator.translateXID(source.source1.xid);
            RawREGION source1 = new RawREGION(translatedSource1XID);
            int translatedSource2XID = translator.translateXID(source.source2.xid);
            RawREGION source2 = new RawREGION(translatedSource2XID);
            int translatedDestinationXID = translator.translateXID(source.destination.xid);
            RawREGION destination = new RawREGION(translatedDestinationXID);
            RawXFixesIntersectRegionRequest XFixesIntersectRegionRequest = new RawXFixesIntersectRegionRequest(translator.getClientIndex(), translator.getSequenceNumber(), source1, source2, destination);
            return XFixesIntersectRegionRequest;
        }
    };

    public static XFixesIntersectRegionRequestEnvelope create(int client, long sequenceNumber, RawREGION source1, RawREGION source2, RawREGION destination) {
        RawXFixesIntersectRegionRequest request = new RawXFixesIntersectRegionRequest(client, sequenceNumber, source1, source2, destination);
        return new XFixesIntersectRegionRequestEnvelope(request);
    }

    /**
     * Reads three consecutive CARD32 values, 12 bytes in all. The order is source1, then source2,
     * then destination, which is the order writeBody emits.
     */
    public static XFixesIntersectRegionRequestEnvelope readBody(int client, long sequenceNumber, XByteBuffer inputStream) throws ErrorException {
        int source1XID = inputStream.getCARD32asInt();
        RawREGION source1 = new RawREGION(source1XID);
        int source2XID = inputStream.getCARD32asInt();
        RawREGION source2 = new RawREGION(source2XID);
        int destinationXID = inputStream.getCARD32asInt();
        RawREGION destination = new RawREGION(destinationXID);
        RawXFixesIntersectRegionRequest request = new RawXFixesIntersectRegionRequest(client, sequenceNumber, source1, source2, destination);
        return new XFixesIntersectRegionRequestEnvelope(request);
    }

    public static void writeBody(RawXFixesIntersectRegionRequest request, XByteBuffer outputStream) {
        outputStream.putCARD32asInt(request.source1.xid);
        outputStream.putCARD32asInt(request.source2.xid);
        outputStream.putCARD32asInt(request.destination.xid);
    }

    public static XFixesIntersectRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queueEntry, ForwarderClientState clientState, XDecodeBuffer decoder) {
        // Each field is a flag bit followed by its XID at 32 or 29 bits. The three fields share
        // regionCache, so the second decode sees the cache as the first left it, exactly as on the
        // encoding side.
        int source1XID = (((int)decoder.readLowOrderNBits(1) == 1)? /* upper 3 bits set -> 32 bits */ (int)decoder.decodeCARD32asInt(clientState.requestCache.regionCache, 32) : /* else 29 bits */(int)decoder.decodeCARD32asInt(clientState.requestCache.regionCache, 29));

        RawREGION source1 = new RawREGION(source1XID);
        int source2XID = (((int)decoder.readLowOrderNBits(1) == 1)? /* upper 3 bits set -> 32 bits */ (int)decoder.decodeCARD32asInt(clientState.requestCache.regionCache, 32) : /* else 29 bits */(int)decoder.decodeCARD32asInt(clientState.requestCache.regionCache, 29));

        RawREGION source2 = new RawREGION(source2XID);
        int destinationXID = (((int)decoder.readLowOrderNBits(1) == 1)? /* upper 3 bits set -> 32 bits */ (int)decoder.decodeCARD32asInt(clientState.requestCache.regionCache, 32) : /* else 29 bits */(int)decoder.decodeCARD32asInt(clientState.requestCache.regionCache, 29));

        RawREGION destination = new RawREGION(destinationXID);
        // The owning client is taken from clientState.index rather than passed in.
        RawXFixesIntersectRegionRequest request = new RawXFixesIntersectRegionRequest(clientState.index, sequenceNumber, source1, source2, destination);
        return new XFixesIntersectRegionRequestEnvelope(request);
    }

    public static void encode(RawXFixesIntersectRegionRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encoder) {
        // Each XID picks its width on its own. For example, source1 = 0x00200001 gets flag 0 and
        // 29 bits, source2 = 0xC0000002 gets flag 1 and 32 bits, and destination = 0x00200003 gets
        // flag 0 and 29 bits. The stream is then three flag-plus-value pairs of mixed widths.
        if ((request.source1.xid & 0xE0000000)!=0) { // upper 3 bits set: 32-bit resolution
            encoder.writeLowOrderNBits(1, 1);
            encoder.encodeCARD32asInt(request.source1.xid, clientState.requestCache.regionCache, 32);
        } else { // use 29-bit resolution since upper 3 bits are 0
            encoder.writeLowOrderNBits(0, 1);
            encoder.encodeCARD32asInt(request.source1.xid, clientState.requestCache.regionCache, 29);
        }
        // Written after source1, so regionCache already holds source1's update when source2 is
        // coded. decode relies on this ordering.
        if ((request.source2.xid & 0xE0000000)!=0) { // upper 3 bits set: 32-bit resolution
            encoder.writeLowOrderNBits(1, 1);
            encoder.encodeCARD32asInt(request.source2.xid, clientState.requestCache.regionCache, 32);
        } else { // use 29-bit resolution since upper 3 bits are 0
            encoder.writeLowOrderNBits(0, 1);
            encoder.encodeCARD32asInt(request.source2.xid, clientState.requestCache.regionCache, 29);
        }
        // The destination goes last, matching the third read in decode and the third CARD32 in
        // writeBody.
        if ((request.destination.xid & 0xE0000000)!=0) { // upper 3 bits set: 32-bit resolution
            encoder.writeLowOrderNBits(1, 1);
            encoder.encodeCARD32asInt(request.destination.xid, clientState.requestCache.regionCache, 32);
        } else { // use 29-bit resolution since upper 3 bits are 0
            encoder.writeLowOrderNBits(0, 1);
            encoder.encodeCARD32asInt(request.destination.xid, clientState.requestCache.regionCache, 29);
        }
    }

    public XFixesIntersectRegionRequestEnvelope (RawXFixesIntersectRegionRequest request) {
        super(request);
    }

    public int getSize() {
        return 16; //4 fields * 4 bytes
    }

    public void writeBody(OutputBuffer<XByteBuffer> outputStream) {
        // Reserves 12 bytes for the three 4-byte XIDs that the static writeBody writes. This is 4
        // less than the 16 reported by getSize.
        XByteBuffer buffer = outputStream.need(12);
        writeBody(request, buffer);
    }

    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encoder) {
        encode(request, clientState, queueEntry, encoder);
    }
}
