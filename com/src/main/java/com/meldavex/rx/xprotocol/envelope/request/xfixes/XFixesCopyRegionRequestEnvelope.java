/*
 * Carries an XFixes CopyRegion request, which names a source and a destination region by XID,
 * through four paths. readBody and writeBody handle the plain wire body of two CARD32 values.
 * decode and encode handle a compressed form in which each XID costs one flag bit plus a 29- or
 * 32-bit value and passes through the client session's region cache. The factory's translate
 * method builds a copy whose XIDs, client index and sequence number come from an ITranslator. The
 * instance methods hand the wrapped request to these static methods, and encode and decode must
 * stay in step field for field.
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
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCopyRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Fixed-size envelope: every body is exactly two XIDs, so the size and the buffer reservation
 * below are constants.
 */
public final class XFixesCopyRegionRequestEnvelope extends XRequestEnvelope<RawXFixesCopyRegionRequest> {

    // ========================================
    // Factory
    // ========================================

    public static final IRequestFactory<RawXFixesCopyRegionRequest> factory = new IRequestFactory<RawXFixesCopyRegionRequest>() {

        // Registers this envelope under the XFIXES major opcode with the CopyRegion minor opcode,
        // marked as having a sequence number and as not synchronous.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XFIXES;
        }

        @Override
        public Enum getMinorOpCode() {
            return XFixesOpCode.XFixesCopyRegion;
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
        public XFixesCopyRegionRequestEnvelope create(RawXFixesCopyRegionRequest request) {
            return new XFixesCopyRegionRequestEnvelope(request);
        }

        @Override
        public XFixesCopyRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minorOpCode, int bodyLength, XByteBuffer in) throws ErrorException {
            // The body always holds two CARD32 values, so the minor opcode and the body length are
            // not needed to parse it.
            return XFixesCopyRegionRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public XFixesCopyRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry,
                ForwarderClientState clientSession, XDecodeBuffer in) {
            return XFixesCopyRegionRequestEnvelope.decode(sequenceNumber, entry, clientSession, in);
        }

        @Override
        public RawXFixesCopyRegionRequest translate(RawXFixesCopyRegionRequest request, ITranslator translator) {
            // Create a new RawXFixesCopyRegionRequest with translated resources
            int sourceXid = translator.translateXID(request.source.xid);
            // Both XIDs are mapped separately through the translator, so source and destination
            // can map to different new IDs.
            RawREGION source = new RawREGION(sourceXid);
            int destXid = translator.translateXID(request.destination.xid);
            RawREGION dest = new RawREGION(destXid);

            // The client index and sequence number come from the translator, not from the original
            // request.
            return new RawXFixesCopyRegionRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    source, dest);
        }
    };

    // ========================================
    // Static create methods
    // ========================================

    // Create a new request.
    public static XFixesCopyRegionRequestEnvelope create(int clientIndex, long sequenceNumber,
            RawREGION source, RawREGION destination) {

        RawXFixesCopyRegionRequest request = new RawXFixesCopyRegionRequest(clientIndex, sequenceNumber,
                source, destination);
        return new XFixesCopyRegionRequestEnvelope(request);
    }

    // ========================================
    // Static serialize methods
    // ========================================

    // Read the body of a request from a stream.
    public static XFixesCopyRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber,
            XByteBuffer in) throws ErrorException {

        // Source comes first and destination second, in the same order writeBody emits them.
        int sourceXid = in.getCARD32asInt();
        RawREGION source = new RawREGION(sourceXid);
        int destXid = in.getCARD32asInt();
        RawREGION dest = new RawREGION(destXid);
        // Construct and return a request.
        RawXFixesCopyRegionRequest request = new RawXFixesCopyRegionRequest(clientIndex, sequenceNumber,
                source, dest);
        return new XFixesCopyRegionRequestEnvelope(request);
    }

    // Write the body of a request to a stream.
    public static void writeBody(RawXFixesCopyRegionRequest request, XByteBuffer out) {
        out.putCARD32asInt(request.source.xid);
        out.putCARD32asInt(request.destination.xid);
    }

    // Decode the body of the client request.
    public static XFixesCopyRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry,
            ForwarderClientState clientSession, XDecodeBuffer in) {

        int sourceXid;
        // The flag bit written by encode says whether the value took the full 32 bits or only the
        // low 29. The same regionCache is used for both fields, so they must be read in exactly
        // encode's order or the cache state diverges.
        if (in.readLowOrderNBits(1) == 1) {
            sourceXid = in.decodeCARD32asInt(clientSession.requestCache.regionCache, 32);
        } else {
            sourceXid = in.decodeCARD32asInt(clientSession.requestCache.regionCache, 29);
        }
        RawREGION source = new RawREGION(sourceXid);

        int destXid;
        // Destination has its own flag bit, so the two XIDs can use different widths.
        if (in.readLowOrderNBits(1) == 1) {
            destXid = in.decodeCARD32asInt(clientSession.requestCache.regionCache, 32);
        } else {
            destXid = in.decodeCARD32asInt(clientSession.requestCache.regionCache, 29);
        }
        RawREGION dest = new RawREGION(destXid);

        // Construct and return a request.
        RawXFixesCopyRegionRequest request =
                new RawXFixesCopyRegionRequest(clientSession.index, sequenceNumber, source, dest);
        return new XFixesCopyRegionRequestEnvelope(request);
    }

    // Encode the body of the client request.
    public static void encode(RawXFixesCopyRegionRequest request,
            ForwarderClientState clientSession, SequenceNumberQueueEntry entry, XEncodeBuffer out) {

        // The mask tests the top three bits. For example, 0x00400001 has them clear and is sent in
        // 29 bits after a 0 flag. 0x20000000 has bit 29 set and needs a 1 flag and 32 bits.
        if ((request.source.xid & 0xe0000000)!=0) {
            out.writeLowOrderNBits(1, 1);
            out.encodeCARD32asInt(request.source.xid, clientSession.requestCache.regionCache, 32);
        } else {
            out.writeLowOrderNBits(0, 1);
            out.encodeCARD32asInt(request.source.xid, clientSession.requestCache.regionCache, 29);
        }

        // Destination is classified independently of source with the same rule, and the encoded
        // value still goes through the shared regionCache.
        if ((request.destination.xid & 0xe0000000)!=0) {
            out.writeLowOrderNBits(1, 1);
            out.encodeCARD32asInt(request.destination.xid, clientSession.requestCache.regionCache, 32);
        } else {
            out.writeLowOrderNBits(0, 1);
            out.encodeCARD32asInt(request.destination.xid, clientSession.requestCache.regionCache, 29);
        }
    }

    // ========================================
    // Constructor
    // ========================================

    public XFixesCopyRegionRequestEnvelope(RawXFixesCopyRegionRequest raw) {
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

        // Reserves only the 8 body bytes, because getSize's 12 includes the 4-byte request header,
        // which is not written here.
        XByteBuffer writer = out.need(8);
        XFixesCopyRegionRequestEnvelope.writeBody(request, writer);
    }

    @Override
    public void encode(ForwarderClientState clientSession, SequenceNumberQueueEntry entry, XEncodeBuffer out) {

        // Delegates to the static encoder so that instance and static paths produce identical bit
        // streams.
        XFixesCopyRegionRequestEnvelope.encode(request, clientSession, entry, out);
    }
}
