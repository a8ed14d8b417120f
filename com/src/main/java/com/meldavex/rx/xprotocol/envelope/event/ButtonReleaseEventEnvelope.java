/*
 * Converts an X ButtonRelease event between three forms: the 28-byte wire body after the 4-byte
 * header, a RawButtonReleaseEvent wrapped in an envelope, and a compressed bit stream built with
 * per-client caches. Its layout and steps match ButtonPressEventEnvelope field for field. The
 * differences are the event code and the RawButtonReleaseEvent prefix on its cache keys, which
 * gives this event its own caches. readBody and writeBody must stay in step over an XByteBuffer,
 * and decode and encode over the compressor buffers. The factory and instance methods forward to
 * the static routines.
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
import com.meldavex.rx.xserver.clientconnector.event.RawButtonReleaseEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Envelope for one ButtonRelease event and the server index it belongs to; writeBody and encode
 * read the inherited response field.
 */
public final class ButtonReleaseEventEnvelope extends XEventEnvelope<RawButtonReleaseEvent> {

    /**
     * Builds the event from fields that are already known, with no buffer access and no range
     * checks.
     */
    public static ButtonReleaseEventEnvelope create(final int serverIndex,
                                                    final int clientIndex,
                                                    final boolean fromSendEvent,
                                                    final long clientSequenceNumber,
                                                    final int button,
                                                    final RawTIMESTAMP time,
                                                    final RawWINDOW root,
                                                    final RawPOINTERLOCATION data,
                                                    final int sameScreen) {

        final RawButtonReleaseEvent event = new RawButtonReleaseEvent(clientIndex, fromSendEvent, clientSequenceNumber,
                                                                      button, time, root, data, sameScreen);
        return new ButtonReleaseEventEnvelope(event, serverIndex);
    }

    /**
     * Parses the 28 bytes after the header: time, root, event and child as CARD32 (16 bytes), four
     * INT16 coordinates (8), the CARD16 mask (2), sameScreen (1) and one pad byte. The header's
     * detail byte comes in as a parameter, not from the buffer.
     */
    public static ButtonReleaseEventEnvelope readBody(final int serverIndex,
                                                      final int clientIndex,
                                                      final boolean fromSendEvent,
                                                      final byte detail,
                                                      final long clientSequenceNumber,
                                                      final XByteBuffer buffer) {
        // The detail byte is signed in Java; the mask gives the unsigned button number, so (byte)
        // 0x80 becomes 128 rather than -128.
        final int button = detail & 0xFF;
        final int timeVal = buffer.getCARD32asInt();
        final RawTIMESTAMP time = new RawTIMESTAMP(timeVal);
        final int rootVal = buffer.getCARD32asInt();
        final RawWINDOW root = new RawWINDOW(rootVal);
        // Event and child are packed with the coordinates into the pointer location; only root is
        // a separate field.
        final int eventVal = buffer.getCARD32asInt();
        final RawWINDOW event = new RawWINDOW(eventVal);
        final int childVal = buffer.getCARD32asInt();
        final RawWINDOW child = new RawWINDOW(childVal);
        // Signed reads keep negative positions, such as a release above the window giving a
        // negative winY.
        final int rootX = buffer.getINT16asInt();
        final int rootY = buffer.getINT16asInt();
        final int winX = buffer.getINT16asInt();
        final int winY = buffer.getINT16asInt();
        final int mask = buffer.getCARD16();
        final RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child, rootX, rootY, winX, winY, mask);
        // Taken as received; nothing here limits it to a boolean value.
        final int sameScreen = buffer.getCARD8asInt();
        // Consumes the final byte so the position ends exactly after the 28-byte body.
        buffer.skipPAD8(1); // pad1;

        final RawButtonReleaseEvent rawEvent = new RawButtonReleaseEvent(clientIndex, fromSendEvent, clientSequenceNumber,
                                                                         button, time, root, data, sameScreen);

