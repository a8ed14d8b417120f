/*
 * Carries an XInput set-device-modifier-mapping request (a device id, a keycodes-per-modifier
 * count and a list of keycodes for eight modifiers) between the wire body, a compressed stream and
 * a playback copy. The list length is never sent on its own. readBody and decode both derive it as
 * keycodesPerModifier × 8, so every writer must supply a values array of that length. The static
 * getSize feeds both the reported total size and the byte count the instance writeBody requests.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSetDeviceModifierMappingRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputSetDeviceModifierMappingRequestEnvelope extends XRequestEnvelope<RawXInputSetDeviceModifierMappingRequest> {
    public static final IRequestFactory<RawXInputSetDeviceModifierMappingRequest> factory = new IRequestFactory<RawXInputSetDeviceModifierMappingRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }
        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputSetDeviceModifierMapping;
        }
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }
        @Override
        public boolean isSynchronous() {
            return true;
        }
        @Override
        public XInputSetDeviceModifierMappingRequestEnvelope create(RawXInputSetDeviceModifierMappingRequest request) {
            return new XInputSetDeviceModifierMappingRequestEnvelope(request);
        }
        @Override
        public XInputSetDeviceModifierMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return XInputSetDeviceModifierMappingRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }
        @Override
        public XInputSetDeviceModifierMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputSetDeviceModifierMappingRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
        @Override
        public RawXInputSetDeviceModifierMappingRequest translate(RawXInputSetDeviceModifierMappingRequest request, ITranslator translator) {
            // 1. Translate XIDs; Nothing to translate
            // 2. Rebuild Request
            return new RawXInputSetDeviceModifierMappingRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.id, request.keycodesPerModifier, request.values);
        }
    };

    /**
     * 8 fixed bytes (4 header bytes, then id, count and two pad bytes) plus one byte per keycode.
     * For keycodesPerModifier 2, the 16 keycodes give 24. When the list holds a multiple of 8
     * entries, the total stays a multiple of 4 with no trailing pad.
     */
    public static int getSize(RawXInputSetDeviceModifierMappingRequest request) {
        int size = 8;
        size += request.values.length;
        return size;
    }

    public static  XInputSetDeviceModifierMappingRequestEnvelope create(int clientIndex, long sequenceNumber, byte id, int keycodesPerModifier, int[] values) {
        RawXInputSetDeviceModifierMappingRequest request = new RawXInputSetDeviceModifierMappingRequest(clientIndex, sequenceNumber, id, keycodesPerModifier, values);
        return new XInputSetDeviceModifierMappingRequestEnvelope(request);
    }
    public static XInputSetDeviceModifierMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
        byte id;
        id = buffer.getCARD8asByte();
        int keycodesPerModifier;
        keycodesPerModifier = buffer.getCARD8asInt();
        buffer.skipPAD8(2);
        // The count is read as a CARD8, so it runs from 0 to 255 and the list holds 0 to 2040
        // keycodes. A count of 0 yields an empty array.
        int[] values = new int[keycodesPerModifier << 3];
        buffer.getLISTofCARD8asInt(values);
        RawXInputSetDeviceModifierMappingRequest request = new RawXInputSetDeviceModifierMappingRequest(clientIndex, sequenceNumber, id, keycodesPerModifier, values);
        return new XInputSetDeviceModifierMappingRequestEnvelope(request);
    }

    public static void writeBody(RawXInputSetDeviceModifierMappingRequest request, XByteBuffer buffer) {
        buffer.putCARD8asByte(request.id);
        buffer.putINT8asInt(request.keycodesPerModifier);
        buffer.putPAD8(2);
        buffer.putLISTofCARD8asInt(request.values);
    }
    public static XInputSetDeviceModifierMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        byte id;
        id = buffer.decodeCARD8asByte();
        int keycodesPerModifier;
        // The count is coded as a signed byte, so the mask maps a negative result back to 0..255.
        // For example, -56 becomes 200, which gives a 1600-entry list.
        keycodesPerModifier = buffer.decodeINT8asInt() & 0xFF;
        // The list length comes from the count alone, so encode must have written exactly
        // keycodesPerModifier × 8 values, or the rest of the stream would be read out of step.
        int[] values = buffer.decodeLISTofCARD8asInt(keycodesPerModifier << 3);
        RawXInputSetDeviceModifierMappingRequest request = new RawXInputSetDeviceModifierMappingRequest(clientCache.index, sequenceNumber, id, keycodesPerModifier, values);
        return new XInputSetDeviceModifierMappingRequestEnvelope(request);
    }
    public static void encode(RawXInputSetDeviceModifierMappingRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asByte(request.id);
        buffer.encodeINT8asInt(request.keycodesPerModifier);
        // Writes the whole values array without its length; decode rebuilds the length from the
        // count written just before it.
        buffer.encodeLISTofCARD8asInt(request.values);
    }

    public XInputSetDeviceModifierMappingRequestEnvelope(RawXInputSetDeviceModifierMappingRequest request) {
        super(request);
    }

    /**
     * Returns the same value as the factory's isSynchronous.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }
    @Override
    public int getSize() {
        // Delegates to the static getSize so the total size and writeBody's buffer request always
        // agree.
        return XInputSetDeviceModifierMappingRequestEnvelope.getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Subtracts the 4 header bytes. With 16 keycodes, getSize is 24 and 20 bytes are
        // requested, covering id, count, two pad bytes and the list.
        int size = XInputSetDeviceModifierMappingRequestEnvelope.getSize(request) - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
