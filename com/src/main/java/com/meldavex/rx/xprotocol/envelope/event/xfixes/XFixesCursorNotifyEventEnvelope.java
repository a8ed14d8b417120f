/*
 * Converts an XFixes cursor-notify event between three forms: the 32-byte wire layout
 * (readBody/writeBody), a compact bit stream shaped by per-client caches (decode/encode), and the
 * RawXFixesCursorNotifyEvent value held inside the envelope. The static methods do the work. The
 * instance methods pass the wrapped event to those statics, and the factory exposes the event
 * code, the fixed size and the static entry points. Decode must read fields in exactly the order
 * encode writes them, because both sides go through the same caches in ForwarderClientState in
 * that order.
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
import com.meldavex.rx.xserver.clientconnector.event.xfixes.RawXFixesCursorNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Envelope pairing one cursor-notify event with the index of the server it belongs to; the event
 * always occupies 32 bytes.
 */
public final class XFixesCursorNotifyEventEnvelope extends XEventEnvelope<RawXFixesCursorNotifyEvent> {

    /**
     * Builds an envelope from separate field values without reading any buffer; serverIndex stays
     * on the envelope and every other argument goes into the event.
     */
    public static XFixesCursorNotifyEventEnvelope create(int serverIndex,
                                                         int index,
                                                         boolean sendEvent,
                                                         long sequenceNumber,

                                                         int subtype,
                                                         RawWINDOW window,
                                                         int cursorSerial,
                                                         RawTIMESTAMP timestamp,
                                                         RawATOM name) {
        RawXFixesCursorNotifyEvent data = new RawXFixesCursorNotifyEvent(index,
                                                                         sendEvent,
                                                                         sequenceNumber,
                                                                         subtype,
                                                                         window,
                                                                         cursorSerial,
                                                                         timestamp,
                                                                         name);
        return new XFixesCursorNotifyEventEnvelope(data, serverIndex);
    }

    /**
     * Reads the 28 bytes that follow the first 4 of the event: four CARD32 fields (16 bytes), then
     * 12 pad bytes, so 16 + 12 = 28 = 32 - 4. The subtype is not in this body; it arrives through
     * the detail byte.
     */
    public static XFixesCursorNotifyEventEnvelope readBody(int serverIndex,
                                                           int index,
                                                           boolean sendEvent,
                                                           byte detail,
                                                           long sequenceNumber,
                                                           XByteBuffer byteBuffer) {
        // Masking with 0xFF turns the signed byte into 0..255, so a detail byte of -1 gives
        // subtype 255 rather than -1.
        int subtype = ((int) detail) & 0xFF;
        int windowId = byteBuffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(windowId);
        int cursorSerial = byteBuffer.getCARD32asInt();
        int timestampValue = byteBuffer.getCARD32asInt();
        RawTIMESTAMP timestamp = new RawTIMESTAMP(timestampValue);
        int nameValue = byteBuffer.getCARD32asInt();
        RawATOM name = new RawATOM(nameValue);
        // Skipping the padding leaves the buffer just past this event; without it the next read
        // would start 12 bytes too early.
        byteBuffer.skipPAD8(12);
        RawXFixesCursorNotifyEvent data = new RawXFixesCursorNotifyEvent(index,
                                                                         sendEvent,
                                                                         sequenceNumber,
                                                                         subtype,
                                                                         window,
                                                                         cursorSerial,
                                                                         timestamp,
                                                                         name);
        return new XFixesCursorNotifyEventEnvelope(data, serverIndex);
    }

    /**
     * Writes the same 28-byte body that readBody reads, in the same field order; the subtype is
     * not written here, since readBody takes it from the detail byte.
     */
    public static void writeBody(RawXFixesCursorNotifyEvent response, XByteBuffer byteBuffer) {
        byteBuffer.putCARD32asInt(response.window.xid);
        byteBuffer.putCARD32asInt(response.cursorSerial);
        byteBuffer.putCARD32asInt(response.timestamp.value);
        byteBuffer.putCARD32asInt(response.name.value);
        byteBuffer.putPAD8(12);
    }

