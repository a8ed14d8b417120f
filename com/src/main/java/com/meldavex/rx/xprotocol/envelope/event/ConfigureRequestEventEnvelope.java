/*
 * Converts an X ConfigureRequest event between three forms: the 32-byte wire layout
 * (readBody/writeBody), a bit-level compressed stream (decode/encode), and a
 * RawConfigureRequestEvent wrapped in this envelope. The static methods hold all the logic, and
 * the instance overrides and the factory only delegate to them. Compressed coding draws on the
 * per-client ForwarderClientState: its responseCache supplies one window cache, passed for every
 * window id, and one named short cache per numeric field. Because of this, encode and decode must
 * touch the fields in the same order, with the same cache names and the same widths.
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
import com.meldavex.rx.xserver.clientconnector.event.RawConfigureRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.StackMode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class ConfigureRequestEventEnvelope extends XEventEnvelope<RawConfigureRequestEvent> {
    /**
     * Builds the event from field values the caller already has, without touching any buffer.
     * serverIndex goes only to the envelope, while clientIndex, sentByServer and sequenceNumber go
     * into the event itself.
     */
    public static ConfigureRequestEventEnvelope create(final int serverIndex, final int clientIndex, final boolean sentByServer, final long sequenceNumber,
                                                       final int stackMode, RawWINDOW parent, RawWINDOW window, RawWINDOW sibling,
                                                       final short x, final short y, final int width, final int height, final int borderWidth, final int mask) {
        final RawConfigureRequestEvent message = new RawConfigureRequestEvent(clientIndex, sentByServer, sequenceNumber,
                stackMode, parent, window, sibling, x, y, width, height, borderWidth, mask);
        return new ConfigureRequestEventEnvelope(message, serverIndex);
    }

    /**
     * Reads the 28 body bytes that follow the 4-byte header, in X11 order: three window ids (12
     * bytes), then x, y, width, height, border width and value mask (12 bytes), then 4 pad bytes.
     */
    public static ConfigureRequestEventEnvelope readBody(int serverIndex, int clientIndex, boolean sentByServer, byte detail, long sequenceNumber, XByteBuffer input) {
        // The stack mode arrives in the header's detail byte, not in the body. Masking with 255
        // turns the signed Java byte into 0 to 255, so a byte of -1 yields 255 rather than -1.
        final int stackMode = detail & 255;
        final int parentXID = input.getCARD32asInt();
        final RawWINDOW parent = new RawWINDOW(parentXID);

        final int windowXID = input.getCARD32asInt();
        final RawWINDOW window = new RawWINDOW(windowXID);

        final int siblingXID = input.getCARD32asInt();
        final RawWINDOW sibling = new RawWINDOW(siblingXID);

        final short x = input.getINT16();
        final short y = input.getINT16();
        final int width = input.getCARD16();
        final int height = input.getCARD16();
        final int borderWidth = input.getCARD16();
        final int mask = input.getCARD16();
        // Skipping the trailing pad leaves the input at the next message: 12 + 12 + 4 = 28 bytes.
        input.skipPAD8(4);

        RawConfigureRequestEvent message = new RawConfigureRequestEvent(clientIndex, sentByServer, sequenceNumber,
                stackMode, parent, window, sibling, x, y, width, height, borderWidth, mask);
        return new ConfigureRequestEventEnvelope(message, serverIndex);
    }

    /**
     * Writes the same 28 bytes that readBody consumes. stackMode is absent here because it belongs
     * in the header detail byte, which this method does not write.
     */
    public static void writeBody(RawConfigureRequestEvent message, XByteBuffer out) {
        out.putCARD32asInt(message.parent.xid);
        out.putCARD32asInt(message.window.xid);
        out.putCARD32asInt(message.sibling.xid);
        out.putINT16(message.x);
        out.putINT16(message.y);
        out.putCARD16(message.width);
        out.putCARD16(message.height);
        out.putCARD16(message.borderWidth);
        out.putCARD16(message.mask);
        out.putPAD8(4);
    }

    /**
     * Mirrors encode step by step. It reads the stack mode enum first, then, for each window id, a
     * one-bit flag that selects a 32-bit or 29-bit value against the window cache, then six 16-bit
     * numbers, each against its own named cache. The client index comes from state.index rather
     * than from a parameter.
     */
    public static ConfigureRequestEventEnvelope decode(int serverIndex, boolean sentByServer, long sequenceNumber, ForwarderClientState state, XDecodeBuffer buffer) {
        final int stackMode = buffer.decodeENUMasInt(StackMode.class);
        // A flag of 1 means the encoder saw one of the top three bits set and sent all 32 bits. A
        // flag of 0 means only the low 29 bits were sent.
        final int parentXID = (buffer.readLowOrderNBits(1) == 1) ?
                buffer.decodeCARD32asInt(state.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(state.responseCache.windowCache, 29);

        final RawWINDOW parent = new RawWINDOW(parentXID);

        final int windowXID = (buffer.readLowOrderNBits(1) == 1) ?
                buffer.decodeCARD32asInt(state.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(state.responseCache.windowCache, 29);

        final RawWINDOW window = new RawWINDOW(windowXID);

        final int siblingXID = (buffer.readLowOrderNBits(1) == 1) ?
                buffer.decodeCARD32asInt(state.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(state.responseCache.windowCache, 29);

        final RawWINDOW sibling = new RawWINDOW(siblingXID);

        // The cache names must match the strings in encode exactly, or each side would consult a
        // different cache for the same field.
        final short x = buffer.decodeINT16(state.responseCache.getShortCache("RawConfigureRequestEvent.x", 8), 16);
        final short y = buffer.decodeINT16(state.responseCache.getShortCache("RawConfigureRequestEvent.y", 8), 16);
        final int width = buffer.decodeCARD16(state.responseCache.getShortCache("RawConfigureRequestEvent.width", 8), 16);
        final int height = buffer.decodeCARD16(state.responseCache.getShortCache("RawConfigureRequestEvent.height", 8), 16);
        final int borderWidth = buffer.decodeCARD16(state.responseCache.getShortCache("RawConfigureRequestEvent.borderWidth", 8), 16);
        final int mask = buffer.decodeCARD16(state.responseCache.getShortCache("RawConfigureRequestEvent.mask", 8), 16);
        RawConfigureRequestEvent message = new RawConfigureRequestEvent(state.index, sentByServer, sequenceNumber,
                stackMode, parent, window, sibling, x, y, width, height, borderWidth, mask);
        return new ConfigureRequestEventEnvelope(message, serverIndex);
    }

    public static void encode(RawConfigureRequestEvent message, ForwarderClientState state, XEncodeBuffer buffer) {
        // The stack mode goes first because decode reads it first. This is the only place it
        // enters the compressed stream.
        buffer.encodeENUMasInt(message.stackMode, StackMode.class);

        // The mask 0xe0000000 tests the top three bits. For example, xid 0x00400001 has them clear
        // and goes as flag 0 plus 29 bits, while 0x20000001 needs flag 1 plus 32 bits. The same
        // test repeats for window and sibling.
        if ((message.parent.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1); // We have modifiers, send the full 32 bits
            buffer.encodeCARD32asInt(message.parent.xid, state.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1); // We have no modifiers, skip the top 3 bits.
            buffer.encodeCARD32asInt(message.parent.xid, state.responseCache.windowCache, 29);
        }
        if ((message.window.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1); // We have modifiers, send the full 32 bits
            buffer.encodeCARD32asInt(message.window.xid, state.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1); // We have no modifiers, skip the top 3 bits.
            buffer.encodeCARD32asInt(message.window.xid, state.responseCache.windowCache, 29);
        }
        if ((message.sibling.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1); // We have modifiers, send the full 32 bits
            buffer.encodeCARD32asInt(message.sibling.xid, state.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1); // We have no modifiers, skip the top 3 bits.
            buffer.encodeCARD32asInt(message.sibling.xid, state.responseCache.windowCache, 29);
        }
        // The order here must stay x, y, width, height, borderWidth, mask to match decode.
        buffer.encodeINT16(message.x, state.responseCache.getShortCache("RawConfigureRequestEvent.x", 8), 16);
        buffer.encodeINT16(message.y, state.responseCache.getShortCache("RawConfigureRequestEvent.y", 8), 16);
        buffer.encodeCARD16(message.width, state.responseCache.getShortCache("RawConfigureRequestEvent.width", 8), 16);
        buffer.encodeCARD16(message.height, state.responseCache.getShortCache("RawConfigureRequestEvent.height", 8), 16);
        buffer.encodeCARD16(message.borderWidth, state.responseCache.getShortCache("RawConfigureRequestEvent.borderWidth", 8), 16);
        buffer.encodeCARD16(message.mask, state.responseCache.getShortCache("RawConfigureRequestEvent.mask", 8), 16);
    }

    /**
     * Hands the event and server index to the superclass. The instance methods below read the
     * event back through response.
     */
    public ConfigureRequestEventEnvelope(RawConfigureRequestEvent response, int serverIndex) {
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
        // 28 is the body after the 4-byte header. Asking for it up front gives writeBody room for
        // every put.
        final XByteBuffer buffer = out.need(28);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry queueEntry, ForwarderClientState state, XEncodeBuffer buffer) {
        encode(response, state, buffer);
    }

    /**
     * Ties EventCode.ConfigureRequest to this class. hasSequenceNumber returning true marks the
     * header as carrying one, and readBody passes detail through because the stack mode lives
     * there.
     */
    public static final IEventFactory<RawConfigureRequestEvent> factory = new IEventFactory<RawConfigureRequestEvent>() {
        @Override
        public EventCode getEventCode() {
            return EventCode.ConfigureRequest;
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
        public ConfigureRequestEventEnvelope create(final int serverIndex, final RawConfigureRequestEvent response) {
            return new ConfigureRequestEventEnvelope(response, serverIndex);
        }

        @Override
        public ConfigureRequestEventEnvelope readBody(int serverIndex, int clientIndex, boolean sentByServer, byte detail, long sequenceNumber, XByteBuffer input) {
            return ConfigureRequestEventEnvelope.readBody(serverIndex, clientIndex, sentByServer, detail, sequenceNumber, input);
        }

        @Override
        public ConfigureRequestEventEnvelope decode(int serverIndex, boolean sentByServer, long sequenceNumber, ForwarderClientState state, XDecodeBuffer buffer) {
            return ConfigureRequestEventEnvelope.decode(serverIndex, sentByServer, sequenceNumber, state, buffer);
        }
    };
}
