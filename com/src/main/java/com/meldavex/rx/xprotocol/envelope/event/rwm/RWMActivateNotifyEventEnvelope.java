/*
 * Converts an RWMActivateNotify event between its raw object, a fixed 32-byte plain form and a
 * compressed bit stream. Besides the client index and sequence number, the event carries a source
 * server index, a window XID and a timestamp. The factory routes reads and decodes to the static
 * methods, which rebuild the event in the field order that writeBody and encode emit. The plain
 * body is 28 bytes: three 4-byte fields followed by 16 pad bytes. The compressed form sends no
 * padding and passes the XID and timestamp through the client's windowCache and timestampCache, so
 * encoder and decoder must handle the same events in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.event.rwm;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMActivateNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class RWMActivateNotifyEventEnvelope extends XEventEnvelope<RawRWMActivateNotifyEvent> {

    public static final IEventFactory<RawRWMActivateNotifyEvent> factory = new IEventFactory<>() {

        @Override
        public EventCode getEventCode() {
            return EventCode.RWMActivateNotify;
        }

        @Override
        public boolean hasSequenceNumber() {
            // This event carries a sequence number, and readBody stores it in the event.
            return true;
        }

        @Override
        public int getFixedSize() {
            return 32;
        }

        @Override
        public RWMActivateNotifyEventEnvelope create(
                final int serverIndex, final RawRWMActivateNotifyEvent event) {
            return new RWMActivateNotifyEventEnvelope(event, serverIndex);
        }

        @Override
        public RWMActivateNotifyEventEnvelope readBody(
                final int serverIndex,
                final int clientIndex,
                final boolean sendEvent,
                final byte detail,
                final long sequenceNumber,
                final XByteBuffer buffer) {
            // sendEvent and detail are dropped. The header's client index and sequence number go
            // into the event.
            return RWMActivateNotifyEventEnvelope.readBody(
                    serverIndex,
                    clientIndex,
                    sequenceNumber,
                    buffer);
        }

        @Override
        public RWMActivateNotifyEventEnvelope decode(
                int serverIndex,
                boolean sendEvent,
                long sequenceNumber,
                ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return RWMActivateNotifyEventEnvelope.decode(
                    serverIndex,
                    sendEvent,
                    sequenceNumber,
                    clientCache,
                    buffer);
        }
    };

    public static RWMActivateNotifyEventEnvelope create(
            final int serverIndex, final int clientIndex, final long sequenceNumber,
            final int sourceServerIndex,
            final RawWINDOW window,
            final RawTIMESTAMP timestamp) {
        final RawRWMActivateNotifyEvent event = new RawRWMActivateNotifyEvent(
                clientIndex,
                sequenceNumber,
                sourceServerIndex,
                window,
                timestamp);
        return new RWMActivateNotifyEventEnvelope(event, serverIndex);
    }

    public static RWMActivateNotifyEventEnvelope readBody(
            final int serverIndex, final int clientIndex, final long sequenceNumber,
            final XByteBuffer buffer) {
        // Reads three 4-byte fields and then skips 16 pad bytes, consuming the whole 28-byte body
        // that writeBody produces.
        final int sourceServerIndex = buffer.getINT32();
        final int xid = buffer.getCARD32asInt();
        final RawWINDOW window = new RawWINDOW(xid);
        final int value = buffer.getCARD32asInt();
        final RawTIMESTAMP timestamp = new RawTIMESTAMP(value);
        buffer.skipPAD8(16);
        final RawRWMActivateNotifyEvent event = new RawRWMActivateNotifyEvent(
                clientIndex,
                sequenceNumber,
                sourceServerIndex,
                window,
                timestamp);
        return new RWMActivateNotifyEventEnvelope(event, serverIndex);
    }

    public static void writeBody(
            final RawRWMActivateNotifyEvent event,
            final XByteBuffer buffer) {
        // The order must match readBody: source index, window XID, timestamp, then 16 pad bytes.
        buffer.putINT32(event.sourceServerIndex);
        buffer.putCARD32asInt(event.window.xid);
        buffer.putCARD32asInt(event.timestamp.value);
        buffer.putPAD8(16);
    }

    public static RWMActivateNotifyEventEnvelope decode(
            final int serverIndex,
            final boolean sendEvent,
            final long sequenceNumber,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer) {
        // The source server index comes first, before the XID flag bit, mirroring encode.
        final int sourceServerIndex = buffer.decodeINT32();
        final int xid;
        if (buffer.readLowOrderNBits(1) == 1) {
            xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        }
        final RawWINDOW window = new RawWINDOW(xid);
        // The timestamp always uses 32 bits. Unlike the window XID, it has no width flag.
        final int value = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        final RawTIMESTAMP timestamp = new RawTIMESTAMP(value);
        // The client index is taken from the client state, since the compressed stream does not
        // carry it.
        final RawRWMActivateNotifyEvent event = new RawRWMActivateNotifyEvent(
                clientCache.index,
                sequenceNumber,
                sourceServerIndex,
                window,
                timestamp);
        return new RWMActivateNotifyEventEnvelope(event, serverIndex);
    }

    public static void encode(
            final RawRWMActivateNotifyEvent event,
            final ForwarderClientState clientCache,
            final XEncodeBuffer buffer) {
        // Padding is not encoded; only the three fields enter the bit stream, in decode's order.
        buffer.encodeINT32(event.sourceServerIndex);
        // A one-bit flag tells whether the XID needs all 32 bits or fits in 29
        if ((event.window.xid & 0xE0000000) != 0) {
            // For example, window 0x00A00005 has none of the top three bits set, so it takes the
            // else branch with flag 0 and 29 bits.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(event.window.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(event.window.xid, clientCache.responseCache.windowCache, 29);
        }
        // Written last because decode reads the timestamp after the XID. Swapping them would
        // desynchronise both caches.
        buffer.encodeCARD32asInt(event.timestamp.value, clientCache.responseCache.commonCache.timestampCache, 32);
    }

    public RWMActivateNotifyEventEnvelope(
            final RawRWMActivateNotifyEvent event, final int serverIndex) {
        super(event, serverIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFixedSize() {
        return 32;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSize() {
        // Always 32 whatever the field values, because padding keeps the body at a constant
        // length.
        return 32;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves the 28-byte body of the 32-byte total. writeBody fills all 28 bytes, padding
        // included.
        final XByteBuffer buffer = output.need(28);
        writeBody(response, buffer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encode(
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XEncodeBuffer buffer) {
        encode(response, clientCache, buffer);
    }
}