    /**
     * Reverses encode step by step: subtype, a one-bit width flag with the window id, the cursor
     * serial, the timestamp and then the name. The event's client index comes from
     * clientCache.index, not from a parameter.
     */
    public static XFixesCursorNotifyEventEnvelope decode(int serverIndex,
                                                         boolean sendEvent,
                                                         long sequenceNumber,
                                                         ForwarderClientState clientCache,
                                                         XDecodeBuffer decodeBuffer) {
        int subtype = decodeBuffer.decodeCARD8asInt();

        int windowValue;
        // The flag bit written by encode tells whether the window id needed 32 bits or fit in 29;
        // it must be read first to pick the matching width.
        if (decodeBuffer.readLowOrderNBits(1) == 1) {
            windowValue = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
        } else {
            windowValue = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        }
        RawWINDOW window = new RawWINDOW(windowValue);

        // The cursor serial uses no cache on either side, unlike the other CARD32 fields.
        int cursorSerial = decodeBuffer.decodeCARD32asInt();

        int timestampValue = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        RawTIMESTAMP timestamp = new RawTIMESTAMP(timestampValue);

        // The name uses a cache looked up by this string key; encode passes the identical key and
        // arguments, so both sides reach the same cache.
        int nameValue = decodeBuffer.decodeCARD32asInt(
                clientCache.responseCache.getIntCache("RawXFixesCursorNotifyEvent.name.value", 0, 7),
                32,
                7);
        RawATOM name = new RawATOM(nameValue);

        RawXFixesCursorNotifyEvent eventData = new RawXFixesCursorNotifyEvent(clientCache.index,
                                                                              sendEvent,
                                                                              sequenceNumber,
                                                                              subtype,
                                                                              window,
                                                                              cursorSerial,
                                                                              timestamp,
                                                                              name);
        return new XFixesCursorNotifyEventEnvelope(eventData, serverIndex);
    }

    /**
     * Writes fields in the order decode reads them; any change to order, widths or caches here
     * must be mirrored in decode, or decode reads the wrong bits.
     */
    public static void encode(RawXFixesCursorNotifyEvent response,
                              ForwarderClientState clientCache,
                              XEncodeBuffer encodeBuffer) {
        encodeBuffer.encodeCARD8asInt(response.subtype);

        // The mask selects the top three bits. If any is set, flag 1 and a 32-bit id are written;
        // otherwise flag 0 and 29 bits. Example: 0x00400001 has those bits clear, so it takes 29
        // bits; 0x20000000 has bit 29 set, so it takes 32.
        if ((response.window.xid & 0b11100000000000000000000000000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(response.window.xid, clientCache.responseCache.windowCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(response.window.xid, clientCache.responseCache.windowCache, 29);
        }

        encodeBuffer.encodeCARD32asInt(response.cursorSerial);

        encodeBuffer.encodeCARD32asInt(response.timestamp.value, clientCache.responseCache.commonCache.timestampCache,
                                       32);
        encodeBuffer.encodeCARD32asInt(
                response.name.value,
                clientCache.responseCache.getIntCache("RawXFixesCursorNotifyEvent.name.value", 0, 7),
                32,
                7);
    }

    /**
     * Factory for this event type. It reports the event code, that the event carries a sequence
     * number and its 32-byte fixed size, and forwards create, readBody and decode to the static
     * methods above.
     */
    public static final IEventFactory<RawXFixesCursorNotifyEvent> factory =
            new IEventFactory<RawXFixesCursorNotifyEvent>() {
                public EventCode getEventCode() {
                    return EventCode.XFixesCursorNotify;
                }

                public boolean hasSequenceNumber() {
                    return true;
                }

                public int getFixedSize() {
                    return 32;
                }

                public XFixesCursorNotifyEventEnvelope create(int serverIndex, RawXFixesCursorNotifyEvent event) {
                    return new XFixesCursorNotifyEventEnvelope(event, serverIndex);
                }

                public XFixesCursorNotifyEventEnvelope readBody(int serverIndex,
                                                                int index,
                                                                boolean sendEvent,
                                                                byte detail,
                                                                long sequenceNumber,
                                                                XByteBuffer buffer) {
                    return XFixesCursorNotifyEventEnvelope.readBody(serverIndex,
                                                                    index,
                                                                    sendEvent,
                                                                    detail,
                                                                    sequenceNumber,
                                                                    buffer);
                }

                public XFixesCursorNotifyEventEnvelope decode(int serverIndex,
                                                              boolean sendEvent,
                                                              long sequenceNumber,
                                                              ForwarderClientState clientCache,
                                                              XDecodeBuffer buffer) {
                    return XFixesCursorNotifyEventEnvelope.decode(serverIndex,
                                                                  sendEvent,
                                                                  sequenceNumber,
                                                                  clientCache,
                                                                  buffer);
                }
            };


    public XFixesCursorNotifyEventEnvelope(RawXFixesCursorNotifyEvent response,
                                           int serverIndex) {
        super(response, serverIndex);
    }

    public int getFixedSize() {
        return 32;
    }

    /**
     * The size never varies because the event has no variable-length part, so it equals
     * getFixedSize.
     */
    public int getSize() {
        return 32;
    }

    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Requests 28 bytes, the 32-byte event minus its first 4, which is exactly what the static
        // writeBody fills.
        XByteBuffer target = outputBuffer.need(32 - 4);
        writeBody(response, target);
    }

    /**
     * The request entry is not used; only the wrapped event and the client caches shape the
     * output.
     */
    public void encode(SequenceNumberQueueEntry requestEntry,
                       ForwarderClientState clientCache,
                       XEncodeBuffer encodeBuffer) {
        encode(response, clientCache, encodeBuffer);
    }
}
