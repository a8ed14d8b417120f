/*
 * Moves an XInput request made of a window XID, a modifier mask, a modifier device, a keycode and
 * a grabbed device between the plain wire form and the compressed stream form. The wire body is a
 * fixed 12 bytes ending in 3 pad bytes, while encode and decode skip the padding and send the
 * window, modifiers and keycode through caches found in clientCache.requestCache. Each side must
 * write and read these fields in one order with identical cache keys and sizes. The factory ties
 * the class to the XINPUT opcode and, when translating, rewrites only the window XID along with
 * client index and sequence number.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputUngrabDeviceKeyRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputUngrabDeviceKeyRequestEnvelope extends XRequestEnvelope<RawXInputUngrabDeviceKeyRequest> {
    public static XInputUngrabDeviceKeyRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW wid, RawSETofKEY_MASK modifiers, byte modifierDevice, RawKEYCODE keyCode, byte grabbedDevice) {
        RawXInputUngrabDeviceKeyRequest request = new RawXInputUngrabDeviceKeyRequest(clientIndex, sequenceNumber, wid, modifiers, modifierDevice, keyCode, grabbedDevice);
        return new XInputUngrabDeviceKeyRequestEnvelope(request);
    }

    /**
     * Reads the 12-byte body: window 4, modifiers 2, modifier device 1, keycode 1, grabbed device
     * 1, padding 3.
     */
    public static XInputUngrabDeviceKeyRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int xid = buffer.getCARD32asInt();
        RawWINDOW wid = new RawWINDOW(xid);
        int modifiersValue = buffer.getCARD16();
        RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(modifiersValue);
        byte modifierDevice = buffer.getCARD8asByte();
        // The keycode is kept as a raw unsigned byte, unlike the signed button value in the button
        // variant of this request.
        byte keyCodeValue = buffer.getCARD8asByte();
        RawKEYCODE keyCode = new RawKEYCODE(keyCodeValue);
        byte grabbedDevice = buffer.getCARD8asByte();
        buffer.skipPAD8(3);
        RawXInputUngrabDeviceKeyRequest request  = new RawXInputUngrabDeviceKeyRequest(clientIndex, sequenceNumber, wid, modifiers, modifierDevice, keyCode, grabbedDevice);
        return new XInputUngrabDeviceKeyRequestEnvelope(request);
    }

    /**
     * Writes fields in readBody's order; the 3 trailing pad bytes fill the body out to the 12
     * bytes writeBody(output) reserves.
     */
    public static void writeBody(RawXInputUngrabDeviceKeyRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.wid.xid);
        buffer.putCARD16(request.modifiers.value);
        buffer.putCARD8asByte(request.modifierDevice);
        buffer.putCARD8asByte(request.keyCode.value);
        buffer.putCARD8asByte(request.grabbedDevice);
        buffer.putPAD8(3);
    }

    public static XInputUngrabDeviceKeyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int xid;
        // The leading flag bit tells how many bits of the window XID follow: 1 for 32, otherwise
        // 29, matching the branch taken in encode.
        switch(buffer.readLowOrderNBits(1)) {
            case 1: xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32); break;
            default: xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29); break;
        }
        RawWINDOW wid = new RawWINDOW(xid);
        // Cache key and size must match encode exactly, so both ends read and write the modifier
        // mask through the same short cache.
        int modifiersValue = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawXInputUngrabDeviceKeyRequest.modifiers.value", 8), 16);
        RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(modifiersValue);
        byte modifierDevice = buffer.decodeCARD8asByte();
        // The keycode uses its own named byte cache, distinct from the one the button request
        // uses.
        byte keyCodeValue = buffer.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawXInputUngrabDeviceKeyRequest.keyCode.value", 8), 8);
        RawKEYCODE keyCode = new RawKEYCODE(keyCodeValue);
        byte grabbedDevice = buffer.decodeCARD8asByte();
        RawXInputUngrabDeviceKeyRequest request = new RawXInputUngrabDeviceKeyRequest(clientCache.index, sequenceNumber, wid, modifiers, modifierDevice, keyCode, grabbedDevice);
        return new XInputUngrabDeviceKeyRequestEnvelope(request);
    }

    public static void encode(RawXInputUngrabDeviceKeyRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // The mask 0xE0000000 tests the top three bits; an XID such as 0x00400010 has none set and
        // is sent in 29 bits, whereas any XID with one set needs the flagged 32-bit form.
        if ((0xE0000000 & request.wid.xid) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
        }
        buffer.encodeCARD16(request.modifiers.value, clientCache.requestCache.getShortCache("RawXInputUngrabDeviceKeyRequest.modifiers.value", 8), 16);
        // Modifier and grabbed device bytes go out uncached.
        buffer.encodeCARD8asByte(request.modifierDevice);
        buffer.encodeCARD8asByte(request.keyCode.value, clientCache.requestCache.getByteCache("RawXInputUngrabDeviceKeyRequest.keyCode.value", 8), 8);
        buffer.encodeCARD8asByte(request.grabbedDevice);
    }

    public static final IRequestFactory<RawXInputUngrabDeviceKeyRequest> factory = new IRequestFactory<RawXInputUngrabDeviceKeyRequest>() {
        @Override public OpCode getMajorOpCode() { return OpCode.XINPUT; }
        @Override public Enum<?> getMinorOpCode() { return XInputOpCode.XInputUngrabDeviceKey; }
        @Override public boolean hasSequenceNumber() { return true; }
        @Override public boolean isSynchronous() { return false; }

        @Override
        public XInputUngrabDeviceKeyRequestEnvelope create(RawXInputUngrabDeviceKeyRequest request) {
            return new XInputUngrabDeviceKeyRequestEnvelope(request);
        }

        @Override
        public XInputUngrabDeviceKeyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return XInputUngrabDeviceKeyRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XInputUngrabDeviceKeyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputUngrabDeviceKeyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawXInputUngrabDeviceKeyRequest translate(RawXInputUngrabDeviceKeyRequest request, ITranslator translator) {
            // Only the window refers to an XID, so it alone is mapped; keycode, modifiers and
            // device bytes are reused and the client index and sequence number come from the
            // translator.
            int xid = translator.translateXID(request.wid.xid);
            RawWINDOW wid = new RawWINDOW(xid);
            return new RawXInputUngrabDeviceKeyRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid, request.modifiers, request.modifierDevice, request.keyCode, request.grabbedDevice);
        }
    };

    public XInputUngrabDeviceKeyRequestEnvelope(RawXInputUngrabDeviceKeyRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        // 4 bytes of request header plus a 12-byte body; no field varies in length, so the size is
        // constant.
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks for the body only, getSize() less the 4-byte header.
        XByteBuffer buffer = output.need(12);
        XInputUngrabDeviceKeyRequestEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        XInputUngrabDeviceKeyRequestEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
