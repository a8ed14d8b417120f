/*
 * Converts an X FocusIn event between its raw 32-byte wire form and the forwarder's compressed
 * stream, and wraps the record in an envelope. The factory passes the header detail byte to
 * readBody, which rebuilds a RawFocusInEvent from the event window, the mode and 23 padding bytes.
 * decode rebuilds the same record from the compressed stream, where the detail is sent as the
 * first field. Only the window id touches per-client state, through the shared window cache, so
 * encode and decode must handle the fields in matching order.
 */
package com.meldavex.rx.xprotocol.envelope.event;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawFocusInEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class FocusInEventEnvelope extends XEventEnvelope<RawFocusInEvent> {

    /**
     * Registered handler for FocusIn. It reports a fixed size of 32 and a sequence number, and it
     * forwards the detail byte because FocusIn stores its focus detail there.
     */
    public static final IEventFactory<RawFocusInEvent> factory = new IEventFactory<RawFocusInEvent>(){
        @Override
        public EventCode getEventCode() { return EventCode.FocusIn; }

        @Override
        public boolean hasSequenceNumber() { return true; }

        @Override
        public int getFixedSize() { return 32; }

        @Override
        public FocusInEventEnvelope create(int serverIndex, RawFocusInEvent data) { return new FocusInEventEnvelope(data, serverIndex); }

        @Override
        public FocusInEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
            return FocusInEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNumber, buffer);
        }

        @Override
        public FocusInEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return FocusInEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    //--------------------------------------------------------------------------
    //    create
    //--------------------------------------------------------------------------
    public static FocusInEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber
                                             , int focusDetail, RawWINDOW event, int mode) {
        // Builds the record directly from its fields, with no buffer or cache involved.
        final RawFocusInEvent response = new RawFocusInEvent(clientIndex, sendEvent, sequenceNumber
                                                , focusDetail, event, mode);
        final FocusInEventEnvelope envelope = new FocusInEventEnvelope(response, serverIndex);
        return envelope;
    }

    //--------------------------------------------------------------------------
    //    readBody / writeBody
    //--------------------------------------------------------------------------
    public static FocusInEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail
                                                , long sequenceNumber, XByteBuffer buffer) {
        // Masking with 0xFF turns the signed header byte into 0 to 255; for example, byte -128
        // becomes 128.
        final int __focusDetail = detail & 0xFF;
        // Body layout: event window as CARD32, mode as CARD8, then 23 pad bytes, which is 28 bytes
        // in all.
        final int event = buffer.getCARD32asInt();
        final RawWINDOW __event = new RawWINDOW(event);
        final int mode = buffer.getCARD8asInt();
        // Skipping the padding leaves the buffer positioned right after the 28-byte body.
        buffer.skipPAD8(23);
        final RawFocusInEvent response =  new RawFocusInEvent(clientIndex, sendEvent, sequenceNumber
                                                            , __focusDetail, __event, mode);
        final FocusInEventEnvelope envelope = new FocusInEventEnvelope(response, serverIndex);
        return envelope;
    }

    /**
     * Writes the fields in the same order readBody reads them. The focus detail is not written
     * here, because it belongs to the header.
     */
    public static void writeBody(RawFocusInEvent response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.event.xid);
        buffer.putCARD8asInt(response.mode);
        buffer.putPAD8(23);
    }

    //--------------------------------------------------------------------------
    //    decode / encode
    //--------------------------------------------------------------------------
    public static FocusInEventEnvelope decode(int serverIndex, boolean sendEvent
                                                , long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The focus detail is sent inside the compressed body, ahead of the window.
        final int focusDetail = buffer.decodeCARD8asInt();
        // The one-bit flag chooses a 32-bit or a 29-bit code for the window XID, matching the
        // choice made in encode.
        final int event = (buffer.readLowOrderNBits(1) == 0x01 ?
                                                buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
                            : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
        final RawWINDOW __event = new RawWINDOW(event);
        final int mode = buffer.decodeCARD8asInt();
        // The client index is taken from clientCache.index, because decode receives no
        // clientIndex.
        final RawFocusInEvent response = new RawFocusInEvent(clientCache.index, sendEvent, sequenceNumber
                                                , focusDetail, __event, mode);
        final FocusInEventEnvelope envelope = new FocusInEventEnvelope(response, serverIndex);
        return envelope;
    }

    /**
     * Field order here must match decode exactly, since the compressed stream carries no tags.
     */
    public static void encode(RawFocusInEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asInt(response.focusDetail);
        // If any of the top three bits is set, as in 0x40000010, the full 32 bits are sent;
        // 0x00200010 has them clear and is sent with 29 bits.
        if ((response.event.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(0x01, 1);
            buffer.encodeCARD32asInt(response.event.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0x00, 1);
            buffer.encodeCARD32asInt(response.event.xid, clientCache.responseCache.windowCache, 29);
        }
        // Mode uses plain CARD8 coding, and the padding is not sent at all.
        buffer.encodeCARD8asInt(response.mode);
    }

    //--------------------------------------------------------------------------
    //    XEventEnvelope Methods
    //--------------------------------------------------------------------------
    public FocusInEventEnvelope(RawFocusInEvent response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override public int getFixedSize() { return 32; }

    /**
     * FocusIn always has the fixed length of 32, so the size never depends on content.
     */
    @Override public int getSize() { return getFixedSize(); }

    @Override public void writeBody(OutputBuffer<XByteBuffer> outBuffer) {
        // The 28 reserved bytes must match the 4 + 1 + 23 bytes the static writeBody writes.
        final XByteBuffer buffer = outBuffer.need(28);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, clientCache, buffer);
    }

}
