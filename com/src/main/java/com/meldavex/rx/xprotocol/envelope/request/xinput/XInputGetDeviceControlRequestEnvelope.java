/*
 * Converts an X Input GetDeviceControl request, made of a 16-bit control type and a device id
 * byte, between its raw object and two encodings: the plain X byte layout and a compressed stream.
 * The static factory gives the XINPUT major opcode and this minor opcode. Its readBody, decode and
 * translate go to the static methods below, each of which wraps a new
 * RawXInputGetDeviceControlRequest in a new envelope. Every reader and writer handles controlType
 * before id, and the instance writeBody and encode call the static ones with the wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceControlRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceControlRequestEnvelope extends XRequestEnvelope<RawXInputGetDeviceControlRequest> {
    /**
     * Holds no per-request data. Each method returns a fixed fact about this request type or
     * builds a fresh envelope, so the one static instance serves every request of this type.
     */
    public static final IRequestFactory<RawXInputGetDeviceControlRequest> factory = new IRequestFactory<RawXInputGetDeviceControlRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputGetDeviceControl;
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
        public XInputGetDeviceControlRequestEnvelope create(RawXInputGetDeviceControlRequest request) {
            return new XInputGetDeviceControlRequestEnvelope(request);
        }

        @Override
        public XInputGetDeviceControlRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return XInputGetDeviceControlRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XInputGetDeviceControlRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputGetDeviceControlRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawXInputGetDeviceControlRequest translate(RawXInputGetDeviceControlRequest request, ITranslator translator) {
            // For playback, takes the translator's client index and sequence number and copies
            // controlType and id as recorded. Neither field is passed through translateXID.
            return new RawXInputGetDeviceControlRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.controlType, request.id);
        }
    };

    public static XInputGetDeviceControlRequestEnvelope create(int clientIndex, long sequenceNumber, int controlType, byte id) {
        RawXInputGetDeviceControlRequest request = new RawXInputGetDeviceControlRequest(clientIndex, sequenceNumber, controlType, id);
        return new XInputGetDeviceControlRequestEnvelope(request);
    }

    public static XInputGetDeviceControlRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {

        // Body layout is 4 bytes: controlType in bytes 0-1, id in byte 2 and one pad byte in byte
        // 3. The fields must be read in this order or they would be mixed up.
        int controlType = buffer.getCARD16();
        byte id = buffer.getCARD8asByte();
        buffer.skipPAD8(1);

        RawXInputGetDeviceControlRequest request = new RawXInputGetDeviceControlRequest(clientIndex, sequenceNumber, controlType, id);
        return new XInputGetDeviceControlRequestEnvelope(request);
    }

    public static void writeBody(RawXInputGetDeviceControlRequest request, XByteBuffer buffer) {

        // Writes the same layout readBody reads. The trailing pad byte keeps the body a whole
        // 4-byte word.
        buffer.putCARD16(request.controlType);
        buffer.putCARD8asByte(request.id);
        buffer.putPAD8(1);
    }

    public static XInputGetDeviceControlRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // Order matches encode: the 16-bit controlType, then the id, with no pad byte in the
        // compressed stream. The client index comes from clientCache.
        int controlType = buffer.decodeCARD16();
        byte id = buffer.decodeCARD8asByte();

        RawXInputGetDeviceControlRequest request = new RawXInputGetDeviceControlRequest(clientCache.index, sequenceNumber, controlType, id);
        return new XInputGetDeviceControlRequestEnvelope(request);
    }

    public static void encode(RawXInputGetDeviceControlRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

        // Any change to this order needs the same change in decode, which reads these values back
        // in sequence.
        buffer.encodeCARD16(request.controlType);
        buffer.encodeCARD8asByte(request.id);
    }

    public XInputGetDeviceControlRequestEnvelope(RawXInputGetDeviceControlRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        // Kept equal to the factory's isSynchronous so both report the same value.
        return true;
    }

    @Override
    public int getSize() {
        // 2 * 4 = 8 bytes: the 4-byte header word plus the 4-byte body holding controlType, id and
        // one pad byte.
        return (2 * 4); //Request
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves just the 4 body bytes; this method does not write the header word that getSize
        // counts.
        XByteBuffer buffer = output.need(1 * 4); //Request

        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

        encode(request, clientCache, requestCache, buffer);
    }
}
