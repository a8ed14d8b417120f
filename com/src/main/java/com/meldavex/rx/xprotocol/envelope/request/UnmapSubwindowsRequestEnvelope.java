/*
 * Wraps an UnmapSubwindows request, whose body is one window XID, and moves it between several
 * forms. readBody and writeBody handle the raw wire bytes. encode and decode handle a bit-level
 * compressed stream that works against the client's window cache. create builds an envelope from
 * fields, and translate makes a replay copy with the XID remapped. Other code reaches these static
 * helpers through the factory, which the dispatch code selects by opcode. The instance methods
 * reuse the same helpers for the request they hold.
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
import com.meldavex.rx.xserver.clientconnector.request.RawUnmapSubwindowsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

// request-name=UnmapSubwindows
// size=8, dataSize=4, extraBytes=0
public final class UnmapSubwindowsRequestEnvelope extends XRequestEnvelope<RawUnmapSubwindowsRequest> {

    /**
     * Tells the dispatch code how to handle this request: it is matched on the major opcode alone,
     * it is not synchronous, and it counts toward sequence numbering.
     */
    public static final IRequestFactory<RawUnmapSubwindowsRequest> factory = new IRequestFactory<RawUnmapSubwindowsRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.UNMAP_SUBWINDOWS;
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
        public UnmapSubwindowsRequestEnvelope create(final RawUnmapSubwindowsRequest request) {
            return new UnmapSubwindowsRequestEnvelope(request);
        }

        // The header's detail and length are dropped here because the body always has the same
        // four-byte layout.
        @Override
        public UnmapSubwindowsRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail,
            final int length, final XByteBuffer buffer) throws ErrorException {
            return UnmapSubwindowsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public UnmapSubwindowsRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return UnmapSubwindowsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Only the window XID goes through the translator. The client index and sequence number
        // are also taken from the translator, so the copy belongs to the replaying client instead
        // of the recorded one.
        @Override
        public RawUnmapSubwindowsRequest translate(final RawUnmapSubwindowsRequest request, final ITranslator translator) {
            final int translatedWid = translator.translateXID(request.wid.xid);
            final RawWINDOW wid = new RawWINDOW(translatedWid);
            return new RawUnmapSubwindowsRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid);
        }
    };

    public static UnmapSubwindowsRequestEnvelope create(final int clientIndex,
        final long sequenceNumber,
        final RawWINDOW wid) {

        final RawUnmapSubwindowsRequest request = new RawUnmapSubwindowsRequest(clientIndex, sequenceNumber, wid);
        return new UnmapSubwindowsRequestEnvelope(request);
    }

    public static UnmapSubwindowsRequestEnvelope readBody(final int clientIndex,
        final long sequenceNumber,
        final XByteBuffer buffer) throws ErrorException {

        // Consumes the body's single CARD32, so the buffer advances by four bytes.
        final int widXid = buffer.getCARD32asInt();
        final RawWINDOW wid = new RawWINDOW(widXid);

        final RawUnmapSubwindowsRequest request = new RawUnmapSubwindowsRequest(clientIndex, sequenceNumber, wid);
        return new UnmapSubwindowsRequestEnvelope(request);
    }

    public static void writeBody(final RawUnmapSubwindowsRequest request, final XByteBuffer buffer) {
        buffer.putCARD32asInt(request.wid.xid);
    }

    public static UnmapSubwindowsRequestEnvelope decode(final long sequenceNumber,
        final SequenceNumberQueueEntry requestCache,
        final ForwarderClientState clientCache,
        final XDecodeBuffer buffer) {

        int widXid;
        {
            // A single flag bit, written first by encode, gives the width of the cached value: 1
            // means 32 bits and 0 means 29 bits. It has to be read before the value, in the same
            // order encode wrote them.
            final int encodeInfo = buffer.readLowOrderNBits(1);
            if (encodeInfo == 1) {
                widXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
            }
            else {
                widXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
            }
        }
        final RawWINDOW wid = new RawWINDOW(widXid);

        // The client index comes from the forwarder's client state, not from the stream; the
        // requestCache argument is not used.
        final RawUnmapSubwindowsRequest request = new RawUnmapSubwindowsRequest(clientCache.index, sequenceNumber, wid);
        return new UnmapSubwindowsRequestEnvelope(request);
    }

    public static void encode(final RawUnmapSubwindowsRequest request,
        final ForwarderClientState clientCache,
        final SequenceNumberQueueEntry requestCache,
        final XEncodeBuffer buffer) {

        int encodeInfo = 0;
        // The mask covers bits 29 to 31. If any of them is set, the XID needs all 32 bits; if not,
        // 29 bits hold it without loss. For example, 0x00400001 takes the 29-bit path, while
        // 0x20000001 has bit 29 set and takes the 32-bit path.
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

    public UnmapSubwindowsRequestEnvelope(final RawUnmapSubwindowsRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        // Total length in bytes: the four-byte request header plus the four-byte window XID.
        return 8;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> outputBuffer) {
        // Asks for exactly the four body bytes; the header is not part of this write.
        final XByteBuffer buffer = outputBuffer.need(4);

        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
