/*
 * Builds, parses and re-serializes an XInput request made of a device id, a first valuator index,
 * a valuator count and a list of 32-bit values. readBody and writeBody handle the plain wire form
 * in an XByteBuffer. decode and encode handle the compressed stream through XDecodeBuffer and
 * XEncodeBuffer, and each pair must walk the fields in the same order. The static factory exposes
 * these steps to code that dispatches on major and minor opcode, and the instance methods delegate
 * to the static ones with the wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSetDeviceValuatorsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputSetDeviceValuatorsRequestEnvelope extends XRequestEnvelope<RawXInputSetDeviceValuatorsRequest> {
    /**
     * Whole request size is 8 bytes of header and fixed fields plus 4 per value, so three values
     * give 8 + 12 = 20. The count comes from the array length, not from the nvaluators field.
     */
    public static int getSize(RawXInputSetDeviceValuatorsRequest request) {
        int size = 8; // Header + Body
        size += 4 * request.values.length;
        return size;
    }

    public static XInputSetDeviceValuatorsRequestEnvelope create(int clientIndex, long sequenceNumber, byte id, int firstValuator, int nvaluators, int[] values) {
        RawXInputSetDeviceValuatorsRequest request = new RawXInputSetDeviceValuatorsRequest(clientIndex, sequenceNumber, id, firstValuator, nvaluators, values);
        return new XInputSetDeviceValuatorsRequestEnvelope(request);
    }

    /**
     * Reads the body in wire order: device id, first valuator, count, one pad byte, then the
     * values.
     */
    public static XInputSetDeviceValuatorsRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
        byte id = buffer.getCARD8asByte();
        int firstValuator = buffer.getINT8asInt();
        // Masking with 0xFF keeps the count unsigned, 0..255, so a byte of 0xC8 gives 200 rather
        // than -56; this count sizes the array the list read fills.
        int nvaluators = buffer.getCARD8asByte() & 0xFF;
        buffer.skipPAD8(1);
        int[] values = new int[nvaluators];
        buffer.getLISTofINT32(values);
        RawXInputSetDeviceValuatorsRequest request = new RawXInputSetDeviceValuatorsRequest(clientIndex, sequenceNumber, id, firstValuator, nvaluators, values);
        return new XInputSetDeviceValuatorsRequestEnvelope(request);
    }

    /**
     * Writes the body in the order readBody reads it, including the pad byte after the count; the
     * request header is not written here.
     */
    public static void writeBody(RawXInputSetDeviceValuatorsRequest request, XByteBuffer buffer) {
        buffer.putCARD8asByte(request.id);
        buffer.putINT8asInt(request.firstValuator);
        buffer.putINT8asInt(request.nvaluators);
        buffer.putPAD8(1);
        buffer.putLISTofINT32(request.values);
    }

    public static XInputSetDeviceValuatorsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        byte id = buffer.decodeCARD8asByte();
        int firstValuator = buffer.decodeINT8asInt();
        int nvaluators = buffer.decodeCARD8asByte() & 0xFF;
        // The list length comes from the count decoded just before it, so the count must stay
        // ahead of the list in both decode and encode.
        int[] values = buffer.decodeLISTofINT32(nvaluators);
        RawXInputSetDeviceValuatorsRequest request = new RawXInputSetDeviceValuatorsRequest(clientCache.index, sequenceNumber, id, firstValuator, nvaluators, values);
        return new XInputSetDeviceValuatorsRequestEnvelope(request);
    }

    /**
     * The compressed form carries no pad byte; any change in field order here must be made in
     * decode as well.
     */
    public static void encode(RawXInputSetDeviceValuatorsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asByte(request.id);
        buffer.encodeINT8asInt(request.firstValuator);
        buffer.encodeINT8asInt(request.nvaluators);
        buffer.encodeLISTofINT32(request.values);
    }

    public static final IRequestFactory<RawXInputSetDeviceValuatorsRequest> factory = new IRequestFactory<RawXInputSetDeviceValuatorsRequest>() {
        @Override public OpCode getMajorOpCode() { return OpCode.XINPUT; }
        @Override public Enum<?> getMinorOpCode() { return XInputOpCode.XInputSetDeviceValuators; }
        @Override public boolean hasSequenceNumber() { return true; }
        @Override public boolean isSynchronous() { return true; }

        @Override
        public XInputSetDeviceValuatorsRequestEnvelope create(RawXInputSetDeviceValuatorsRequest request) {
            return new XInputSetDeviceValuatorsRequestEnvelope(request);
        }

        @Override
        public XInputSetDeviceValuatorsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return XInputSetDeviceValuatorsRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public XInputSetDeviceValuatorsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputSetDeviceValuatorsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Only the client index and sequence number are replaced from the translator; id, valuator
        // range and values carry over, as none of them is an XID.
        @Override
        public RawXInputSetDeviceValuatorsRequest translate(RawXInputSetDeviceValuatorsRequest request, ITranslator translator) {
            return new RawXInputSetDeviceValuatorsRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.id, request.firstValuator, request.nvaluators, request.values);
        }
    };

    public XInputSetDeviceValuatorsRequestEnvelope(RawXInputSetDeviceValuatorsRequest request) {
        super(request);
    }

    @Override public boolean isSynchronous() { return true; }
    @Override public int getSize() { return XInputSetDeviceValuatorsRequestEnvelope.getSize(request); }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Leaves out the 4 header bytes; with two values this reserves 16 - 4 = 12 bytes: id,
        // first valuator, count, pad and 8 bytes of values.
        int size = XInputSetDeviceValuatorsRequestEnvelope.getSize(request) - 4;
        XByteBuffer buffer = output.need(size);
        XInputSetDeviceValuatorsRequestEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        XInputSetDeviceValuatorsRequestEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
