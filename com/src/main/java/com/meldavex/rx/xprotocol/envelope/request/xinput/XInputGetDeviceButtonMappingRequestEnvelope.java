/*
 * Converts an X Input GetDeviceButtonMapping request, whose only field is a device id byte,
 * between its raw object and two encodings: the plain X byte layout and a compressed stream. The
 * static factory gives the XINPUT major opcode and this minor opcode. Its readBody, decode and
 * translate go to the static methods below, each of which wraps a new
 * RawXInputGetDeviceButtonMappingRequest in a new envelope. The instance writeBody and encode call
 * the static ones with the wrapped request, so both directions share one field layout.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceButtonMappingRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceButtonMappingRequestEnvelope extends XRequestEnvelope<RawXInputGetDeviceButtonMappingRequest> {
    /**
     * Holds no per-request data. Each method returns a fixed fact about this request type or
     * builds a fresh envelope, so the one static instance can serve every request of this type.
     */
    public static final IRequestFactory<RawXInputGetDeviceButtonMappingRequest> factory = new IRequestFactory<RawXInputGetDeviceButtonMappingRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputGetDeviceButtonMapping;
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
        public XInputGetDeviceButtonMappingRequestEnvelope create(RawXInputGetDeviceButtonMappingRequest request) {
            return new XInputGetDeviceButtonMappingRequestEnvelope(request);
        }

        @Override
        public XInputGetDeviceButtonMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return XInputGetDeviceButtonMappingRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XInputGetDeviceButtonMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputGetDeviceButtonMappingRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawXInputGetDeviceButtonMappingRequest translate(RawXInputGetDeviceButtonMappingRequest request, ITranslator translator) {
            // Rebuilds the request for playback under the translator's client index and sequence
            // number. The device id is copied as recorded, while window ids elsewhere go through
            // translateXID.
            return new RawXInputGetDeviceButtonMappingRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.id);
        }
    };

    public static XInputGetDeviceButtonMappingRequestEnvelope create(int clientIndex, long sequenceNumber, byte id) {
        RawXInputGetDeviceButtonMappingRequest request = new RawXInputGetDeviceButtonMappingRequest(clientIndex, sequenceNumber, id);
        return new XInputGetDeviceButtonMappingRequestEnvelope(request);
    }

    public static XInputGetDeviceButtonMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {

        // The body is one 4-byte word: the id in byte 0, then 3 pad bytes. The pad bytes are
        // skipped so the buffer is left at the end of the request.
        byte id = buffer.getCARD8asByte();
        buffer.skipPAD8(3);

        RawXInputGetDeviceButtonMappingRequest request = new RawXInputGetDeviceButtonMappingRequest(clientIndex, sequenceNumber, id);
        return new XInputGetDeviceButtonMappingRequestEnvelope(request);
    }

    public static void writeBody(RawXInputGetDeviceButtonMappingRequest request, XByteBuffer buffer) {

        // Mirrors readBody byte for byte, so writing a request and reading it back gives the same
        // id.
        buffer.putCARD8asByte(request.id);
        buffer.putPAD8(3);
    }

    public static XInputGetDeviceButtonMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // The compressed form holds only the id, with no padding, and is read in the order encode
        // writes it. The client index is taken from clientCache rather than passed in.
        byte id = buffer.decodeCARD8asByte();

        RawXInputGetDeviceButtonMappingRequest request = new RawXInputGetDeviceButtonMappingRequest(clientCache.index, sequenceNumber, id);
        return new XInputGetDeviceButtonMappingRequestEnvelope(request);
    }

    public static void encode(RawXInputGetDeviceButtonMappingRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

        // Padding is left out here; writeBody puts the 3 pad bytes back when the plain form is
        // produced.
        buffer.encodeCARD8asByte(request.id);
    }

    public XInputGetDeviceButtonMappingRequestEnvelope(RawXInputGetDeviceButtonMappingRequest request) {
        super(request);
    }

    /**
     * Kept equal to the factory's isSynchronous so the envelope and its factory report the same
     * value.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // Counts the whole request in bytes: one 4-byte header word plus the one-word body, 2 * 4
        // = 8.
        return (2 * 4); //Request
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves only the 4 body bytes; this method does not write the header word that getSize
        // includes.
        XByteBuffer buffer = output.need(1 * 4); //Request

        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

        encode(request, clientCache, requestCache, buffer);
    }
}
