/*
 * Carries an XFixes CreateRegionFromBitmap request, which names the region to create and the
 * bitmap pixmap it is built from. readBody and writeBody move the two XIDs as plain CARD32 values.
 * decode and encode compress each XID to a flag bit plus a 29- or 32-bit value, with the region
 * going through the session's region cache and the bitmap through its drawable cache. translate
 * rebuilds the request with both XIDs remapped and with the translator's client index and sequence
 * number.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionFromBitmapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Fixed-size envelope: the body is always two XIDs, giving a constant total of 12 bytes.
 */
public final class XFixesCreateRegionFromBitmapRequestEnvelope extends XRequestEnvelope<RawXFixesCreateRegionFromBitmapRequest> {

    // ========================================
    // Static factory methods
    // ========================================

    public static final IRequestFactory<RawXFixesCreateRegionFromBitmapRequest> factory = new IRequestFactory<RawXFixesCreateRegionFromBitmapRequest>() {

        // Registers under the XFIXES major opcode with the CreateRegionFromBitmap minor opcode,
        // marked as having a sequence number and as not synchronous.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XFIXES;
        }

        @Override
        public Enum getMinorOpCode() {
            return XFixesOpCode.XFixesCreateRegionFromBitmap;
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
        public XFixesCreateRegionFromBitmapRequestEnvelope create(RawXFixesCreateRegionFromBitmapRequest request) {
            return new XFixesCreateRegionFromBitmapRequestEnvelope(request);
        }

        @Override
        public XFixesCreateRegionFromBitmapRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minorOpCode, int bodyLength, XByteBuffer in) throws ErrorException {
            // The body is always two CARD32 values, so the minor opcode and body length are not
            // forwarded.
            return XFixesCreateRegionFromBitmapRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public XFixesCreateRegionFromBitmapRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry,
                ForwarderClientState clientSession, XDecodeBuffer in) {
            return XFixesCreateRegionFromBitmapRequestEnvelope.decode(sequenceNumber, entry, clientSession, in);
        }

