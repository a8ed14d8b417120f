/*
 * Carries one XInput ChangeDeviceKeyMapping request between two forms: readBody parses it from the
 * raw X byte stream and writeBody writes it back, while decode and encode move it through the
 * compressed stream, using a per-client byte cache for the first keycode. The static factory lets
 * generic dispatch reach these paths by major and minor opcode, and translate rebinds a request to
 * a new client index and sequence number during playback. writeBody reserves buffer space from
 * getSize, so the size formula and the fields written must stay in step.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeDeviceKeyMappingRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputChangeDeviceKeyMappingRequestEnvelope extends XRequestEnvelope<RawXInputChangeDeviceKeyMappingRequest> {

    /**
     * Adapter that exposes the static create, readBody and decode paths by opcode; the detail byte
     * handed to readBody is dropped because no field of this request is taken from it.
     */
    public static final IRequestFactory<RawXInputChangeDeviceKeyMappingRequest> factory = new IRequestFactory<RawXInputChangeDeviceKeyMappingRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputChangeDeviceKeyMapping;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public XInputChangeDeviceKeyMappingRequestEnvelope create(RawXInputChangeDeviceKeyMappingRequest request) {
            return new XInputChangeDeviceKeyMappingRequestEnvelope(request);
        }

        @Override
        public XInputChangeDeviceKeyMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return XInputChangeDeviceKeyMappingRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public XInputChangeDeviceKeyMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputChangeDeviceKeyMappingRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawXInputChangeDeviceKeyMappingRequest translate(RawXInputChangeDeviceKeyMappingRequest request, ITranslator translator) {
            // Only the client index and sequence number come from the translator; id, first
            // keycode and both counts are kept, and the keysym array is passed on as the same
            // object rather than copied.
            return new RawXInputChangeDeviceKeyMappingRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.id, request.firstKeyCode, request.keycodeCount, request.keysymsPerKeycode, request.listOfKeysyms);
        }

    };

    //--------------------------------------------------------------------------
    // Factory Methods
    //--------------------------------------------------------------------------
    public static int getSize(RawXInputChangeDeviceKeyMappingRequest request) {
        // Eight bytes cover the four-byte request header plus id, first keycode, keycode count and
        // keysyms-per-keycode at one byte each, and each keysym adds four. For 2 keycodes with 3
        // keysyms each, 6 keysyms give 8 + 24 = 32 bytes. The size follows the array length, which
        // is exactly what writeBody emits.
        int size = 8;

        size += (4 * request.listOfKeysyms.length);

        return size;
    }

    public static XInputChangeDeviceKeyMappingRequestEnvelope create(int clientIndex, long sequenceNumber, byte id, RawKEYCODE firstKeyCode, int keycodeCount, int keysymsPerKeycode, int[] listOfKeysyms) {
        RawXInputChangeDeviceKeyMappingRequest request = new RawXInputChangeDeviceKeyMappingRequest(clientIndex, sequenceNumber, id, firstKeyCode, keycodeCount, keysymsPerKeycode, listOfKeysyms);
        return new XInputChangeDeviceKeyMappingRequestEnvelope(request);
    }

    //--------------------------------------------------------------------------
    // Type Specific Factory Methods
    //--------------------------------------------------------------------------
    public static XInputChangeDeviceKeyMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
        // Fields are read in wire order right after the header; length is not consulted, because
        // the keysym list size comes from the two counts alone.
        byte _id = buffer.getCARD8asByte();
        RawKEYCODE _firstKeyCode = new RawKEYCODE(buffer.getCARD8asByte());
        // Masking with 0xFF turns the signed byte into 0..255, so a count byte of 0xC8 yields 200
        // rather than -56.
        int _keycodeCount = buffer.getINT8asInt() & 0xFF;
        int _keysymsPerKeycode = buffer.getCARD8asInt();
        // Both counts are single unsigned bytes, so the list holds at most 255 * 255 = 65025
        // entries; a zero in either count gives an empty list and no keysyms are read.
        int[] _listOfKeysyms = new int[(_keycodeCount * _keysymsPerKeycode)];
        buffer.getLISTofCARD32asInt(_listOfKeysyms);
        RawXInputChangeDeviceKeyMappingRequest request = new RawXInputChangeDeviceKeyMappingRequest(clientIndex, sequenceNumber, _id, _firstKeyCode, _keycodeCount, _keysymsPerKeycode, _listOfKeysyms);
        return new XInputChangeDeviceKeyMappingRequestEnvelope(request);
    }

    public static void writeBody(RawXInputChangeDeviceKeyMappingRequest request, XByteBuffer buffer) {
        // Must write the same fields in the same order that readBody reads them, into a buffer
        // sized from getSize.
        buffer.putCARD8asByte(request.id);
        buffer.putCARD8asByte(request.firstKeyCode.value);
        buffer.putINT8asInt(request.keycodeCount);
        buffer.putCARD8asInt(request.keysymsPerKeycode);
        buffer.putLISTofCARD32asInt(request.listOfKeysyms);
    }

    public static XInputChangeDeviceKeyMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Reads fields in the order encode wrote them; the first keycode uses the client's byte
        // cache under the same key and width on both sides, so the two caches advance together.
        byte _id = buffer.decodeCARD8asByte();
        RawKEYCODE _firstKeyCode = new RawKEYCODE(buffer.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawXInputChangeDeviceKeyMappingRequest.firstKeyCode.value", 8), 8));
        // Same 0..255 widening as in readBody.
        int _keycodeCount = buffer.decodeINT8asInt() & 0xFF;
        int _keysymsPerKeycode = buffer.decodeCARD8asInt();
        int[] _listOfKeysyms = buffer.decodeLISTofCARD32asInt((_keycodeCount * _keysymsPerKeycode), 32, 8);
        // The client index comes from the forwarder client state, not from the stream.
        RawXInputChangeDeviceKeyMappingRequest request = new RawXInputChangeDeviceKeyMappingRequest(clientCache.index, sequenceNumber, _id, _firstKeyCode, _keycodeCount, _keysymsPerKeycode, _listOfKeysyms);
        return new XInputChangeDeviceKeyMappingRequestEnvelope(request);
    }

    public static void encode(RawXInputChangeDeviceKeyMappingRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Mirror of decode: any change here to field order, cache key or bit width must be made
        // there too, or the peer reads the fields wrongly.
        buffer.encodeCARD8asByte(request.id);
        buffer.encodeCARD8asByte(request.firstKeyCode.value, clientCache.requestCache.getByteCache("RawXInputChangeDeviceKeyMappingRequest.firstKeyCode.value", 8), 8);
        buffer.encodeINT8asInt(request.keycodeCount);
        buffer.encodeCARD8asInt(request.keysymsPerKeycode);
        buffer.encodeLISTofCARD32asInt(request.listOfKeysyms, 32, 8);
    }

    public XInputChangeDeviceKeyMappingRequestEnvelope(RawXInputChangeDeviceKeyMappingRequest request) {
        super(request);
    }

    //--------------------------------------------------------------------------
    // Base Class Method Overrides
    //--------------------------------------------------------------------------
    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // body size excludes the 4-byte request header
        int size = (getSize(request) - 4);
        // Requests exactly the body length from output and fills the returned buffer through the
        // static writeBody.
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

}
