/*
 * Handles the RWMActivateNotify event in the RawRWMActivateNotifyEvent_5_0_207 shape across the
 * raw object, a fixed 32-byte plain form and a compressed bit stream. That shape carries a source
 * server index and a window XID but no timestamp. The factory answers for
 * EventCode.RWMActivateNotify and routes to the static readBody and decode. The plain body is 28
 * bytes: two 4-byte fields and 20 pad bytes. The compressed form sends only the index and the XID,
 * the XID going through windowCache, so encoder and decoder must keep the same field order and
 * cache updates.
 */
package com.meldavex.rx.xprotocol.envelope.event.rwm;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMActivateNotifyEvent_5_0_207;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class RWMActivateNotifyEventEnvelope_5_0_207 extends XEventEnvelope<RawRWMActivateNotifyEvent_5_0_207> {

    public static final IEventFactory<RawRWMActivateNotifyEvent_5_0_207> factory = new IEventFactory<>() {

        @Override
        public EventCode getEventCode() {
            // This is the same event code as RWMActivateNotifyEventEnvelope, but the bodies
            // differ: 4+4+20 here versus 4+4+4+16 there. Bytes written by one must not be read
            // with the other's factory.
            return EventCode.RWMActivateNotify;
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
        public RWMActivateNotifyEventEnvelope_5_0_207 create(
                final int serverIndex, final RawRWMActivateNotifyEvent_5_0_207 event) {
            return new RWMActivateNotifyEventEnvelope_5_0_207(event, serverIndex);
        }

        @Override
        public RWMActivateNotifyEventEnvelope_5_0_207 readBody(
                final int serverIndex,
                final int clientIndex,
                final boolean sendEvent,
                final byte detail,
                final long sequenceNumber,
                final XByteBuffer buffer) {
            // sendEvent and detail are dropped. The client index and sequence number are kept in
            // the event.
            return RWMActivateNotifyEventEnvelope_5_0_207.readBody(
                    serverIndex,
                    clientIndex,
                    sequenceNumber,
                    buffer);
        }

        @Override
        public RWMActivateNotifyEventEnvelope_5_0_207 decode(
                int serverIndex,
                boolean sendEvent,
                long sequenceNumber,
                ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return RWMActivateNotifyEventEnvelope_5_0_207.decode(
                    serverIndex,
                    sendEvent,
                    sequenceNumber,
                    clientCache,
                    buffer);
        }
    };

    public static RWMActivateNotifyEventEnvelope_5_0_207 create(
            final int serverIndex, final int clientIndex, final long sequenceNumber,
            final int sourceServerIndex,
            final RawWINDOW window) {
        final RawRWMActivateNotifyEvent_5_0_207 event = new RawRWMActivateNotifyEvent_5_0_207(
                clientIndex,
                sequenceNumber,
                sourceServerIndex,
                window);
        return new RWMActivateNotifyEventEnvelope_5_0_207(event, serverIndex);
    }

    public static RWMActivateNotifyEventEnvelope_5_0_207 readBody(
            final int serverIndex, final int clientIndex, final long sequenceNumber,
            final XByteBuffer buffer) {
        // Reads two 4-byte fields and then skips 20 pad bytes, consuming the whole 28-byte body.
        final int sourceServerIndex = buffer.getINT32();
        final int xid = buffer.getCARD32asInt();
        final RawWINDOW window = new RawWINDOW(xid);
        buffer.skipPAD8(20);
        final RawRWMActivateNotifyEvent_5_0_207 event = new RawRWMActivateNotifyEvent_5_0_207(
                clientIndex,
                sequenceNumber,
                sourceServerIndex,
                window);
        return new RWMActivateNotifyEventEnvelope_5_0_207(event, serverIndex);
    }

    public static void writeBody(
            final RawRWMActivateNotifyEvent_5_0_207 event,
            final XByteBuffer buffer) {
        buffer.putINT32(event.sourceServerIndex);
        buffer.putCARD32asInt(event.window.xid);
        // The 20 pad bytes bring the body to 28, so the total stays at the fixed 32.
        buffer.putPAD8(20);
    }

    public static RWMActivateNotifyEventEnvelope_5_0_207 decode(
            final int serverIndex,
            final boolean sendEvent,
            final long sequenceNumber,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer) {
        // The index is decoded before the XID flag bit, matching the order in encode.
        final int sourceServerIndex = buffer.decodeINT32();
        final int xid;
        // Flag 1 selects a 32-bit XID and flag 0 a 29-bit one. Both widths update the same
        // windowCache.
        if (buffer.readLowOrderNBits(1) == 1) {
            xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        }
        final RawWINDOW window = new RawWINDOW(xid);
        // The client index comes from clientCache.index because the compressed stream does not
        // carry it.
        final RawRWMActivateNotifyEvent_5_0_207 event = new RawRWMActivateNotifyEvent_5_0_207(
                clientCache.index,
                sequenceNumber,
                sourceServerIndex,
                window);
        return new RWMActivateNotifyEventEnvelope_5_0_207(event, serverIndex);
    }

    public static void encode(
            final RawRWMActivateNotifyEvent_5_0_207 event,
            final ForwarderClientState clientCache,
            final XEncodeBuffer buffer) {
        // No padding is encoded; the stream for this event ends right after the XID.
        buffer.encodeINT32(event.sourceServerIndex);
        // A one-bit flag tells whether the XID needs all 32 bits or fits in 29
        if ((event.window.xid & 0xE0000000) != 0) {
            // For example, 0xE0000000 has all three top bits set, so it takes flag 1 and the full
            // 32 bits.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(event.window.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(event.window.xid, clientCache.responseCache.windowCache, 29);
        }
    }

    public RWMActivateNotifyEventEnvelope_5_0_207(
            final RawRWMActivateNotifyEvent_5_0_207 event, final int serverIndex) {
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
        // Always 32, independent of field values, because the padded body has a constant length.
        return 32;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves the 28-byte body left from the 32-byte total. writeBody fills it with two
        // fields and 20 pad bytes.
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