        @Override
        public RawXFixesCreateRegionFromBitmapRequest translate(RawXFixesCreateRegionFromBitmapRequest request, ITranslator translator) {
            // Create a new RawXFixesCreateRegionFromBitmapRequest with translated resources
            int regionXid = translator.translateXID(request.region.xid);
            // Region and bitmap are remapped separately, and the bitmap is rebuilt as a RawPIXMAP
            // from its translated XID.
            RawREGION region = new RawREGION(regionXid);
            int bitmapXid = translator.translateXID(request.bitmap.xid);
            RawPIXMAP bitmap = new RawPIXMAP(bitmapXid);

            // The new request takes its client index and sequence number from the translator
            // instead of the incoming request.
            return new RawXFixesCreateRegionFromBitmapRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    region, bitmap);
        }
    };

    // ========================================
    // Static create methods
    // ========================================

    // Create a new request.
    public static XFixesCreateRegionFromBitmapRequestEnvelope create(int clientIndex, long sequenceNumber,
            RawREGION region, RawPIXMAP bitmap) {

        RawXFixesCreateRegionFromBitmapRequest request =
                new RawXFixesCreateRegionFromBitmapRequest(clientIndex, sequenceNumber, region, bitmap);
        return new XFixesCreateRegionFromBitmapRequestEnvelope(request);
    }

    // ========================================
    // Static serialize methods
    // ========================================

    // Read the body of a request from a stream.
    public static XFixesCreateRegionFromBitmapRequestEnvelope readBody(int clientIndex, long sequenceNumber,
            XByteBuffer in) throws ErrorException {

        // Region is read first and bitmap second, in the same order writeBody emits them.
        int regionXid = in.getCARD32asInt();
        RawREGION region = new RawREGION(regionXid);
        int bitmapXid = in.getCARD32asInt();
        RawPIXMAP bitmap = new RawPIXMAP(bitmapXid);
        // Construct and return a request.
        RawXFixesCreateRegionFromBitmapRequest request = new RawXFixesCreateRegionFromBitmapRequest(clientIndex, sequenceNumber,
                region, bitmap);
        return new XFixesCreateRegionFromBitmapRequestEnvelope(request);
    }

    // Write the body of a request to a stream.
    public static void writeBody(RawXFixesCreateRegionFromBitmapRequest request, XByteBuffer out) {
        out.putCARD32asInt(request.region.xid);
        out.putCARD32asInt(request.bitmap.xid);
    }

    // Decode the body of the client request.
    public static XFixesCreateRegionFromBitmapRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry,
            ForwarderClientState clientSession, XDecodeBuffer in) {

        int regionXid;
        // The flag bit set by encode picks a 32-bit or 29-bit read, and the region XID uses
        // regionCache.
        if (in.readLowOrderNBits(1) == 1) {
            regionXid = in.decodeCARD32asInt(clientSession.requestCache.regionCache, 32);
        } else {
            regionXid = in.decodeCARD32asInt(clientSession.requestCache.regionCache, 29);
        }
        RawREGION region = new RawREGION(regionXid);

        int bitmapXid;
        // The bitmap is looked up in drawableCache, not in regionCache, so it shares cache state
        // with other drawable XIDs in this session's requests.
        if (in.readLowOrderNBits(1) == 1) {
            bitmapXid = in.decodeCARD32asInt(clientSession.requestCache.drawableCache, 32);
        } else {
            bitmapXid = in.decodeCARD32asInt(clientSession.requestCache.drawableCache, 29);
        }
        RawPIXMAP bitmap = new RawPIXMAP(bitmapXid);

        // Construct and return a request.
        RawXFixesCreateRegionFromBitmapRequest request =
                new RawXFixesCreateRegionFromBitmapRequest(clientSession.index, sequenceNumber, region, bitmap);
        return new XFixesCreateRegionFromBitmapRequestEnvelope(request);
    }

    // Encode the body of the client request.
    public static void encode(RawXFixesCreateRegionFromBitmapRequest request,
            ForwarderClientState clientSession, SequenceNumberQueueEntry entry, XEncodeBuffer out) {

        // If any of the top three bits is set, for example 0x40000001, the region XID needs a 1
        // flag and 32 bits. Otherwise, for example 0x00200005, it takes a 0 flag and 29 bits.
        if ((request.region.xid & 0xe0000000)!=0) {
            out.writeLowOrderNBits(1, 1);
            out.encodeCARD32asInt(request.region.xid, clientSession.requestCache.regionCache, 32);
        } else {
            out.writeLowOrderNBits(0, 1);
            out.encodeCARD32asInt(request.region.xid, clientSession.requestCache.regionCache, 29);
        }

        // The bitmap XID follows the same width rule and must go through drawableCache so that
        // decode finds the same cache state.
        if ((request.bitmap.xid & 0xe0000000)!=0) {
            out.writeLowOrderNBits(1, 1);
            out.encodeCARD32asInt(request.bitmap.xid, clientSession.requestCache.drawableCache, 32);
        } else {
            out.writeLowOrderNBits(0, 1);
            out.encodeCARD32asInt(request.bitmap.xid, clientSession.requestCache.drawableCache, 29);
        }
    }

    // ========================================
    // Constructor
    // ========================================

    public XFixesCreateRegionFromBitmapRequestEnvelope(RawXFixesCreateRegionFromBitmapRequest raw) {
        super(raw);
    }

    // ========================================
    // Methods
    // ========================================
    @Override
    public int getSize() {
        // Header plus two Cards32.
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {

        // Eight bytes cover the two XIDs. The 4-byte request header counted in getSize is not
        // written here.
        XByteBuffer writer = out.need(8);
        XFixesCreateRegionFromBitmapRequestEnvelope.writeBody(request, writer);
    }

    @Override
    public void encode(ForwarderClientState clientSession, SequenceNumberQueueEntry entry, XEncodeBuffer out) {

        // Delegates to the static encoder, keeping the field order and cache choices in one place.
        XFixesCreateRegionFromBitmapRequestEnvelope.encode(request, clientSession, entry, out);
    }
}
