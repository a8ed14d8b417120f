/*
 * Converts an X CreateNotify event between the 32-byte wire layout, a compressed bit stream, and a
 * RawCreateNotifyEvent held in this envelope. Static readBody/writeBody handle the raw bytes and
 * static decode/encode handle the compressed form, while the instance overrides and the factory
 * forward to them. In the compressed form, both window ids share the client's window cache and a
 * one-bit width flag. The coordinates and sizes, by contrast, go through the buffer's cache-less
 * INT16/CARD16 coders, and override-redirect goes through an enum coder.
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
import com.meldavex.rx.xserver.clientconnector.event.RawCreateNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class CreateNotifyEventEnvelope extends XEventEnvelope<RawCreateNotifyEvent> {
    /**
     * Builds the event directly from known values. serverIndex stays on the envelope, and the
     * other leading arguments go into the event.
     */
    public static CreateNotifyEventEnvelope create(final int serverIndex, final int clientIndex, final boolean sentByServer, final long sequenceNumber,
                                                   RawWINDOW parentID, RawWINDOW windowID,
                                                   short x, short y, int width, int height, int borderWidth,
                                                   int overrideRedirect) {
        final RawCreateNotifyEvent message = new RawCreateNotifyEvent(clientIndex, sentByServer, sequenceNumber,
                parentID, windowID, x, y, width, height, borderWidth, overrideRedirect);
        return new CreateNotifyEventEnvelope(message, serverIndex);
    }

    /**
     * Consumes the 28 body bytes: parent and window ids (8), x, y, width, height and border width
     * (10), the override-redirect byte (1) and 9 pad bytes. The header's detail byte plays no
     * part, which is why the factory drops it.
     */
    public static CreateNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sentByServer, long sequenceNumber, XByteBuffer input) {
        final int parentXID = input.getCARD32asInt();
        final RawWINDOW parentID = new RawWINDOW(parentXID);

        final int windowXID = input.getCARD32asInt();
        final RawWINDOW windowID = new RawWINDOW(windowXID);

        final short x = input.getINT16();
        final short y = input.getINT16();
        final int width = input.getCARD16();
        final int height = input.getCARD16();
        final int borderWidth = input.getCARD16();
        // Read as one unsigned byte, so the value lands in 0 to 255.
        final int overrideRedirect = input.getCARD8asInt();
        input.skipPAD8(9);

        RawCreateNotifyEvent message = new RawCreateNotifyEvent(clientIndex, sentByServer, sequenceNumber,
                parentID, windowID, x, y, width, height, borderWidth, overrideRedirect);
        return new CreateNotifyEventEnvelope(message, serverIndex);
    }

    /**
     * The exact inverse of readBody. The 9 pad bytes bring the body to 28, which keeps the event
     * at 32 bytes.
     */
    public static void writeBody(RawCreateNotifyEvent message, XByteBuffer out) {
        out.putCARD32asInt(message.parentID.xid);

        out.putCARD32asInt(message.windowID.xid);
        out.putINT16(message.x);
        out.putINT16(message.y);
        out.putCARD16(message.width);
        out.putCARD16(message.height);
        out.putCARD16(message.borderWidth);
        out.putCARD8asInt(message.overrideRedirect);
        out.putPAD8(9);
    }

    /**
     * Reads the fields in encode's order: for each window id a flag bit choosing 32 or 29 bits,
     * then five 16-bit values without a cache, then override-redirect as an XBoolean enum. The
     * client index is taken from state.index.
     */
    public static CreateNotifyEventEnvelope decode(int serverIndex, boolean sentByServer, long sequenceNumber, ForwarderClientState state, XDecodeBuffer buffer) {
        final int parentXID = (buffer.readLowOrderNBits(1) == 1) ?
                buffer.decodeCARD32asInt(state.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(state.responseCache.windowCache, 29);

        final RawWINDOW parentID = new RawWINDOW(parentXID);

        final int windowXID = (buffer.readLowOrderNBits(1) == 1) ?
                buffer.decodeCARD32asInt(state.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(state.responseCache.windowCache, 29);
        final RawWINDOW windowID = new RawWINDOW(windowXID);

        // These plain decoders pair with the argument-less encodeINT16/encodeCARD16 calls in
        // encode. Changing the call form on one side only would leave the two sides reading the
        // bit stream differently.
        final short x = buffer.decodeINT16();
        final short y = buffer.decodeINT16();
        final int width = buffer.decodeCARD16();
        final int height = buffer.decodeCARD16();
        final int borderWidth = buffer.decodeCARD16();
        final int overrideRedirect = buffer.decodeENUMasInt(XBoolean.class);

        RawCreateNotifyEvent message = new RawCreateNotifyEvent(state.index, sentByServer, sequenceNumber,
                parentID, windowID, x, y, width, height, borderWidth, overrideRedirect);
        return new CreateNotifyEventEnvelope(message, serverIndex);
    }

    public static void encode(RawCreateNotifyEvent message, ForwarderClientState state, XEncodeBuffer buffer) {
        // Clear top three bits mean the id fits in 29 bits. For example, 0x01C00005 goes as flag 0
        // plus 29 bits, saving three bits. An id with any of those bits set costs the flag plus
        // all 32.
        if ((message.parentID.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1); // We have modifiers, send the full 32 bits
            buffer.encodeCARD32asInt(message.parentID.xid, state.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1); // We have no modifiers, skip the top 3 bits.
            buffer.encodeCARD32asInt(message.parentID.xid, state.responseCache.windowCache, 29);
        }
        if ((message.windowID.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1); // We have modifiers, send the full 32 bits
            buffer.encodeCARD32asInt(message.windowID.xid, state.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1); // We have no modifiers, skip the top 3 bits.
            buffer.encodeCARD32asInt(message.windowID.xid, state.responseCache.windowCache, 29);
        }
        // The order x, y, width, height, borderWidth must match the reads in decode.
        buffer.encodeINT16(message.x);
        buffer.encodeINT16(message.y);
        buffer.encodeCARD16(message.width);
        buffer.encodeCARD16(message.height);
        buffer.encodeCARD16(message.borderWidth);
        // Sent through the XBoolean enum coder rather than as a raw byte. decode uses the same
        // enum class, so both sides interpret it alike.
        buffer.encodeENUMasInt(message.overrideRedirect, XBoolean.class);
    }

    public CreateNotifyEventEnvelope(RawCreateNotifyEvent response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getFixedSize() {
        return 32;
    }
    
    @Override
    public int getSize() {
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Requests the 28 body bytes that follow the 4-byte header before writing them.
        final XByteBuffer buffer = out.need(28);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry queueEntry, ForwarderClientState state, XEncodeBuffer buffer) {
        encode(response, state, buffer);
    }

    /**
     * Ties EventCode.CreateNotify to this class with a fixed 32-byte size and a sequence number.
     * Its readBody accepts detail to fit the interface but does not forward it.
     */
    public static final IEventFactory<RawCreateNotifyEvent> factory = new IEventFactory<RawCreateNotifyEvent>() {
        @Override
        public EventCode getEventCode() {
            return EventCode.CreateNotify;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public int getFixedSize() {
            return 32;
        }

        @Override
        public CreateNotifyEventEnvelope create(final int serverIndex, final RawCreateNotifyEvent response) {
            return new CreateNotifyEventEnvelope(response, serverIndex);
        }

        @Override
        public CreateNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sentByServer, byte detail, long sequenceNumber, XByteBuffer input) {
            return CreateNotifyEventEnvelope.readBody(serverIndex, clientIndex, sentByServer, sequenceNumber, input);
        }

        @Override
        public CreateNotifyEventEnvelope decode(int serverIndex, boolean sentByServer, long sequenceNumber, ForwarderClientState state, XDecodeBuffer buffer) {
            return CreateNotifyEventEnvelope.decode(serverIndex, sentByServer, sequenceNumber, state, buffer);
        }
    };
}
