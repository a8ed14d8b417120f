/*
 * Converts an XInput request holding a window XID, a modifier mask, a modifier device, a button
 * and a grabbed device between its wire form and a compressed stream form. readBody and writeBody
 * use a fixed 12-byte body with 3 trailing pad bytes. encode and decode drop the padding and pass
 * the window, modifiers and button through caches held in clientCache.requestCache. Both sides
 * must therefore handle these fields in the same order with the same cache keys and sizes. The
 * factory binds the class to the XINPUT opcode and rewrites the window XID during translation.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBUTTON;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputUngrabDeviceButtonRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputUngrabDeviceButtonRequestEnvelope extends XRequestEnvelope<RawXInputUngrabDeviceButtonRequest> {
    public static XInputUngrabDeviceButtonRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW wid, RawSETofKEY_MASK modifiers, byte modifierDevice, RawBUTTON button, byte grabbedDevice) {
        RawXInputUngrabDeviceButtonRequest request = new RawXInputUngrabDeviceButtonRequest(clientIndex, sequenceNumber, wid, modifiers, modifierDevice, button, grabbedDevice);
        return new XInputUngrabDeviceButtonRequestEnvelope(request);
    }

    /**
     * Consumes exactly 12 body bytes: 4 for the window, 2 for modifiers, 1 for the modifier
     * device, 1 for the button, 1 for the grabbed device and 3 of padding.
     */
    public static XInputUngrabDeviceButtonRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int xid = buffer.getCARD32asInt();
        RawWINDOW wid = new RawWINDOW(xid);
        int modifiersValue = buffer.getCARD16();
        RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(modifiersValue);
        byte modifierDevice = buffer.getCARD8asByte();
        // The button is read as a signed 8-bit value, so a byte of 0xFF becomes -1 inside
        // RawBUTTON, and writeBody puts it back with the signed form.
        int buttonValue = buffer.getINT8asInt();
        RawBUTTON button = new RawBUTTON(buttonValue);
        byte grabbedDevice = buffer.getCARD8asByte();
        buffer.skipPAD8(3);
        RawXInputUngrabDeviceButtonRequest request = new RawXInputUngrabDeviceButtonRequest(clientIndex, sequenceNumber, wid, modifiers, modifierDevice, button, grabbedDevice);
        return new XInputUngrabDeviceButtonRequestEnvelope(request);
    }

    /**
     * Mirrors readBody field for field; the final 3 pad bytes bring the body to the 12 bytes that
     * writeBody(output) reserves.
     */
    public static void writeBody(RawXInputUngrabDeviceButtonRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.wid.xid);
        buffer.putCARD16(request.modifiers.value);
        buffer.putCARD8asByte(request.modifierDevice);
        buffer.putINT8asInt(request.button.value);
        buffer.putCARD8asByte(request.grabbedDevice);
        buffer.putPAD8(3);
    }

    public static XInputUngrabDeviceButtonRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int xid;
        // A single flag bit from encode picks the width of the window XID: 1 means all 32 bits
        // were sent, 0 means only the low 29, each against the shared window cache.
        switch(buffer.readLowOrderNBits(1)) {
            case 1: xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32); break;
            default: xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29); break;
        }
        RawWINDOW wid = new RawWINDOW(xid);
        // The key string and the size 8 must match those used in encode so both sides consult the
        // same short cache for the modifier mask.
        int modifiersValue = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawXInputUngrabDeviceButtonRequest.modifiers.value", 8), 16);
        RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(modifiersValue);
        byte modifierDevice = buffer.decodeCARD8asByte();
        // Like the modifiers, the button goes through a named byte cache whose key and size must
        // agree with encode.
        int buttonValue = buffer.decodeINT8asInt(clientCache.requestCache.getByteCache("RawXInputUngrabDeviceButtonRequest.button.value", 8), 8);
        RawBUTTON button = new RawBUTTON(buttonValue);
        byte grabbedDevice = buffer.decodeCARD8asByte();
        RawXInputUngrabDeviceButtonRequest request = new RawXInputUngrabDeviceButtonRequest(clientCache.index, sequenceNumber, wid, modifiers, modifierDevice, button, grabbedDevice);
        return new XInputUngrabDeviceButtonRequestEnvelope(request);
    }

    public static void encode(RawXInputUngrabDeviceButtonRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // An XID with any of its top three bits set does not fit in 29 bits, so it is flagged and
        // sent whole; 0x00A00003 has them clear and takes the 29-bit path, while 0xE0000001 takes
        // the 32-bit one.
        if ((0xE0000000 & request.wid.xid) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
        }
        buffer.encodeCARD16(request.modifiers.value, clientCache.requestCache.getShortCache("RawXInputUngrabDeviceButtonRequest.modifiers.value", 8), 16);
        // The two device bytes are written raw, without any cache.
        buffer.encodeCARD8asByte(request.modifierDevice);
        buffer.encodeINT8asInt(request.button.value, clientCache.requestCache.getByteCache("RawXInputUngrabDeviceButtonRequest.button.value", 8), 8);
        buffer.encodeCARD8asByte(request.grabbedDevice);
    }

    public static final IRequestFactory<RawXInputUngrabDeviceButtonRequest> factory = new IRequestFactory<RawXInputUngrabDeviceButtonRequest>() {
        @Override public OpCode getMajorOpCode() { return OpCode.XINPUT; }
        @Override public Enum<?> getMinorOpCode() { return XInputOpCode.XInputUngrabDeviceButton; }
        @Override public boolean hasSequenceNumber() { return true; }
        @Override public boolean isSynchronous() { return false; }

        @Override
        public XInputUngrabDeviceButtonRequestEnvelope create(RawXInputUngrabDeviceButtonRequest request) {
            return new XInputUngrabDeviceButtonRequestEnvelope(request);
        }

        @Override
        public XInputUngrabDeviceButtonRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return XInputUngrabDeviceButtonRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XInputUngrabDeviceButtonRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputUngrabDeviceButtonRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Maps the window XID through the translator and stamps the translator's client index and
        // sequence number; modifiers, button and both device bytes are kept as they are.
        @Override
        public RawXInputUngrabDeviceButtonRequest translate(RawXInputUngrabDeviceButtonRequest request, ITranslator translator) {
            int xid = translator.translateXID(request.wid.xid);
            RawWINDOW wid = new RawWINDOW(xid);
            return new RawXInputUngrabDeviceButtonRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid, request.modifiers, request.modifierDevice, request.button, request.grabbedDevice);
        }
    };

    public XInputUngrabDeviceButtonRequestEnvelope(RawXInputUngrabDeviceButtonRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        // Fixed at the 4-byte request header plus the 12-byte body, since no field here varies in
        // length.
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves only the body, which is getSize() minus the 4 header bytes.
        XByteBuffer buffer = output.need(12);
        XInputUngrabDeviceButtonRequestEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        XInputUngrabDeviceButtonRequestEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
