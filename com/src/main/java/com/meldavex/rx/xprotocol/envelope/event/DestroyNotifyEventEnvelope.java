/*
 * Converts an X DestroyNotify event, which carries only two window ids, between its 32-byte wire
 * layout, a compressed bit stream and a RawDestroyNotifyEvent held in this envelope. readBody and
 * writeBody deal with raw bytes, decode and encode with the compressed form, and the instance
 * methods and the factory forward to these static methods. In the compressed form, both ids use
 * the client's window cache. Each is preceded by a flag bit that selects a 32-bit or 29-bit width,
 * so the decoder must read the flag before the value.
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
import com.meldavex.rx.xserver.clientconnector.event.RawDestroyNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class DestroyNotifyEventEnvelope extends XEventEnvelope<RawDestroyNotifyEvent>{
    /**
     * Wraps the two given window ids in a new event. serverIndex is kept on the envelope only.
     */
    public static DestroyNotifyEventEnvelope create(final int serverIndex, final int clientIndex, final boolean sentByServer, final long sequenceNumber,
                                                    final RawWINDOW event, final RawWINDOW window) {
        final RawDestroyNotifyEvent message = new RawDestroyNotifyEvent(clientIndex, sentByServer, sequenceNumber, event, window);
        return new DestroyNotifyEventEnvelope(message, serverIndex);
    }

    /**
     * Reads the event window id and the destroyed window id (8 bytes), then skips 20 pad bytes,
     * for 28 body bytes in all. The detail byte is not used.
     */
    public static DestroyNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sentByServer, long sequenceNumber, XByteBuffer input) {
        final int eventXID = input.getCARD32asInt();
        final RawWINDOW event = new RawWINDOW(eventXID);

        final int windowXID = input.getCARD32asInt();
        final RawWINDOW window = new RawWINDOW(windowXID);

        input.skipPAD8(20);

        RawDestroyNotifyEvent message = new RawDestroyNotifyEvent(clientIndex, sentByServer, sequenceNumber,
                event, window);
        return new DestroyNotifyEventEnvelope(message, serverIndex);
    }

    /**
     * The inverse of readBody: 4 + 4 bytes of ids, then 20 pad bytes that fill the body to 28.
     */
    public static void writeBody(RawDestroyNotifyEvent message, XByteBuffer out) {
        out.putCARD32asInt(message.event.xid);

        out.putCARD32asInt(message.window.xid);
        out.putPAD8(20);

    }

    /**
     * Reads the two ids in the same order encode wrote them, each as a flag bit followed by a
     * 32-bit or 29-bit value against the window cache. The client index comes from state.index.
     */
    public static DestroyNotifyEventEnvelope decode(int serverIndex, boolean sentByServer, long sequenceNumber, ForwarderClientState state, XDecodeBuffer buffer) {
        // Flag 1 means the encoder found one of the top three bits set and sent 32 bits. Flag 0
        // means it sent only the low 29.
        final int eventXID = (buffer.readLowOrderNBits(1) == 1) ?
                buffer.decodeCARD32asInt(state.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(state.responseCache.windowCache, 29);

        final RawWINDOW event = new RawWINDOW(eventXID);

        final int windowXID = (buffer.readLowOrderNBits(1) == 1) ?
                buffer.decodeCARD32asInt(state.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(state.responseCache.windowCache, 29);
        final RawWINDOW window = new RawWINDOW(windowXID);

        RawDestroyNotifyEvent message = new RawDestroyNotifyEvent(state.index, sentByServer, sequenceNumber,
                event, window);
        return new DestroyNotifyEventEnvelope(message, serverIndex);
    }

    public static void encode(RawDestroyNotifyEvent message, ForwarderClientState state, XEncodeBuffer buffer) {
        // Testing against 0xe0000000 picks the width. For example, id 0x00A00002 goes as flag 0
        // plus 29 bits, while 0xA0000002 goes as flag 1 plus 32 bits. The flag must be written
        // before the value because decode reads it first.
        if ((message.event.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1); // We have modifiers, send the full 32 bits
            buffer.encodeCARD32asInt(message.event.xid, state.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1); // We have no modifiers, skip the top 3 bits.
            buffer.encodeCARD32asInt(message.event.xid, state.responseCache.windowCache, 29);
        }
        if ((message.window.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1); // We have modifiers, send the full 32 bits
            buffer.encodeCARD32asInt(message.window.xid, state.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1); // We have no modifiers, skip the top 3 bits.
            buffer.encodeCARD32asInt(message.window.xid, state.responseCache.windowCache, 29);
        }
    }


    /**
     * Passes the event and server index to the superclass, and the instance methods read the event
     * back through response.
     */
    public DestroyNotifyEventEnvelope(RawDestroyNotifyEvent response, int serverIndex) {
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
        // Reserves the 28 body bytes after the 4-byte header so writeBody can fill them.
        final XByteBuffer buffer = out.need(28);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry queueEntry, ForwarderClientState state, XEncodeBuffer buffer) {
        encode(response, state, buffer);
    }

    /**
     * Ties EventCode.DestroyNotify to this class with a fixed 32-byte size and a sequence number.
     * readBody accepts detail but does not forward it.
     */
    public static final IEventFactory<RawDestroyNotifyEvent> factory = new IEventFactory<RawDestroyNotifyEvent>() {
        @Override
        public EventCode getEventCode() {
            return EventCode.DestroyNotify;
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
        public DestroyNotifyEventEnvelope create(final int serverIndex, final RawDestroyNotifyEvent response) {
            return new DestroyNotifyEventEnvelope(response, serverIndex);
        }

        @Override
        public DestroyNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sentByServer, byte detail, long sequenceNumber, XByteBuffer input) {
            return DestroyNotifyEventEnvelope.readBody(serverIndex, clientIndex, sentByServer, sequenceNumber, input);
        }

        @Override
        public DestroyNotifyEventEnvelope decode(int serverIndex, boolean sentByServer, long sequenceNumber, ForwarderClientState state, XDecodeBuffer buffer) {
            return DestroyNotifyEventEnvelope.decode(serverIndex, sentByServer, sequenceNumber, state, buffer);
        }
    };
}
