/*
 * Converts an XFixes selection-notify event between the 32-byte wire layout (readBody/writeBody),
 * a compact bit stream driven by per-client caches (decode/encode), and the
 * RawXFixesSelectionNotifyEvent value held by the envelope. Instance methods hand the wrapped
 * event to the static methods. The factory exposes the event code, the fixed size and the static
 * entry points. Two window ids share one window cache and two timestamps share one timestamp
 * cache, so decode has to consume fields in exactly the order encode produced them.
 */
package com.meldavex.rx.xprotocol.envelope.event.xfixes;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.xfixes.RawXFixesSelectionNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Envelope pairing one selection-notify event with the index of its server; its size is fixed at
 * 32 bytes.
 */
public final class XFixesSelectionNotifyEventEnvelope extends XEventEnvelope<RawXFixesSelectionNotifyEvent> {

    /**
     * Builds an envelope from field values alone; no buffer is read, serverIndex stays on the
     * envelope and the rest go into the event.
     */
    public static XFixesSelectionNotifyEventEnvelope create(int serverIndex,
                                                            int index,
                                                            boolean sendEvent,
                                                            long sequenceNumber,

                                                            int subtype,
                                                            RawWINDOW window,
                                                            RawWINDOW owner,
                                                            RawATOM selection,
                                                            RawTIMESTAMP timestamp,
                                                            RawTIMESTAMP selectionTimestamp) {
        RawXFixesSelectionNotifyEvent data = new RawXFixesSelectionNotifyEvent(index,
                                                                               sendEvent,
                                                                               sequenceNumber,
                                                                               subtype,
                                                                               window,
                                                                               owner,
                                                                               selection,
                                                                               timestamp,
                                                                               selectionTimestamp);
        return new XFixesSelectionNotifyEventEnvelope(data, serverIndex);
    }


    /**
     * Reads the 28 bytes after the first 4 of the event: five CARD32 fields (window, owner,
     * selection, timestamp and selection timestamp, 20 bytes in all), then 8 pad bytes, so 20 + 8
     * = 28 = 32 - 4. The subtype is not in this body; it comes from the detail byte.
     */
    public static XFixesSelectionNotifyEventEnvelope readBody(int serverIndex,
                                                              int index,
                                                              boolean sendEvent,
                                                              byte detail,
                                                              long sequenceNumber,
                                                              XByteBuffer byteBuffer) {
        // The mask yields 0..255 from the signed byte; for example a detail of (byte) 0x82, which
        // Java holds as -126, becomes 130.
        int subtype = detail & 0xFF;
        int windowId = byteBuffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(windowId);
        int ownerId = byteBuffer.getCARD32asInt();
        RawWINDOW owner = new RawWINDOW(ownerId);
        int selectionValue = byteBuffer.getCARD32asInt();
        RawATOM selection = new RawATOM(selectionValue);
        int timestampValue = byteBuffer.getCARD32asInt();
        RawTIMESTAMP timestamp = new RawTIMESTAMP(timestampValue);
        int selectionTimestampValue = byteBuffer.getCARD32asInt();
        RawTIMESTAMP selectionTimestamp = new RawTIMESTAMP(selectionTimestampValue);
        // Skipping the 8 pad bytes leaves the buffer positioned after the whole event, ready for
        // the next one.
        byteBuffer.skipPAD8(8);

        RawXFixesSelectionNotifyEvent data = new RawXFixesSelectionNotifyEvent(index,
                                                                               sendEvent,
                                                                               sequenceNumber,
                                                                               subtype,
                                                                               window,
                                                                               owner,
                                                                               selection,
                                                                               timestamp,
                                                                               selectionTimestamp);
        return new XFixesSelectionNotifyEventEnvelope(data, serverIndex);
    }

    /**
     * Writes the same 28-byte body readBody reads, in the same order; the subtype is left to the
     * detail byte outside this body.
     */
    public static void writeBody(RawXFixesSelectionNotifyEvent response, XByteBuffer byteBuffer) {
        byteBuffer.putCARD32asInt(response.window.xid);
        byteBuffer.putCARD32asInt(response.owner.xid);
        byteBuffer.putCARD32asInt(response.selection.value);
        byteBuffer.putCARD32asInt(response.timestamp.value);
        byteBuffer.putCARD32asInt(response.selectionTimestamp.value);
        byteBuffer.putPAD8(8);
    }

