/*
 * Carries an X11 GrabKey request between the plain 16-byte wire form, handled by readBody and
 * writeBody, and a compressed form, handled by encode and decode. The compressed form passes
 * values through per-client caches in ForwarderClientState. The static factory exposes these
 * operations under the GRAB_KEY opcode and rewrites the grab window's resource ID for playback.
 * encode and decode must walk the fields in the same order, with matching flag bits, cache keys
 * and widths, for the compressed stream to stay aligned.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabKeyRequest;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The envelope class for the {@link RawGrabKeyRequest}
 */
public final class GrabKeyRequestEnvelope extends XRequestEnvelope<RawGrabKeyRequest> {

    /**
     * The anonymous class holds no fields, so one shared instance can serve every client. Its
     * methods forward to the static helpers or build a new request.
     */
    public static final IRequestFactory<RawGrabKeyRequest> factory = new IRequestFactory<RawGrabKeyRequest>() {

        @Override
        public GrabKeyRequestEnvelope create(final RawGrabKeyRequest request) {
            return new GrabKeyRequestEnvelope(request);
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GRAB_KEY;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        // length is not passed on because the body has a fixed 12-byte layout. The header's detail
        // byte supplies owner-events.
        @Override
        public GrabKeyRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer) throws ErrorException {
            return GrabKeyRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, buffer);
        }

