/*
 * Converts an X Input GetDeviceFocus request, whose only field is a device id byte, between its
 * raw object and two encodings: the plain X byte layout and a compressed stream. The static
 * factory gives the XINPUT major opcode and this minor opcode. Its readBody, decode and translate
 * go to the static methods below, each of which wraps a new RawXInputGetDeviceFocusRequest in a
 * new envelope. The instance writeBody and encode call the static ones with the wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceFocusRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceFocusRequestEnvelope extends XRequestEnvelope<RawXInputGetDeviceFocusRequest> {
    /**
     * Holds no per-request data. Each method returns a fixed fact about this request type or
     * builds a fresh envelope, so one static instance is enough.
     */
    public static final IRequestFactory<RawXInputGetDeviceFocusRequest> factory = new IRequestFactory<RawXInputGetDeviceFocusRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputGetDeviceFocus;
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
        public XInputGetDeviceFocusRequestEnvelope create(RawXInputGetDeviceFocusRequest request) {
            return new XInputGetDeviceFocusRequestEnvelope(request);
        }

        @Override
        public XInputGetDeviceFocusRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return XInputGetDeviceFocusRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XInputGetDeviceFocusRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputGetDeviceFocusRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawXInputGetDeviceFocusRequest translate(RawXInputGetDeviceFocusRequest request, ITranslator translator) {
            // Rebuilds the request for playback under the translator's client index and sequence
            // number. The device id is kept as recorded, with no translateXID call.
            return new RawXInputGetDeviceFocusRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.id);
        }
    };

    public static XInputGetDeviceFocusRequestEnvelope create(int clientIndex, long sequenceNumber, byte id) {
        RawXInputGetDeviceFocusRequest request = new RawXInputGetDeviceFocusRequest(clientIndex, sequenceNumber, id);
        return new XInputGetDeviceFocusRequestEnvelope(request);
    }

    public static XInputGetDeviceFocusRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {

        // The body is one 4-byte word: the id in byte 0, followed by 3 pad bytes that are skipped
        // to reach the end of the request.
        byte id = buffer.getCARD8asByte();
        buffer.skipPAD8(3);

        RawXInputGetDeviceFocusRequest request = new RawXInputGetDeviceFocusRequest(clientIndex, sequenceNumber, id);
        return new XInputGetDeviceFocusRequestEnvelope(request);
    }

    public static void writeBody(RawXInputGetDeviceFocusRequest request, XByteBuffer buffer) {

        // Writes exactly the 4 bytes readBody reads, so a write followed by a read gives back the
        // same id.
        buffer.putCARD8asByte(request.id);
        buffer.putPAD8(3);
    }

    public static XInputGetDeviceFocusRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // Only the id travels in the compressed stream, with no padding. The client index is taken
        // from clientCache instead of being passed in.
        byte id = buffer.decodeCARD8asByte();

        RawXInputGetDeviceFocusRequest request = new RawXInputGetDeviceFocusRequest(clientCache.index, sequenceNumber, id);
        return new XInputGetDeviceFocusRequestEnvelope(request);
    }

    public static void encode(RawXInputGetDeviceFocusRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

        // Must stay in step with decode, which reads this single byte back.
        buffer.encodeCARD8asByte(request.id);
    }

    public XInputGetDeviceFocusRequestEnvelope(RawXInputGetDeviceFocusRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        // Kept equal to the factory's isSynchronous.
        return true;
    }

    @Override
    public int getSize() {
        // 2 * 4 = 8 bytes: the 4-byte header word plus the one-word body.
        return (2 * 4); //Request
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves just the 4 body bytes; this method does not write the header word counted by
        // getSize.
        XByteBuffer buffer = output.need(1 * 4); //Request

        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

        encode(request, clientCache, requestCache, buffer);
    }
}