        return new ButtonReleaseEventEnvelope(rawEvent, serverIndex);
    }

    /**
     * Mirror of readBody, in the same order. Button is left out because it belongs to the header's
     * detail byte, which the parent writes. The caller must supply a buffer with room for 28
     * bytes.
     */
    public static void writeBody(final RawButtonReleaseEvent response, final XByteBuffer buffer) {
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
        // The pad makes the body 28 bytes, matching the fixed size of 32 once the header is added.
        buffer.putPAD8(1);
    }

    /**
     * Must read exactly what encode wrote, field by field, with the same cache and bit width. The
     * stream has no field markers, so any mismatch shifts every later field.
     */
    public static ButtonReleaseEventEnvelope decode(final int serverIndex,
                                                    final boolean fromSendEvent,
                                                    final long clientSequenceNumber,
                                                    final ForwarderClientState clientCache,
                                                    final XDecodeBuffer decodeBuffer) {
        // The keys carry the RawButtonReleaseEvent prefix, so these caches are separate from the
        // ButtonPress ones. Each key must match its counterpart in encode exactly.
        final int button = decodeBuffer.decodeCARD8asInt(clientCache.responseCache.getByteCache("RawButtonReleaseEvent.button", 8), 8);
        // Time uses the timestamp cache in the common cache, not a keyed cache.
        final int timeVal = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        final RawTIMESTAMP time = new RawTIMESTAMP(timeVal);
        // The leading bit gives the width. If it is 1, a full 32-bit id follows. If it is 0, 29
        // bits follow, because encode saw the top three bits clear. All three windows use the one
        // windowCache.
        final int rootVal = (decodeBuffer.readLowOrderNBits(1) == 1) ? decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        final RawWINDOW root = new RawWINDOW(rootVal);
        final int eventVal = (decodeBuffer.readLowOrderNBits(1) == 1) ? decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        final RawWINDOW event = new RawWINDOW(eventVal);
        final int childVal = (decodeBuffer.readLowOrderNBits(1) == 1) ? decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        final RawWINDOW child = new RawWINDOW(childVal);
        final int rootX = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawButtonReleaseEvent.data.rootX", 8), 16);
        final int rootY = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawButtonReleaseEvent.data.rootY", 8), 16);
        final int winX = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawButtonReleaseEvent.data.winX", 8), 16);
        final int winY = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawButtonReleaseEvent.data.winY", 8), 16);
        final int mask = decodeBuffer.decodeCARD16(clientCache.responseCache.getShortCache("RawButtonReleaseEvent.data.mask", 8), 16);
        final RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child, rootX, rootY, winX, winY, mask);
        // Read through the XBoolean enum coding, matching encodeENUMasInt.
        final int sameScreen = decodeBuffer.decodeENUMasInt(XBoolean.class);

        // The client index is taken from clientCache.index, not passed in as in readBody.
        final RawButtonReleaseEvent rawEvent = new RawButtonReleaseEvent(clientCache.index, fromSendEvent, clientSequenceNumber,
                                                                         button, time, root, data, sameScreen);
        return new ButtonReleaseEventEnvelope(rawEvent, serverIndex);
    }

    /**
     * Emits the fields in exactly the order decode consumes them, using the same caches and
     * widths.
     */
    public static void encode(final RawButtonReleaseEvent response, final ForwarderClientState clientCache,
                              final XEncodeBuffer encodeBuffer) {
        encodeBuffer.encodeCARD8asInt(response.button, clientCache.responseCache.getByteCache("RawButtonReleaseEvent.button", 8), 8);
        encodeBuffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
        // The test checks the top three bits. For example, 0x1FFFFFFF passes with flag 0 and 29
        // bits, while 0x20000000 needs flag 1 and 32 bits. Writing the flag before the value lets
        // decode pick the width.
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
        // Each coordinate and the mask have their own keyed short cache.
        encodeBuffer.encodeINT16asInt(response.data.rootX, clientCache.responseCache.getShortCache("RawButtonReleaseEvent.data.rootX", 8), 16);
        encodeBuffer.encodeINT16asInt(response.data.rootY, clientCache.responseCache.getShortCache("RawButtonReleaseEvent.data.rootY", 8), 16);
        encodeBuffer.encodeINT16asInt(response.data.winX, clientCache.responseCache.getShortCache("RawButtonReleaseEvent.data.winX", 8), 16);
        encodeBuffer.encodeINT16asInt(response.data.winY, clientCache.responseCache.getShortCache("RawButtonReleaseEvent.data.winY", 8), 16);
        encodeBuffer.encodeCARD16(response.data.mask, clientCache.responseCache.getShortCache("RawButtonReleaseEvent.data.mask", 8), 16);
        encodeBuffer.encodeENUMasInt(response.sameScreen, XBoolean.class);
    }

    /**
     * Supplies the ButtonRelease code, a fixed size of 32 and readers that delegate to the static
     * routines of this class.
     */
    public static final IEventFactory<RawButtonReleaseEvent> factory = new IEventFactory<RawButtonReleaseEvent>() {

        @Override
        public final EventCode getEventCode() {
            return EventCode.ButtonRelease;
        }

        @Override
        public final boolean hasSequenceNumber() {
            // ButtonRelease carries a sequence number, passed on as clientSequenceNumber.
            return true;
        }

        @Override
        public final int getFixedSize() {
            return 32;
        }

        // Wraps an event that is already built; no fields are read again.
        @Override
        public ButtonReleaseEventEnvelope create(final int serverIndex, final RawButtonReleaseEvent event) {
            return new ButtonReleaseEventEnvelope(event, serverIndex);
        }

        @Override
        public ButtonReleaseEventEnvelope readBody(final int serverIndex,
                                                   final int clientIndex,
                                                   final boolean fromSendEvent,
                                                   final byte detail,
                                                   final long clientSequenceNumber,
                                                   final XByteBuffer buffer) {
            return ButtonReleaseEventEnvelope.readBody(serverIndex, clientIndex, fromSendEvent, detail, clientSequenceNumber, buffer);
        }
        
        @Override
        public ButtonReleaseEventEnvelope decode(final int serverIndex,
                                                 final boolean fromSendEvent,
                                                 final long clientSequenceNumber,
                                                 final ForwarderClientState clientCache,
                                                 final XDecodeBuffer decodeBuffer) {
            return ButtonReleaseEventEnvelope.decode(serverIndex, fromSendEvent, clientSequenceNumber, clientCache, decodeBuffer);
        }
    };

    public ButtonReleaseEventEnvelope(final RawButtonReleaseEvent response, final int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public final int getFixedSize() {
        return 32;
    }

    /**
     * The event has no variable part, so its size always equals the fixed size of 32.
     */
    @Override
    public final int getSize() {
        return 32;
    }

    /**
     * Reserves the 28 body bytes after the parent's header and writes the wrapped event into them.
     */
    @Override
    public final void writeBody(final OutputBuffer<XByteBuffer> outBuffer) {
        // the first 4 bytes of the 32-byte event are written by the parent
        final XByteBuffer buffer = outBuffer.need(28);
        ButtonReleaseEventEnvelope.writeBody(response, buffer);
    }

    /**
     * requestCacheEntry plays no part; the output depends only on the response and the caches in
     * clientCache.
     */
    @Override
    public final void encode(final SequenceNumberQueueEntry requestCacheEntry,
                             final ForwarderClientState clientCache,
                             final XEncodeBuffer encodeBuffer) {
        ButtonReleaseEventEnvelope.encode(response, clientCache, encodeBuffer);
    }

}
