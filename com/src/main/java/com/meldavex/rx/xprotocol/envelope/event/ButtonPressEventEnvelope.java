/*
 * Converts an X ButtonPress event between three forms: the 28-byte wire body that follows the
 * 4-byte event header, a RawButtonPressEvent wrapped in an envelope, and a compressed bit stream
 * built with per-client caches. readBody and writeBody mirror each other over an XByteBuffer, and
 * decode and encode mirror each other over the compressor buffers, so each pair must handle the
 * same fields in the same order. The static factory gives generic event code this type's event
 * code, fixed size and readers. The instance methods forward to the static routines with the
 * wrapped response.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawButtonPressEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Envelope for one ButtonPress event tied to a server index; the wrapped event is the inherited
 * response field that writeBody and encode read.
 */
public final class ButtonPressEventEnvelope extends XEventEnvelope<RawButtonPressEvent> {

    /**
     * Builds the raw event from fields that are already parsed and wraps it; no buffer is read, so
     * nothing here checks button or sameScreen.
     */
    public static ButtonPressEventEnvelope create(final int serverIndex,
                                                  final int clientIndex,
                                                  final boolean fromSendEvent,
                                                  final long clientSequenceNumber,
                                                  final int button,
                                                  final RawTIMESTAMP time,
                                                  final RawWINDOW root,
                                                  final RawPOINTERLOCATION data,
                                                  final int sameScreen) {

        final RawButtonPressEvent event = new RawButtonPressEvent(clientIndex, fromSendEvent, clientSequenceNumber,
                                                                  button, time, root, data, sameScreen);
        return new ButtonPressEventEnvelope(event, serverIndex);
    }

    /**
     * Parses the body after the header: four CARD32 values (16 bytes), four INT16 coordinates (8),
     * a CARD16 mask (2), the sameScreen byte and one pad byte, 28 bytes in all. The header is
     * already consumed, and its detail byte is passed in separately.
     */
    public static ButtonPressEventEnvelope readBody(final int serverIndex,
                                                    final int clientIndex,
                                                    final boolean fromSendEvent,
                                                    final byte detail,
                                                    final long clientSequenceNumber,
                                                    final XByteBuffer buffer) {
        // The button comes from the header's detail byte, not the body; masking turns the signed
        // byte into 0..255, so a detail of (byte) -1 gives button 255 rather than -1.
        final int button = detail & 0xFF;
        final int timeVal = buffer.getCARD32asInt();
        final RawTIMESTAMP time = new RawTIMESTAMP(timeVal);
        final int rootVal = buffer.getCARD32asInt();
        final RawWINDOW root = new RawWINDOW(rootVal);
        // The event and child windows go into the pointer location, while root stays a direct
        // field of the event.
        final int eventVal = buffer.getCARD32asInt();
        final RawWINDOW event = new RawWINDOW(eventVal);
        final int childVal = buffer.getCARD32asInt();
        final RawWINDOW child = new RawWINDOW(childVal);
        // Coordinates are signed 16-bit values, so a pointer to the left of the window gives a
        // negative winX.
        final int rootX = buffer.getINT16asInt();
        final int rootY = buffer.getINT16asInt();
        final int winX = buffer.getINT16asInt();
        final int winY = buffer.getINT16asInt();
        final int mask = buffer.getCARD16();
        final RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child, rootX, rootY, winX, winY, mask);
        // Kept as the raw byte value; nothing here limits it to 0 or 1.
        final int sameScreen = buffer.getCARD8asInt();
        // Skipping the pad leaves the position just past the 28-byte body; without it the buffer
        // would be left one byte short of the body's end.
        buffer.skipPAD8(1); // pad1;

        final RawButtonPressEvent rawEvent = new RawButtonPressEvent(clientIndex, fromSendEvent, clientSequenceNumber,
                                                                     button, time, root, data, sameScreen);

