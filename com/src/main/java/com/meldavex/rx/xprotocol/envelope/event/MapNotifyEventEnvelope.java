/*
 * Converts a MapNotify event between its 28-byte wire body and a bit-level compressed form, and
 * wraps each result in an envelope tagged with the server index. The body holds two window ids and
 * a one-byte override value, followed by 19 pad bytes on the wire. readBody and writeBody handle
 * those raw bytes, while decode and encode write only the two windows, each with a one-bit width
 * flag, and the override as an XBoolean enum, with no padding. Both compressed directions use the
 * client's shared windowCache, so encode and decode must handle the same events in the same order.
 * The static factory lets generic code build these envelopes by event code.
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
import com.meldavex.rx.xserver.clientconnector.event.RawMapNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * wraps a MapNotify event with a unique server index, so that it can be associated with the server from which it came
 */
public final class MapNotifyEventEnvelope extends XEventEnvelope<RawMapNotifyEvent> {
    public static MapNotifyEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, RawWINDOW event, RawWINDOW window, int override) {
        RawMapNotifyEvent mapEvent = new RawMapNotifyEvent(clientIndex, sendEvent, sequenceNumber, event, window, override);
        return new MapNotifyEventEnvelope(mapEvent, serverIndex);
    }

    /**
     * No detail parameter is taken because this event's body does not use it.
     */
    public static MapNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, XByteBuffer buffer) {
        int eventXid = buffer.getCARD32asInt();
        RawWINDOW event = new RawWINDOW(eventXid);
        int windowXid = buffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(windowXid);
        // override is one byte; the 19 pad bytes after it bring the body to 4+4+1+19 = 28 bytes.
        int override = buffer.getCARD8asInt();
        buffer.skipPAD8(19);
        RawMapNotifyEvent mapEvent = new RawMapNotifyEvent(clientIndex, sendEvent, sequenceNumber, event, window, override);
        return new MapNotifyEventEnvelope(mapEvent, serverIndex);
    }

    public static void writeBody(RawMapNotifyEvent event, XByteBuffer buffer) {
        buffer.putCARD32asInt(event.event.xid);
        buffer.putCARD32asInt(event.window.xid);
        buffer.putCARD8asInt(event.override);
        // Writes the same 19 zero-value pad bytes that readBody skips, keeping the body at 28
        // bytes.
        buffer.putPAD8(19);
    }

    /**
     * The compressed form has no padding; the reads here must match encode's order exactly, with
     * event first, then window, then override.
     */
    public static MapNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // A flag of 1 means a 32-bit id and 0 means 29 bits; both windows share windowCache, so
        // swapping their order would upset the cache state.
        int eventXid = (buffer.readLowOrderNBits(1) == 0x1) ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        RawWINDOW event = new RawWINDOW(eventXid);
        int windowXid = (buffer.readLowOrderNBits(1) == 0x1) ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        RawWINDOW window = new RawWINDOW(windowXid);
        // override is decoded as an XBoolean enum value, which differs from the raw CARD8 that
        // readBody uses.
        int override = buffer.decodeENUMasInt(XBoolean.class);
        RawMapNotifyEvent mapEvent = new RawMapNotifyEvent(clientCache.index, sendEvent, sequenceNumber, event, window, override);
        return new MapNotifyEventEnvelope(mapEvent, serverIndex);
    }

    public static void encode(RawMapNotifyEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // 0xE0000000 tests the top three bits. For example, xid 0x01200005 has them clear and is
        // sent with flag 0 in 29 bits, while 0x40000000 needs flag 1 and all 32 bits.
        if ((event.event.xid & 0xE0000000L) != 0) {
            buffer.writeLowOrderNBits(0x1, 1);
            buffer.encodeCARD32asInt(event.event.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0x0, 1);
            buffer.encodeCARD32asInt(event.event.xid, clientCache.responseCache.windowCache, 29);
        }
        if ((event.window.xid & 0xE0000000L) != 0) {
            buffer.writeLowOrderNBits(0x1, 1);
            buffer.encodeCARD32asInt(event.window.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0x0, 1);
            buffer.encodeCARD32asInt(event.window.xid, clientCache.responseCache.windowCache, 29);
        }
        // The value must be valid for XBoolean, since decode reads it back through the same enum
        // type.
        buffer.encodeENUMasInt(event.override, XBoolean.class);
    }

    public final static IEventFactory<RawMapNotifyEvent> factory = new IEventFactory<RawMapNotifyEvent>() {
        @Override
        public EventCode getEventCode() {
            return EventCode.MapNotify;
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
        public MapNotifyEventEnvelope create(int serverIndex, RawMapNotifyEvent event) {
            return new MapNotifyEventEnvelope(event, serverIndex);
        }

        @Override
        public MapNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
            return MapNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, sequenceNumber, buffer);
        }

        @Override
        public MapNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return MapNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    public MapNotifyEventEnvelope(RawMapNotifyEvent event, int serverIndex) {
        super(event, serverIndex);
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
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves the 28-byte body, which is the 32-byte event minus its 4-byte header.
        XByteBuffer buffer = output.need(28);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // requestCache is not used; encoding depends only on the event and the client's response
        // caches.
        encode(response, clientCache, buffer);        
    }
}
