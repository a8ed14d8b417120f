/*
 * Moves one InstallColormap request, whose only field is a colormap XID, between wire form,
 * compressed form and a translated copy. The factory routes generic calls to the static methods.
 * Its readBody drops the detail byte and length, because the body is a single CARD32. Compressed
 * coding sends a one-bit width flag and then the XID through the per-client colormapCache, and
 * decode must read these in the same order encode writes them.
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
import com.meldavex.rx.xserver.clientconnector.request.RawInstallColormapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class InstallColormapRequestEnvelope extends XRequestEnvelope<RawInstallColormapRequest> {
    /**
     * A shared, stateless factory exposing this class's static methods. It reports no minor
     * opcode, a sequence number and asynchronous handling.
     */
    public final static IRequestFactory<RawInstallColormapRequest> factory = new IRequestFactory<RawInstallColormapRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.INSTALL_COLORMAP;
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
            return false;
        }

        @Override
        public InstallColormapRequestEnvelope create(RawInstallColormapRequest aRequest) {
            return new InstallColormapRequestEnvelope(aRequest);
        }

        @Override
        public InstallColormapRequestEnvelope readBody(int aClientIndex, long aSequenceNumber, byte aDetail, int aLength, XByteBuffer aInputBuffer) throws ErrorException {
            return InstallColormapRequestEnvelope.readBody(aClientIndex, aSequenceNumber, aInputBuffer);
        }

        @Override
        public InstallColormapRequestEnvelope decode(long aSequenceNumber, SequenceNumberQueueEntry aRequestCache, ForwarderClientState aClientState, XDecodeBuffer aCompressor) {
            return InstallColormapRequestEnvelope.decode(aSequenceNumber, aRequestCache, aClientState, aCompressor);
        }

        @Override
        public RawInstallColormapRequest translate(RawInstallColormapRequest aRequest, ITranslator aTranslator) {
            // Only the colormap XID is remapped. The client index and sequence number come from
            // the translator.
            int txCOLORMAP_cmap = aTranslator.translateXID(aRequest.colormapID.xid);
            RawCOLORMAP colormapID = new RawCOLORMAP(txCOLORMAP_cmap);
            return new RawInstallColormapRequest(aTranslator.getClientIndex(), aTranslator.getSequenceNumber(), colormapID);
        }
    };

    static public InstallColormapRequestEnvelope create(int aClientIndex, long aSequenceNumber, RawCOLORMAP aColormapID) {
        RawInstallColormapRequest request = new RawInstallColormapRequest(aClientIndex, aSequenceNumber, aColormapID);
        return new InstallColormapRequestEnvelope(request);
    }

    static public InstallColormapRequestEnvelope readBody(int aClientIndex, long aSequenceNumber, XByteBuffer aInputBuffer) throws ErrorException {
        final int cmap = aInputBuffer.getCARD32asInt();
        final RawCOLORMAP cOLORMAP_colormapID = new RawCOLORMAP(cmap);

        RawInstallColormapRequest request = new RawInstallColormapRequest(aClientIndex, aSequenceNumber, cOLORMAP_colormapID);

        return new InstallColormapRequestEnvelope(request);
    }

    /**
     * The body is the colormap XID as one CARD32, the same layout readBody reads.
     */
    static public void writeBody(RawInstallColormapRequest aRequest, XByteBuffer aOutputBuffer) {
        aOutputBuffer.putCARD32asInt(aRequest.colormapID.xid);
    }

    static public InstallColormapRequestEnvelope decode(final long aSequenceNumber, SequenceNumberQueueEntry aRequestCache, ForwarderClientState aClientState, XDecodeBuffer aCompressor) {
        int cmap;
        // A flag bit of 1 means encode sent all 32 bits because one of the top three was set. Any
        // other value decodes 29 bits from the same colormapCache.
        switch (aCompressor.readLowOrderNBits(1)) {
            case 1:
                cmap = aCompressor.decodeCARD32asInt(aClientState.requestCache.colormapCache, 32);
                break;

            default:
            case 0:
                cmap = aCompressor.decodeCARD32asInt(aClientState.requestCache.colormapCache, 29);
                break;
        }
        final RawCOLORMAP colormapID = new RawCOLORMAP(cmap);

        // The client index comes from the forwarder state, not from the stream.
        RawInstallColormapRequest request = new RawInstallColormapRequest(aClientState.index, aSequenceNumber, colormapID);

        return new InstallColormapRequestEnvelope(request);
    }

    static public void encode(RawInstallColormapRequest aRequest, ForwarderClientState aClientState, SequenceNumberQueueEntry aRequestCache, XEncodeBuffer aCompressor) {
        // The mask 0xe0000000 checks bits 29 to 31. Colormap 0x00600004 fits in 29 bits and gets
        // flag 0, while 0x80000010 needs flag 1 and all 32 bits.
        if ((aRequest.colormapID.xid & 0xe0000000) != 0) {
            aCompressor.writeLowOrderNBits(1, 1);
            aCompressor.encodeCARD32asInt(aRequest.colormapID.xid, aClientState.requestCache.colormapCache, 32);
        } else {
            aCompressor.writeLowOrderNBits(0, 1);
            aCompressor.encodeCARD32asInt(aRequest.colormapID.xid, aClientState.requestCache.colormapCache, 29);
        }
    }

    public InstallColormapRequestEnvelope(RawInstallColormapRequest aRequest) {
        super(aRequest);
    }

    @Override
    public int getSize() {
        // A fixed size of 4 header bytes plus the 4-byte colormap ID, with no variable part.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> aOutputBuffer) {
        // Reserves only the 4 body bytes, which is getSize minus the header that is not written
        // here.
        XByteBuffer buffer = aOutputBuffer.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState aClientState, SequenceNumberQueueEntry aRequestCache, XEncodeBuffer aCompressor) {
        encode(request, aClientState, aRequestCache, aCompressor);
    }
}