        return new ButtonPressEventEnvelope(rawEvent, serverIndex);
    }

    /**
     * Writes the layout readBody parses, in the same order. Button is not written, because
     * readBody takes it from the header's detail byte. The buffer must have room for 28 bytes,
     * which the instance writeBody reserves.
     */
    public static void writeBody(final RawButtonPressEvent response, final XByteBuffer buffer) {
        buffer.putCARD32asInt(response.time.value);
        buffer.putCARD32asInt(response.root.xid);
        buffer.putCARD32asInt(response.data.event.xid);
        buffer.putCARD32asInt(response.data.child.xid);
        buffer.putINT16asInt(response.data.rootX);
        buffer.putINT16asInt(response.data.rootY);
        buffer.putINT16asInt(response.data.winX);
        buffer.putINT16asInt(response.data.winY);
        buffer.putCARD16(response.data.mask);
        buffer.putCARD8asInt(response.sameScreen);
        // The pad byte brings the body to 28 bytes, so header plus body equals the fixed size of
        // 32.
        buffer.putPAD8(1);
    }

    /**
     * Reverses encode field by field. Each read must use the same cache and bit width as the
     * matching write, because the stream has no field markers and one mismatch misreads every
     * later field.
     */
    public static ButtonPressEventEnvelope decode(final int serverIndex,
                                                  final boolean fromSendEvent,
                                                  final long clientSequenceNumber,
                                                  final ForwarderClientState clientCache,
                                                  final XDecodeBuffer decodeBuffer) {
        // Caches are found by string key, so each key must be spelled the same here and in encode;
        // the RawButtonPressEvent prefix keeps these caches apart from the ButtonRelease ones.
        final int button = decodeBuffer.decodeCARD8asInt(clientCache.responseCache.getByteCache("RawButtonPressEvent.button", 8), 8);
        final int timeVal = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        final RawTIMESTAMP time = new RawTIMESTAMP(timeVal);
        // A one-bit flag picks the width. Flag 1 means a full 32-bit id follows. Flag 0 means 29
        // bits, because encode found the top three bits clear. Root, event and child all share
        // windowCache.
        final int rootVal = (decodeBuffer.readLowOrderNBits(1) == 1) ? decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        final RawWINDOW root = new RawWINDOW(rootVal);
        final int eventVal = (decodeBuffer.readLowOrderNBits(1) == 1) ? decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        final RawWINDOW event = new RawWINDOW(eventVal);
        final int childVal = (decodeBuffer.readLowOrderNBits(1) == 1) ? decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        final RawWINDOW child = new RawWINDOW(childVal);
        final int rootX = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawButtonPressEvent.data.rootX", 8), 16);
        final int rootY = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawButtonPressEvent.data.rootY", 8), 16);
        final int winX = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawButtonPressEvent.data.winX", 8), 16);
        final int winY = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawButtonPressEvent.data.winY", 8), 16);
        final int mask = decodeBuffer.decodeCARD16(clientCache.responseCache.getShortCache("RawButtonPressEvent.data.mask", 8), 16);
        final RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child, rootX, rootY, winX, winY, mask);
        // sameScreen is read through the XBoolean enum coding, as encode wrote it.
        final int sameScreen = decodeBuffer.decodeENUMasInt(XBoolean.class);
        
        // The client index comes from clientCache.index, not from a parameter as in readBody.
        final RawButtonPressEvent rawEvent = new RawButtonPressEvent(clientCache.index, fromSendEvent, clientSequenceNumber,
                                                                     button, time, root, data, sameScreen);
        return new ButtonPressEventEnvelope(rawEvent, serverIndex);
    }

    /**
     * Writes the fields in exactly the order decode reads them: button, time, the three windows,
     * the coordinates, the mask, then sameScreen.
     */
    public static void encode(final RawButtonPressEvent response, final ForwarderClientState clientCache,
                              final XEncodeBuffer encodeBuffer) {
        encodeBuffer.encodeCARD8asInt(response.button, clientCache.responseCache.getByteCache("RawButtonPressEvent.button", 8), 8);
        encodeBuffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
        // 0xE0000000 tests the top three bits of the id. For 0x00400001 they are clear, so flag 0
        // and 29 bits are written. For 0xE0000001 they are set, so flag 1 and all 32 bits are
        // written. The flag goes first because decode reads it to choose the width.
        if ((response.root.xid & 0xE0000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 29);
        }
        if ((response.data.event.xid & 0xE0000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 29);
        }
        if ((response.data.child.xid & 0xE0000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 29);
        }
        encodeBuffer.encodeINT16asInt(response.data.rootX, clientCache.responseCache.getShortCache("RawButtonPressEvent.data.rootX", 8), 16);
        encodeBuffer.encodeINT16asInt(response.data.rootY, clientCache.responseCache.getShortCache("RawButtonPressEvent.data.rootY", 8), 16);
        encodeBuffer.encodeINT16asInt(response.data.winX, clientCache.responseCache.getShortCache("RawButtonPressEvent.data.winX", 8), 16);
        encodeBuffer.encodeINT16asInt(response.data.winY, clientCache.responseCache.getShortCache("RawButtonPressEvent.data.winY", 8), 16);
        encodeBuffer.encodeCARD16(response.data.mask, clientCache.responseCache.getShortCache("RawButtonPressEvent.data.mask", 8), 16);
        encodeBuffer.encodeENUMasInt(response.sameScreen, XBoolean.class);
    }

    /**
     * Lets generic event handling treat ButtonPress uniformly: it reports the event code and a
     * fixed size of 32, and its readers delegate to the static routines above.
     */
    public static final IEventFactory<RawButtonPressEvent> factory = new IEventFactory<RawButtonPressEvent>() {

        @Override
        public final EventCode getEventCode() {
            return EventCode.ButtonPress;
        }

        @Override
        public final boolean hasSequenceNumber() {
            // ButtonPress events carry a sequence number, which reaches readBody and decode as
            // clientSequenceNumber.
            return true;
        }

        @Override
        public final int getFixedSize() {
            return 32;
        }

        // Wraps an event that is already built; no fields are read again.
        @Override
        public ButtonPressEventEnvelope create(final int serverIndex, final RawButtonPressEvent event) {
            return new ButtonPressEventEnvelope(event, serverIndex);
        }

        @Override
        public ButtonPressEventEnvelope readBody(final int serverIndex,
                                                 final int clientIndex,
                                                 final boolean fromSendEvent,
                                                 final byte detail,
                                                 final long clientSequenceNumber,
                                                 final XByteBuffer buffer) {
            return ButtonPressEventEnvelope.readBody(serverIndex, clientIndex, fromSendEvent, detail, clientSequenceNumber, buffer);
        }
        
        @Override
        public ButtonPressEventEnvelope decode(final int serverIndex,
                                               final boolean fromSendEvent,
                                               final long clientSequenceNumber,
                                               final ForwarderClientState clientCache,
                                               final XDecodeBuffer decodeBuffer) {
            return ButtonPressEventEnvelope.decode(serverIndex, fromSendEvent, clientSequenceNumber, clientCache, decodeBuffer);
        }
    };

    public ButtonPressEventEnvelope(final RawButtonPressEvent response, final int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public final int getFixedSize() {
        return 32;
    }
    
    /**
     * No part of this event varies in length, so getSize and getFixedSize both return 32.
     */
    @Override
    public final int getSize() {
        return 32;
    }

    /**
     * Reserves exactly the 28 body bytes after the parent's header and fills them from the wrapped
     * event.
     */
    @Override
    public final void writeBody(final OutputBuffer<XByteBuffer> outBuffer) {
        // the first 4 bytes of the 32-byte event are written by the parent
        final XByteBuffer buffer = outBuffer.need(28);
        ButtonPressEventEnvelope.writeBody(response, buffer);
    }

    /**
     * requestCacheEntry is not used; only the per-client caches in clientCache shape the output.
     */
    @Override
    public final void encode(final SequenceNumberQueueEntry requestCacheEntry,
                             final ForwarderClientState clientCache,
                             final XEncodeBuffer encodeBuffer) {
        ButtonPressEventEnvelope.encode(response, clientCache, encodeBuffer);
    }
}
