/*
 * Carries an UnmapWindow request, whose only field is the target window's XID, through the
 * forwarder's conversions. Plain bytes are read and written as one CARD32. The compressed form
 * writes a width flag bit, then the XID coded against the client's shared window cache. decode
 * mirrors encode step for step. The factory exposes these static helpers, together with the opcode
 * and sequencing flags, to the code that dispatches on the request's opcode. translate remaps the
 * XID for playback.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawUnmapWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

// request-name=UnmapWindow
// size=8, dataSize=4, extraBytes=0
public final class UnmapWindowRequestEnvelope extends XRequestEnvelope<RawUnmapWindowRequest> {

    /**
     * The request is matched on its major opcode alone, is not synchronous, and takes part in
     * sequence numbering.
     */
    public static final IRequestFactory<RawUnmapWindowRequest> factory = new IRequestFactory<RawUnmapWindowRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.UNMAP_WINDOW;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public UnmapWindowRequestEnvelope create(final RawUnmapWindowRequest request) {
            return new UnmapWindowRequestEnvelope(request);
        }

        // detail and length are not forwarded because the body is a fixed single XID.
        @Override
        public UnmapWindowRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail,
            final int length, final XByteBuffer buffer) throws ErrorException {
            return UnmapWindowRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public UnmapWindowRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return UnmapWindowRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Builds a new request with the remapped window XID, stamped with the translator's client
        // index and sequence number instead of the recorded ones.
        @Override
        public RawUnmapWindowRequest translate(final RawUnmapWindowRequest request, final ITranslator translator) {
            final int translatedWid = translator.translateXID(request.wid.xid);
            final RawWINDOW wid = new RawWINDOW(translatedWid);
            return new RawUnmapWindowRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid);
        }
    };

    public static UnmapWindowRequestEnvelope create(final int clientIndex,
        final long sequenceNumber,
        final RawWINDOW wid) {

        final RawUnmapWindowRequest request = new RawUnmapWindowRequest(clientIndex, sequenceNumber, wid);
        return new UnmapWindowRequestEnvelope(request);
    }

    public static UnmapWindowRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buffer)
        throws ErrorException {

        // Reads the four body bytes as the window XID.
        final int widXid = buffer.getCARD32asInt();
        final RawWINDOW wid = new RawWINDOW(widXid);

        final RawUnmapWindowRequest request = new RawUnmapWindowRequest(clientIndex, sequenceNumber, wid);
        return new UnmapWindowRequestEnvelope(request);
    }

    public static void writeBody(final RawUnmapWindowRequest request, final XByteBuffer buffer) {
        buffer.putCARD32asInt(request.wid.xid);
    }

    public static UnmapWindowRequestEnvelope decode(final long sequenceNumber,
        final SequenceNumberQueueEntry requestCache,
        final ForwarderClientState clientCache,
        final XDecodeBuffer buffer) {

        int widXid;
        {
            // The leading flag bit from encode decides whether 32 or 29 bits of the XID were
            // coded. Both sides must use clientCache.requestCache.windowCache in the same order,
            // or the cached values stop matching.
            final int encodeInfo = buffer.readLowOrderNBits(1);
            if (encodeInfo == 1) {
                widXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
            }
            else {
                widXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
            }
        }
        final RawWINDOW wid = new RawWINDOW(widXid);

        // The client index is taken from clientCache, because the compressed stream does not carry
        // it.
        final RawUnmapWindowRequest request = new RawUnmapWindowRequest(clientCache.index, sequenceNumber, wid);
        return new UnmapWindowRequestEnvelope(request);
    }

    public static void encode(final RawUnmapWindowRequest request,
        final ForwarderClientState clientCache,
        final SequenceNumberQueueEntry requestCache,
        final XEncodeBuffer buffer) {

        int encodeInfo = 0;
        // The 29-bit path is taken only when bits 29 to 31 are all zero, so dropping them loses
        // nothing. For example, an XID of 0x05E00003 uses 29 bits, and 0xA0000010 uses 32.
        if ((request.wid.xid & 0xE0000000) != 0) {
            encodeInfo = 1;
            buffer.writeLowOrderNBits(encodeInfo, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
        }
        else {
            encodeInfo = 0;
            buffer.writeLowOrderNBits(encodeInfo, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
        }
    }

    public UnmapWindowRequestEnvelope(final RawUnmapWindowRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        // Eight bytes in total: a four-byte header and one four-byte XID.
        return 8;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> outputBuffer) {
        // Reserves room for the body only, which is the single XID.
        final XByteBuffer buffer = outputBuffer.need(4);

        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
