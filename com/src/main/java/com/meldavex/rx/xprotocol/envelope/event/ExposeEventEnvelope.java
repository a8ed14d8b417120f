/*
 * Converts an X Expose event between its raw 32-byte wire form and the forwarder's compressed
 * stream, and wraps the record in an envelope. The factory routes parsing to the static readBody
 * and decode methods. The instance writeBody and encode methods pass the stored RawExposeEvent to
 * the static writers. Only the window id uses per-client state: it goes through the shared window
 * cache with a one-bit width flag. The rectangle and count use plain CARD16 coding, and the 14
 * padding bytes exist only in the raw form.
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
import com.meldavex.rx.xserver.clientconnector.event.RawExposeEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class ExposeEventEnvelope extends XEventEnvelope<RawExposeEvent> {

    /**
     * Registered handler for Expose. Its readBody drops the header detail byte, because this
     * event's body has no field that uses it.
     */
    public static final IEventFactory<RawExposeEvent> factory = new IEventFactory<RawExposeEvent>(){
        @Override
        public EventCode getEventCode() { return EventCode.Expose; }

        @Override
        public boolean hasSequenceNumber() { return true; }

        @Override
        public int getFixedSize() { return 32; }

        @Override
        public ExposeEventEnvelope create(int serverIndex, RawExposeEvent data) { return new ExposeEventEnvelope(data, serverIndex); }

        @Override
        public ExposeEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
            return ExposeEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, sequenceNumber, buffer);
        }

        @Override
        public ExposeEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return ExposeEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    //--------------------------------------------------------------------------
    //    create
    //--------------------------------------------------------------------------
    public static ExposeEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber
                                             , RawWINDOW window, int x, int y, int width, int height, int count) {
        // Builds the record directly from its fields without touching any buffer or cache.
        final RawExposeEvent response = new RawExposeEvent(clientIndex, sendEvent, sequenceNumber
                                                , window, x, y, width, height, count);
        final ExposeEventEnvelope envelope = new ExposeEventEnvelope(response, serverIndex);
        return envelope;
    }

    //--------------------------------------------------------------------------
    //    readBody / writeBody
    //--------------------------------------------------------------------------
    public static ExposeEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent
                                                , long sequenceNumber, XByteBuffer buffer) {
        // Body layout: window as CARD32; x, y, width, height and count as CARD16; then 14 pad
        // bytes. That is 4 + 10 + 14 = 28 bytes.
        final int window = buffer.getCARD32asInt();
        final RawWINDOW __window = new RawWINDOW(window);
        // x and y are read as unsigned CARD16, so values above 32767 stay positive rather than
        // becoming negative.
        final int x = buffer.getCARD16();
        final int y = buffer.getCARD16();
        final int width = buffer.getCARD16();
        final int height = buffer.getCARD16();
        final int count = buffer.getCARD16();
        // Skipping the 14 pad bytes leaves the buffer positioned just past this 28-byte body.
        buffer.skipPAD8(14);
        final RawExposeEvent response = new RawExposeEvent(clientIndex, sendEvent, sequenceNumber
                                                , __window, x, y, width, height, count);
        final ExposeEventEnvelope envelope = new ExposeEventEnvelope(response, serverIndex);
        return envelope;
    }

    /**
     * Mirrors readBody field for field, so a record read and written back keeps the same layout.
     */
    public static void writeBody(RawExposeEvent response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.window.xid);
        buffer.putCARD16(response.x);
        buffer.putCARD16(response.y);
        buffer.putCARD16(response.width);
        buffer.putCARD16(response.height);
        buffer.putCARD16(response.count);
        // The padding fills the body out to the 28 bytes that the instance writeBody reserves.
        buffer.putPAD8(14);
    }

    //--------------------------------------------------------------------------
    //    decode / encode
    //--------------------------------------------------------------------------
    public static ExposeEventEnvelope decode(int serverIndex, boolean sendEvent
                                                , long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The flag bit says whether encode sent the window XID with 32 bits (1) or only 29 (0).
        final int window = (buffer.readLowOrderNBits(1) == 0x01 ?
                                                buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
                            : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
        final RawWINDOW __window = new RawWINDOW(window);
        // These five fields are decoded with no cache argument, so they add no per-client state.
        // Encode must still use the same calls in the same order.
        final int x = buffer.decodeCARD16();
        final int y = buffer.decodeCARD16();
        final int width = buffer.decodeCARD16();
        final int height = buffer.decodeCARD16();
        final int count = buffer.decodeCARD16();
        // The client index is taken from clientCache.index, because decode has no clientIndex
        // parameter.
        final RawExposeEvent response = new RawExposeEvent(clientCache.index, sendEvent, sequenceNumber
                                                , __window, x, y, width, height, count);
        final ExposeEventEnvelope envelope = new ExposeEventEnvelope(response, serverIndex);
        return envelope;
    }

    public static void encode(RawExposeEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // 0xe0000000 tests the top three bits. For example, 0x20000005 has one of them set, so it
        // is sent with 32 bits and flag 1.
        if ((response.window.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(0x01, 1);
            buffer.encodeCARD32asInt(response.window.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0x00, 1);
            buffer.encodeCARD32asInt(response.window.xid, clientCache.responseCache.windowCache, 29);
        }
        // Padding is not encoded, and decode reads none.
        buffer.encodeCARD16(response.x);
        buffer.encodeCARD16(response.y);
        buffer.encodeCARD16(response.width);
        buffer.encodeCARD16(response.height);
        buffer.encodeCARD16(response.count);
    }

    //--------------------------------------------------------------------------
    //    XEventEnvelope Methods
    //--------------------------------------------------------------------------
    public ExposeEventEnvelope(RawExposeEvent response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override public int getFixedSize() { return 32; }

    @Override public int getSize() { return getFixedSize(); }

    @Override public void writeBody(OutputBuffer<XByteBuffer> outBuffer) {
        // The 28 bytes reserved here must equal what the static writeBody writes: 4 + 5×2 + 14.
        final XByteBuffer buffer = outBuffer.need(28);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, clientCache, buffer);
    }

}
