/*
 * Converts a key-release pseudo request between its raw form and two wire forms. One is a fixed
 * 12-byte body read and written through XByteBuffer. The other is a compressed bit stream read and
 * written through XDecodeBuffer and XEncodeBuffer, which keeps the root window in a per-client
 * window cache. Each static pair, readBody/writeBody and decode/encode, must mirror the other
 * field for field and in the same order, or every later value is misread. The instance methods
 * forward to the static ones with the wrapped request, and the factory field offers the same
 * operations keyed by major and minor opcode.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawKeyReleaseRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class KeyReleaseRequestEnvelope extends XRequestEnvelope<RawKeyReleaseRequest> {
    /**
     * Packs the given values into a new raw request as they are, with no range checks, and wraps
     * it.
     */
    public static KeyReleaseRequestEnvelope create(final short keyCode, final byte deviceID, final RawWINDOW root, final int swingModifiers) {
        final RawKeyReleaseRequest request = new RawKeyReleaseRequest(keyCode, deviceID, root, swingModifiers);
        return new KeyReleaseRequestEnvelope(request);
    }
    public static KeyReleaseRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException {
        // The key code is read as an unsigned CARD8 into a short, so codes 128 to 255 stay
        // positive.
        final short keyCode = buffer.getCARD8();
        final byte deviceID = buffer.getCARD8asByte();
        // Key code (1) plus device (1) plus two pad bytes puts the root XID at offset 4; root and
        // modifiers at 4 bytes each then give the 12-byte body.
        buffer.skipPAD8(2);
        final int rootXID = buffer.getCARD32asInt();
        final RawWINDOW root = new RawWINDOW(rootXID);
        final int swingModifiers = buffer.getCARD32asInt();

        final RawKeyReleaseRequest request = new RawKeyReleaseRequest(keyCode, deviceID, root, swingModifiers);
        return new KeyReleaseRequestEnvelope(request);
    }
    public static void writeBody(final RawKeyReleaseRequest request, XByteBuffer buffer) {
        buffer.putCARD8(request.keyCode);
        buffer.putCARD8asByte(request.deviceID);
        // These two pad bytes must match the two that readBody skips, or the root and modifiers
        // shift by two bytes.
        buffer.putPAD8(2);
        buffer.putCARD32asInt(request.root.xid);
        buffer.putCARD32asInt(request.swingModifiers);
    }
    public static KeyReleaseRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {
        final short keyCode = buffer.decodeCARD8();
        final byte deviceID = buffer.decodeCARD8asByte();
        final int windowXID;
        // The one flag bit written by encode picks the width. Both widths go through the same
        // window cache, so this side must have seen the same XIDs in the same order as the
        // encoder.
        if (buffer.readLowOrderNBits(1) == 1) windowXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        else windowXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        final RawWINDOW windowID = new RawWINDOW(windowXID);
        // Unlike the root window, the modifiers are decoded with no cache argument.
        final int swingModifiers = buffer.decodeCARD32asInt();

        final RawKeyReleaseRequest request = new RawKeyReleaseRequest(keyCode, deviceID, windowID, swingModifiers);
        return new KeyReleaseRequestEnvelope(request);
    }
    public static void encode(RawKeyReleaseRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Fields are written in exactly the order decode reads them: key code, device, flag bit,
        // root, modifiers.
        buffer.encodeCARD8(request.keyCode);
        buffer.encodeCARD8asByte(request.deviceID);
        // A flag bit tells whether the XID needs all 32 bits or fits in 29.
        if ((request.root.xid & 0xE0000000) != 0) {
            // If any of the top three bits is set, for example xid 0x20000001, the flag is 1 and
            // all 32 bits are sent.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.root.xid, clientCache.requestCache.windowCache, 32);
        } else {
            // If the top three bits are clear, for example xid 0x00400001, the flag is 0 and 29
            // bits carry the whole value.
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.root.xid, clientCache.requestCache.windowCache, 29);
        }
        buffer.encodeCARD32asInt(request.swingModifiers);
    }

    public KeyReleaseRequestEnvelope(final RawKeyReleaseRequest request) {
        super(request);
    }
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getSize() {
        // 16 counts 4 bytes more than the 12 that writeBody reserves for the body.
        return 16;
    }
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // need(12) asks for room for exactly the bytes the static writeBody puts.
        final XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
    }
    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);

    }
    /**
     * Lets opcode-driven code handle this request type without knowing the envelope class; every
     * method delegates to the static helpers or the constructor.
     */
    public static final IRequestFactory<RawKeyReleaseRequest> factory =
            new IRequestFactory<RawKeyReleaseRequest>() {
                @Override
                public OpCode getMajorOpCode() {
                    return OpCode.PSEUDO_REQUEST;
                }

                @Override
                public Enum getMinorOpCode() {
                    return PseudoRequestsOpCode.PSEUDORawKeyRelease;
                }

                @Override
                public boolean hasSequenceNumber() {
                    // Agrees with the envelope's own hasSequenceNumber, which also returns false.
                    return false;
                }

                @Override
                public boolean isSynchronous() {
                    return false;
                }

                @Override
                public KeyReleaseRequestEnvelope create(RawKeyReleaseRequest request) {
                    return new KeyReleaseRequestEnvelope(request);
                }

                @Override
                public KeyReleaseRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
                    // Only the buffer is read; clientIndex, sequence number, detail and length do
                    // not affect this fixed layout.
                    return KeyReleaseRequestEnvelope.readBody(buffer);
                }

                @Override
                public KeyReleaseRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
                    return KeyReleaseRequestEnvelope.decode(clientCache, buffer);
                }

                @Override
                public RawKeyReleaseRequest translate(RawKeyReleaseRequest request, ITranslator translator) {
                    // Only the root XID goes through the translator. Key code, device and
                    // modifiers are copied into a new request, so the input request is not
                    // altered.
                    final int newXID = translator.translateXID(request.root.xid);
                    final RawWINDOW newRoot = new RawWINDOW(newXID);
                    return new RawKeyReleaseRequest(request.keyCode, request.deviceID, newRoot, request.swingModifiers);
                }
            };



}
