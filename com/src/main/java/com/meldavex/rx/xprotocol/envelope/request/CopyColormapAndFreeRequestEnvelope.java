/*
 * Converts the CopyColormapAndFree request, which carries two colormap XIDs (mid and srcC),
 * between three forms: raw bytes, a bit-level compressed form, and a RawCopyColormapAndFreeRequest
 * held in an envelope. The factory sends raw input to readBody and compressed input to decode. The
 * instance writeBody and encode pass the held request to the static versions. Both XIDs go through
 * the single colormap cache of the per-client state, so encode and decode must both handle mid
 * before srcC.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawCopyColormapAndFreeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class CopyColormapAndFreeRequestEnvelope extends XRequestEnvelope<RawCopyColormapAndFreeRequest> {
    /**
     * Describes the request to the dispatch code: a major opcode with no minor opcode, a sequence
     * number, and not synchronous.
     */
    public static final IRequestFactory<RawCopyColormapAndFreeRequest> factory = new IRequestFactory<RawCopyColormapAndFreeRequest>() {
        @Override public OpCode getMajorOpCode() { return OpCode.COPY_COLORMAP_AND_FREE; }
        @Override public Enum getMinorOpCode() { return null; }
        @Override public boolean hasSequenceNumber() { return true; }
        @Override public boolean isSynchronous() { return false; }
        @Override public CopyColormapAndFreeRequestEnvelope create(RawCopyColormapAndFreeRequest request) { return new CopyColormapAndFreeRequestEnvelope(request); }
        // The detail byte and the length are ignored, because the body is read as two fixed 32-bit
        // fields.
        @Override public CopyColormapAndFreeRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException { return CopyColormapAndFreeRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer); }
        @Override public CopyColormapAndFreeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) { return CopyColormapAndFreeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer); }
        // Maps both colormap XIDs through the translator for playback. The client index and
        // sequence number come from the translator, not from the recorded request.
        @Override public RawCopyColormapAndFreeRequest translate(RawCopyColormapAndFreeRequest request, ITranslator translator) {
            int midXid = translator.translateXID(request.mid.xid);
            RawCOLORMAP mid = new RawCOLORMAP(midXid);
            int srcCXid = translator.translateXID(request.srcC.xid);
            RawCOLORMAP srcC = new RawCOLORMAP(srcCXid);
            return new RawCopyColormapAndFreeRequest(translator.getClientIndex(), translator.getSequenceNumber(), mid, srcC);
        }

    };
    public static CopyColormapAndFreeRequestEnvelope create(int clientIndex, long sequenceNumber, RawCOLORMAP mid, RawCOLORMAP srcC) {
        RawCopyColormapAndFreeRequest request = new RawCopyColormapAndFreeRequest(clientIndex, sequenceNumber, mid, srcC);
        return new CopyColormapAndFreeRequestEnvelope(request);
    }
    /**
     * Reads the 8-byte body: the mid XID, then the srcC XID, each 32 bits. The order must match
     * writeBody.
     */
    public static CopyColormapAndFreeRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int mid_xid = buffer.getCARD32asInt();
        RawCOLORMAP mid = new RawCOLORMAP(mid_xid);
        int srcC_xid = buffer.getCARD32asInt();
        RawCOLORMAP srcC = new RawCOLORMAP(srcC_xid);
        RawCopyColormapAndFreeRequest request = new RawCopyColormapAndFreeRequest(clientIndex, sequenceNumber, mid, srcC);
        return new CopyColormapAndFreeRequestEnvelope(request);
    }
    public static void writeBody(RawCopyColormapAndFreeRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.mid.xid);
        buffer.putCARD32asInt(request.srcC.xid);
    }
    public static CopyColormapAndFreeRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // A flag of 1 means encode wrote this XID in 32 bits, and 0 means it wrote 29 bits.
        int mid_xid = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 29);
        RawCOLORMAP mid = new RawCOLORMAP(mid_xid);
        // Read second because the read of mid has already updated the shared colormap cache, and
        // the encoder updated it in the same order.
        int srcC_xid = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 29);
        RawCOLORMAP srcC = new RawCOLORMAP(srcC_xid);
        // The client index comes from the per-client state, because the compressed stream does not
        // carry it.
        RawCopyColormapAndFreeRequest request = new RawCopyColormapAndFreeRequest(clientCache.index, sequenceNumber, mid, srcC);
        return new CopyColormapAndFreeRequestEnvelope(request);
    }
    /**
     * Writes the compressed form that decode reads back, with mid then srcC, both through the
     * colormap cache.
     */
    public static void encode(final RawCopyColormapAndFreeRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // A flag bit selects a full 32-bit XID when any of the top three bits are set, otherwise 29 bits
        if ((request.mid.xid & 0xe0000000) != 0) {
            // For example, 0x40000010 has bit 30 set, so flag 1 is written with 32 bits.
            // 0x00200010 gets flag 0 and 29 bits.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.mid.xid, clientCache.requestCache.colormapCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.mid.xid, clientCache.requestCache.colormapCache, 29);
        }
        if ((request.srcC.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.srcC.xid, clientCache.requestCache.colormapCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.srcC.xid, clientCache.requestCache.colormapCache, 29);
        }
    }
    public CopyColormapAndFreeRequestEnvelope(RawCopyColormapAndFreeRequest request) {
        super(request);
    }
    /**
     * 12 bytes: the 4-byte request header plus the 8-byte body.
     */
    @Override
    public int getSize() { return 12; }
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the body size before the static writeBody fills it.
        XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }
    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