        @Override
        public GrabKeyRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return GrabKeyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // GrabKey has no reply in X11, but it still counts toward sequence numbering.
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        // Only the grab window is a resource ID in this request, so it alone passes through
        // translateXID. Modifiers, key and both modes are copied as they are, and client index and
        // sequence number come from the translator.
        @Override
        public RawGrabKeyRequest translate(final RawGrabKeyRequest request, final ITranslator translator) {
            int tmpxid0 = translator.translateXID(request.grabWindow.xid);
            RawWINDOW grabWindow = new RawWINDOW(tmpxid0);
            RawGrabKeyRequest newReq = new RawGrabKeyRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.ownerEvents, grabWindow, request.modifiers, request.key, request.pointerMode, request.keyboardMode);
            return newReq;
        }
    };

    public static GrabKeyRequestEnvelope create(final int clientIndex, final long sequenceNumber, final byte ownerEvents, final RawWINDOW grabWindow, final RawSETofKEY_MASK modifiers, final RawKEYCODE key, final RawGRAB_MODE pointerMode, final RawGRAB_MODE keyboardMode) {

        RawGrabKeyRequest request = new RawGrabKeyRequest(clientIndex, sequenceNumber, ownerEvents, grabWindow, modifiers, key, pointerMode, keyboardMode);
        return new GrabKeyRequestEnvelope(request);
    }

    /**
     * Reads grab window (4), modifiers (2), key (1), pointer mode (1), keyboard mode (1) and three
     * pad bytes, 12 bytes in all after the header. Owner-events is taken from detail.
     */
    public static GrabKeyRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final XByteBuffer buffer) throws ErrorException {
        byte ownerEvents = detail;
        int grabWindowXid;
        grabWindowXid = buffer.getCARD32asInt();
        RawWINDOW grabWindow = new RawWINDOW(grabWindowXid);
        int modifiersValue;
        modifiersValue = buffer.getCARD16();
        RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(modifiersValue);
        byte keyValue;
        // The keycode stays a byte, matching putCARD8asByte on output. Codes above 127 therefore
        // keep their bit pattern even though Java sees them as negative, for example 200 held as
        // -56.
        keyValue = buffer.getCARD8asByte();
        RawKEYCODE key = new RawKEYCODE(keyValue);
        int pointerModeValue;
        pointerModeValue = buffer.getCARD8asInt();
        RawGRAB_MODE pointerMode = new RawGRAB_MODE(pointerModeValue);
        int keyboardModeValue;
        keyboardModeValue = buffer.getCARD8asInt();
        RawGRAB_MODE keyboardMode = new RawGRAB_MODE(keyboardModeValue);
        // Consumes the trailing pad so the buffer ends where the request ends. Without it, the
        // buffer would stop 3 bytes short.
        buffer.skipPAD8(3);
        RawGrabKeyRequest request = new RawGrabKeyRequest(clientIndex, sequenceNumber, ownerEvents, grabWindow, modifiers, key, pointerMode, keyboardMode);
        return new GrabKeyRequestEnvelope(request);
    }

    /**
     * Mirrors readBody, pad included, so exactly 12 bytes are written.
     */
    public static void writeBody(final RawGrabKeyRequest request, final XByteBuffer buffer) {
        buffer.putCARD32asInt(request.grabWindow.xid);
        buffer.putCARD16(request.modifiers.value);
        buffer.putCARD8asByte(request.key.value);
        buffer.putCARD8asInt(request.pointerMode.value);
        buffer.putCARD8asInt(request.keyboardMode.value);
        buffer.putPAD8(3);
    }

    /**
     * Reads owner-events as an XBoolean enum, then the window preceded by its width flag (1 means
     * 32 bits, 0 means 29). Next come modifiers and key from named caches, then both modes as
     * GrabMode enums. The pad bytes have no compressed form.
     */
    public static GrabKeyRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
        byte ownerEvents;
        ownerEvents = buffer.decodeENUMasByte(XBoolean.class);
        int grabWindowXid;
        if (buffer.readLowOrderNBits(1) == 1) {
            grabWindowXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            grabWindowXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW grabWindow = new RawWINDOW(grabWindowXid);
        int modifiersValue;
        modifiersValue = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawGrabKeyRequest.modifiers.value", 8), 16);
        RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(modifiersValue);
        byte keyValue;
        keyValue = buffer.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawGrabKeyRequest.key.value", 8), 8);
        RawKEYCODE key = new RawKEYCODE(keyValue);
        int pointerModeValue;
        pointerModeValue = buffer.decodeENUMasInt(GrabMode.class);
        RawGRAB_MODE pointerMode = new RawGRAB_MODE(pointerModeValue);
        int keyboardModeValue;
        keyboardModeValue = buffer.decodeENUMasInt(GrabMode.class);
        RawGRAB_MODE keyboardMode = new RawGRAB_MODE(keyboardModeValue);
        RawGrabKeyRequest request = new RawGrabKeyRequest(clientCache.index, sequenceNumber, ownerEvents, grabWindow, modifiers, key, pointerMode, keyboardMode);
        return new GrabKeyRequestEnvelope(request);
    }

    /**
     * Chooses 32 bits when the window ID has any of its top three bits set, and 29 bits otherwise.
     * For example, 0x04000002 & 0xe0000000 is 0, so it gets flag 0 and 29 bits, while 0x80000000
     * needs flag 1 and 32 bits. The cache key strings here must match those in decode.
     */
    public static void encode(final RawGrabKeyRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        buffer.encodeENUMasByte(request.ownerEvents, XBoolean.class);
        if ((request.grabWindow.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.grabWindow.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.grabWindow.xid, clientCache.requestCache.windowCache, 29);
        }
        buffer.encodeCARD16(request.modifiers.value, clientCache.requestCache.getShortCache("RawGrabKeyRequest.modifiers.value", 8), 16);
        buffer.encodeCARD8asByte(request.key.value, clientCache.requestCache.getByteCache("RawGrabKeyRequest.key.value", 8), 8);
        buffer.encodeENUMasInt(request.pointerMode.value, GrabMode.class);
        buffer.encodeENUMasInt(request.keyboardMode.value, GrabMode.class);
    }

    public GrabKeyRequestEnvelope(final RawGrabKeyRequest request) {
        super(request);
    }

    /**
     * 16 bytes: the 4-byte request header plus the 12-byte body.
     */
    @Override
    public int getSize() {
        return 16;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Reserves only the 12 body bytes that writeBody fills; the header is written elsewhere.
        XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(this.request, clientCache, requestCache, buffer);
    }
}