    /**
     * Reverses encode step by step: subtype, window flag and id, owner flag and id, selection,
     * event timestamp, selection timestamp. The event's client index comes from clientCache.index,
     * not from a parameter.
     */
    public static XFixesSelectionNotifyEventEnvelope decode(int serverIndex,
                                                            boolean sendEvent,
                                                            long sequenceNumber,
                                                            ForwarderClientState clientCache,
                                                            XDecodeBuffer decodeBuffer) {
        int subtype = decodeBuffer.decodeCARD8asInt();
        int windowValue;
        // Each window id is preceded by its own flag bit, so the owner's flag is read only after
        // the window id has been fully decoded.
        if (decodeBuffer.readLowOrderNBits(1) == 1) {
            windowValue = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
        } else {
            windowValue = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        }
        RawWINDOW window = new RawWINDOW(windowValue);
        int ownerValue;
        if (decodeBuffer.readLowOrderNBits(1) == 1) {
            ownerValue = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
        } else {
            ownerValue = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        }
        RawWINDOW owner = new RawWINDOW(ownerValue);
        // The selection atom uses a cache found by this string key; encode passes the same key and
        // arguments, so both sides use the same cache.
        int selectionValue = decodeBuffer.decodeCARD32asInt(
                clientCache.responseCache.getIntCache("RawXFixesSelectionNotifyEvent.selection.value", 0, 7),
                32,
                7);
        RawATOM selection = new RawATOM(selectionValue);
        int timestampValue = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        RawTIMESTAMP timestamp = new RawTIMESTAMP(timestampValue);
        // Both timestamps pass through the same timestamp cache, the event timestamp first.
        // Swapping these two reads, or the matching writes in encode, would give the cache the
        // values in a different order from the other side.
        int selectionTimestampValue =
                decodeBuffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        RawTIMESTAMP selectionTimestamp = new RawTIMESTAMP(selectionTimestampValue);

        RawXFixesSelectionNotifyEvent eventData = new RawXFixesSelectionNotifyEvent(clientCache.index,
                                                                                    sendEvent,
                                                                                    sequenceNumber,
                                                                                    subtype,
                                                                                    window,
                                                                                    owner,
                                                                                    selection,
                                                                                    timestamp,
                                                                                    selectionTimestamp);
        return new XFixesSelectionNotifyEventEnvelope(eventData, serverIndex);

    }

    /**
     * Produces fields in the order decode consumes them; changing order, widths or caches here
     * without the same change in decode leaves decode reading the wrong bits.
     */
    public static void encode(RawXFixesSelectionNotifyEvent response,
                              ForwarderClientState clientCache,
                              XEncodeBuffer encodeBuffer) {
        encodeBuffer.encodeCARD8asInt(response.subtype);

        // A window id with any of its top three bits set needs 32 bits and is marked by flag 1;
        // otherwise it gets flag 0 and 29 bits. For example 0x01A00003 has those bits clear and
        // takes 29 bits, while 0xE0000001 takes 32.
        if ((response.window.xid & 0b11100000000000000000000000000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(response.window.xid, clientCache.responseCache.windowCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(response.window.xid, clientCache.responseCache.windowCache, 29);
        }
        // The owner is checked on its own, so the window may take 29 bits while the owner takes
        // 32. It goes through the same window cache, after the window id.
        if ((response.owner.xid & 0b11100000000000000000000000000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(response.owner.xid, clientCache.responseCache.windowCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(response.owner.xid, clientCache.responseCache.windowCache, 29);
        }

        encodeBuffer.encodeCARD32asInt(
                response.selection.value,
                clientCache.responseCache.getIntCache("RawXFixesSelectionNotifyEvent.selection.value", 0, 7),
                32,
                7);
        encodeBuffer.encodeCARD32asInt(response.timestamp.value, clientCache.responseCache.commonCache.timestampCache,
                                       32);
        encodeBuffer.encodeCARD32asInt(response.selectionTimestamp.value,
                                       clientCache.responseCache.commonCache.timestampCache, 32);
    }

    /**
     * Factory for this event. It reports the event code, that the event carries a sequence number
     * and its fixed 32-byte size, and forwards create, readBody and decode to the static methods.
     */
    public static final IEventFactory<RawXFixesSelectionNotifyEvent> factory =
            new IEventFactory<RawXFixesSelectionNotifyEvent>() {
                public EventCode getEventCode() {
                    return EventCode.XFixesSelectionNotify;
                }

                public boolean hasSequenceNumber() {
                    return true;
                }

                public int getFixedSize() {
                    return 32;
                }

                public XFixesSelectionNotifyEventEnvelope create(int serverIndex, RawXFixesSelectionNotifyEvent event) {
                    return new XFixesSelectionNotifyEventEnvelope(event, serverIndex);
                }

                public XFixesSelectionNotifyEventEnvelope readBody(int serverIndex,
                                                                   int index,
                                                                   boolean sendEvent,
                                                                   byte detail,
                                                                   long sequenceNumber,
                                                                   XByteBuffer buffer) {
                    return XFixesSelectionNotifyEventEnvelope.readBody(serverIndex,
                                                                       index,
                                                                       sendEvent,
                                                                       detail,
                                                                       sequenceNumber,
                                                                       buffer);
                }

                public XFixesSelectionNotifyEventEnvelope decode(int serverIndex,
                                                                 boolean sendEvent,
                                                                 long sequenceNumber,
                                                                 ForwarderClientState clientCache,
                                                                 XDecodeBuffer buffer) {
                    return XFixesSelectionNotifyEventEnvelope.decode(serverIndex,
                                                                     sendEvent,
                                                                     sequenceNumber,
                                                                     clientCache,
                                                                     buffer);
                }
            };


    public XFixesSelectionNotifyEventEnvelope(RawXFixesSelectionNotifyEvent response,
                                              int serverIndex) {
        super(response, serverIndex);
    }

    public int getFixedSize() {
        return 32;
    }

    /**
     * The size never varies because the event has no variable-length part, so it matches
     * getFixedSize.
     */
    public int getSize() {
        return 32;
    }

    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Asks for 28 bytes, the 32-byte event minus its first 4, which is exactly what the static
        // writeBody fills.
        XByteBuffer target = outputBuffer.need(32 - 4);
        writeBody(response, target);
    }

    /**
     * The request entry is ignored; the output depends only on the wrapped event and the client
     * caches.
     */
    public void encode(SequenceNumberQueueEntry requestEntry,
                       ForwarderClientState clientCache,
                       XEncodeBuffer encodeBuffer) {
        encode(response, clientCache, encodeBuffer);
    }
}
