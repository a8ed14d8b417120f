/*
 * Carries an X11 GrabButton request between two byte forms. The plain 24-byte wire form is parsed
 * by readBody and written by writeBody. The compressed form is written by encode and read by
 * decode, and it routes values through per-client caches kept in ForwarderClientState. The static
 * factory exposes all of this under the GRAB_BUTTON opcode and also rewrites resource IDs for
 * playback through translate. encode and decode must visit the fields in the same order, with the
 * same flag bits, cache keys and widths, or the compressed stream loses alignment.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBUTTON;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofPOINTER_EVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabButtonRequest;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The envelope class for the {@link RawGrabButtonRequest}
 */
public final class GrabButtonRequestEnvelope extends XRequestEnvelope<RawGrabButtonRequest> {

    /**
     * The anonymous class holds no fields, so this one shared instance can serve every client.
     * Each method forwards to the static helpers below or builds a new request.
     */
    public static final IRequestFactory<RawGrabButtonRequest> factory = new IRequestFactory<RawGrabButtonRequest>() {

        @Override
        public GrabButtonRequestEnvelope create(final RawGrabButtonRequest request) {
            return new GrabButtonRequestEnvelope(request);
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GRAB_BUTTON;
        }

        // GrabButton is a core X11 request, so it has no minor opcode and null is returned.
        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        // length is not passed on because the body has a fixed 20-byte layout. detail is the
        // header byte that carries owner-events for this request.
        @Override
        public GrabButtonRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer) throws ErrorException {
            return GrabButtonRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, buffer);
        }

        @Override
        public GrabButtonRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return GrabButtonRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // GrabButton has no reply in X11, but it still takes a sequence number.
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        // Builds a new request instead of editing the given one. The three resource IDs (grab
        // window, confine window, cursor) go through translateXID. The event mask, modes, button
        // and modifiers are copied unchanged. Client index and sequence number come from the
        // translator.
        @Override
        public RawGrabButtonRequest translate(final RawGrabButtonRequest request, final ITranslator translator) {
            int tmpxid0 = translator.translateXID(request.grabWindow.xid);
            RawWINDOW grabWindow = new RawWINDOW(tmpxid0);
            int tmpxid1 = translator.translateXID(request.confineToWindow.xid);
            RawWINDOW confineToWindow = new RawWINDOW(tmpxid1);
            int tmpxid2 = translator.translateXID(request.cursor.xid);
            RawCURSOR cursor = new RawCURSOR(tmpxid2);
            RawGrabButtonRequest newReq = new RawGrabButtonRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.ownerEvents, grabWindow, request.eventMask, request.pointerMode, request.keyboardMode, confineToWindow, cursor, request.button, request.modifiers);
            return newReq;
        }
    };

    /**
     * Wraps fields that are already in raw form; no range or value checks happen here.
     */
    public static GrabButtonRequestEnvelope create(final int clientIndex, final long sequenceNumber, final byte ownerEvents, final RawWINDOW grabWindow, final RawSETofPOINTER_EVENT eventMask, final RawGRAB_MODE pointerMode, final RawGRAB_MODE keyboardMode, final RawWINDOW confineToWindow, final RawCURSOR cursor, final RawBUTTON button, final RawSETofKEY_MASK modifiers) {

        RawGrabButtonRequest request = new RawGrabButtonRequest(clientIndex, sequenceNumber, ownerEvents, grabWindow, eventMask, pointerMode, keyboardMode, confineToWindow, cursor, button, modifiers);
        return new GrabButtonRequestEnvelope(request);
    }

    /**
     * Consumes the 20-byte body in wire order: grab window (4), event mask (2), pointer mode (1),
     * keyboard mode (1), confine window (4), cursor (4), button (1), one pad byte, modifiers (2).
     * Owner-events comes from the header's detail byte, not the body.
     */
    public static GrabButtonRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final XByteBuffer buffer) throws ErrorException {
        byte ownerEvents = detail;
        int grabWindowXid;
        grabWindowXid = buffer.getCARD32asInt();
        RawWINDOW grabWindow = new RawWINDOW(grabWindowXid);
        int eventMaskValue;
        eventMaskValue = buffer.getCARD16();
        RawSETofPOINTER_EVENT eventMask = new RawSETofPOINTER_EVENT(eventMaskValue);
        int pointerModeValue;
        pointerModeValue = buffer.getCARD8asInt();
        RawGRAB_MODE pointerMode = new RawGRAB_MODE(pointerModeValue);
        int keyboardModeValue;
        keyboardModeValue = buffer.getCARD8asInt();
        RawGRAB_MODE keyboardMode = new RawGRAB_MODE(keyboardModeValue);
        int confineToWindowXid;
        confineToWindowXid = buffer.getCARD32asInt();
        RawWINDOW confineToWindow = new RawWINDOW(confineToWindowXid);
        int cursorXid;
        cursorXid = buffer.getCARD32asInt();
        RawCURSOR cursor = new RawCURSOR(cursorXid);
        int buttonValue;
        // Button goes through the INT8 path, which matches putINT8asInt in writeBody and
        // encodeINT8asInt in encode.
        buttonValue = buffer.getINT8asInt();
        RawBUTTON button = new RawBUTTON(buttonValue);
        // Skips the pad byte between button and modifiers; without it, modifiers would be read one
        // byte early.
        buffer.skipPAD8(1);
        int modifiersValue;
        modifiersValue = buffer.getCARD16();
        RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(modifiersValue);
        RawGrabButtonRequest request = new RawGrabButtonRequest(clientIndex, sequenceNumber, ownerEvents, grabWindow, eventMask, pointerMode, keyboardMode, confineToWindow, cursor, button, modifiers);
        return new GrabButtonRequestEnvelope(request);
    }

    /**
     * Writes the same 20 bytes in the same order that readBody consumes them, including the single
     * pad byte. The buffer must have at least 20 bytes free, which the instance writeBody
     * reserves.
     */
    public static void writeBody(final RawGrabButtonRequest request, final XByteBuffer buffer) {
        buffer.putCARD32asInt(request.grabWindow.xid);
        buffer.putCARD16(request.eventMask.value);
        buffer.putCARD8asInt(request.pointerMode.value);
        buffer.putCARD8asInt(request.keyboardMode.value);
        buffer.putCARD32asInt(request.confineToWindow.xid);
        buffer.putCARD32asInt(request.cursor.xid);
        buffer.putINT8asInt(request.button.value);
        buffer.putPAD8(1);
        buffer.putCARD16(request.modifiers.value);
    }

    /**
     * Reverses encode field by field. Each XID is preceded by a one-bit flag telling whether it
     * was stored in 32 or 29 bits. Masks and button come through named caches, and owner-events
     * and both modes are read as enum values. Pad bytes have no compressed form. The client index
     * is taken from clientCache.
     */
    public static GrabButtonRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
        byte ownerEvents;
        ownerEvents = buffer.decodeENUMasByte(XBoolean.class);
        int grabWindowXid;
        if (buffer.readLowOrderNBits(1) == 1) {
            grabWindowXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            grabWindowXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW grabWindow = new RawWINDOW(grabWindowXid);
        int eventMaskValue;
        // The cache key string and the 8 and 16 arguments must match those in encode exactly. Any
        // difference makes the two sides use different caches or widths.
        eventMaskValue = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawGrabButtonRequest.eventMask.value", 8), 16);
        RawSETofPOINTER_EVENT eventMask = new RawSETofPOINTER_EVENT(eventMaskValue);
        int pointerModeValue;
        pointerModeValue = buffer.decodeENUMasInt(GrabMode.class);
        RawGRAB_MODE pointerMode = new RawGRAB_MODE(pointerModeValue);
        int keyboardModeValue;
        keyboardModeValue = buffer.decodeENUMasInt(GrabMode.class);
        RawGRAB_MODE keyboardMode = new RawGRAB_MODE(keyboardModeValue);
        int confineToWindowXid;
        if (buffer.readLowOrderNBits(1) == 1) {
            confineToWindowXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            confineToWindowXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW confineToWindow = new RawWINDOW(confineToWindowXid);
        int cursorXid;
        if (buffer.readLowOrderNBits(1) == 1) {
            cursorXid = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32);
        } else {
            cursorXid = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
        }
        RawCURSOR cursor = new RawCURSOR(cursorXid);
        int buttonValue;
        buttonValue = buffer.decodeINT8asInt(clientCache.requestCache.getByteCache("RawGrabButtonRequest.button.value", 8), 8);
        RawBUTTON button = new RawBUTTON(buttonValue);
        int modifiersValue;
        modifiersValue = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawGrabButtonRequest.modifiers.value", 8), 16);
        RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(modifiersValue);
        RawGrabButtonRequest request = new RawGrabButtonRequest(clientCache.index, sequenceNumber, ownerEvents, grabWindow, eventMask, pointerMode, keyboardMode, confineToWindow, cursor, button, modifiers);
        return new GrabButtonRequestEnvelope(request);
    }

    /**
     * Writes fields in the order decode reads them. For each XID, a flag bit of 1 marks an ID with
     * any of its top three bits set, which is sent in 32 bits; otherwise the flag is 0 and 29 bits
     * suffice. For example, 0x00A00003 masks to 0 and takes 29 bits, while 0xE0000001 masks to
     * 0xE0000000 and takes 32.
     */
    public static void encode(final RawGrabButtonRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        buffer.encodeENUMasByte(request.ownerEvents, XBoolean.class);
        if ((request.grabWindow.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.grabWindow.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.grabWindow.xid, clientCache.requestCache.windowCache, 29);
        }
        buffer.encodeCARD16(request.eventMask.value, clientCache.requestCache.getShortCache("RawGrabButtonRequest.eventMask.value", 8), 16);
        buffer.encodeENUMasInt(request.pointerMode.value, GrabMode.class);
        buffer.encodeENUMasInt(request.keyboardMode.value, GrabMode.class);
        if ((request.confineToWindow.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.confineToWindow.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.confineToWindow.xid, clientCache.requestCache.windowCache, 29);
        }
        if ((request.cursor.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.cursor.xid, clientCache.requestCache.cursorCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.cursor.xid, clientCache.requestCache.cursorCache, 29);
        }
        buffer.encodeINT8asInt(request.button.value, clientCache.requestCache.getByteCache("RawGrabButtonRequest.button.value", 8), 8);
        buffer.encodeCARD16(request.modifiers.value, clientCache.requestCache.getShortCache("RawGrabButtonRequest.modifiers.value", 8), 16);
    }

    public GrabButtonRequestEnvelope(final RawGrabButtonRequest request) {
        super(request);
    }

    /**
     * 24 bytes: the 4-byte X11 request header plus the 20-byte body written by writeBody.
     */
    @Override
    public int getSize() {
        return 24;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Reserves only the 20 body bytes; the header is not written here.
        XByteBuffer buffer = output.need(20);
        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(this.request, clientCache, requestCache, buffer);
    }
}
