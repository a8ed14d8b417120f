/*
 * Carries one XInput ChangeDeviceProperty request between the raw X byte stream (readBody,
 * writeBody) and the compressed forwarder stream (decode, encode); its payload is a list of 8-,
 * 16- or 32-bit units chosen by the format field. The static factory lets generic dispatch find
 * these paths by opcode, and translate remaps the property and type atoms for playback. The format
 * field picks the Java array type held in data and how the list is sized, read and written, so
 * getSize, writeBody and encode all switch on it the same way. Any format other than 8, 16 or 32
 * leaves data null and carries no list.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeDevicePropertyRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.Serializable;
import java.nio.BufferUnderflowException;

public final class XInputChangeDevicePropertyRequestEnvelope extends XRequestEnvelope<RawXInputChangeDevicePropertyRequest> {

    public static final IRequestFactory<RawXInputChangeDevicePropertyRequest> factory = new IRequestFactory<RawXInputChangeDevicePropertyRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputChangeDeviceProperty;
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
        public XInputChangeDevicePropertyRequestEnvelope create(RawXInputChangeDevicePropertyRequest request) {
            return new XInputChangeDevicePropertyRequestEnvelope(request);
        }

        @Override
        public XInputChangeDevicePropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return XInputChangeDevicePropertyRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public XInputChangeDevicePropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputChangeDevicePropertyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawXInputChangeDevicePropertyRequest translate(RawXInputChangeDevicePropertyRequest request, ITranslator translator) {
            // Both atoms are passed through translateAtom; device id, format, mode, count and the
            // data object are carried over unchanged, with the data array shared rather than
            // copied.
            RawATOM propertyID = new RawATOM(translator.translateAtom(request.propertyID.value));
            RawATOM typeID = new RawATOM(translator.translateAtom(request.typeID.value));
            return new RawXInputChangeDevicePropertyRequest(translator.getClientIndex(), translator.getSequenceNumber(), propertyID, typeID, request.deviceId, request.format, request.mode, request.nUnits, request.data);
        }

    };

    //--------------------------------------------------------------------------
    // Factory Methods
    //--------------------------------------------------------------------------
    public static int getSize(RawXInputChangeDevicePropertyRequest request) {
        // Twenty bytes: the four-byte header, the property and type atoms (4 each), device id,
        // format, mode and one pad byte (4 together), and the unit count (4). A format-32 list of
        // 3 values gives 20 + 12 = 32 bytes; 8- and 16-bit lists add XByteBuffer.pad of their byte
        // length, while 32-bit lists already end on a 4-byte multiple.
        int size = 20;

        if (request.data != null) {
            switch (request.format) {

                case 8:
                    size += ((byte[]) request.data).length;
                    size += XByteBuffer.pad(((byte[]) request.data).length);
                    break;

                case 16:
                    size += (2 * ((short[]) request.data).length);
                    size += XByteBuffer.pad(2 * ((short[]) request.data).length);
                    break;

                case 32:
                    size += (4 * ((int[]) request.data).length);
                    break;

                // An unknown format or null data adds nothing, so the size stays at 20 bytes,
                // matching writeBody, which then writes no list.
                default:
                    break;
            }

        }

        return size;
    }

    public static XInputChangeDevicePropertyRequestEnvelope create(int clientIndex, long sequenceNumber, RawATOM propertyID, RawATOM typeID, byte deviceId, int format, int mode, int nUnits, Serializable data) {
        RawXInputChangeDevicePropertyRequest request = new RawXInputChangeDevicePropertyRequest(clientIndex, sequenceNumber, propertyID, typeID, deviceId, format, mode, nUnits, data);
        return new XInputChangeDevicePropertyRequestEnvelope(request);
    }

    //--------------------------------------------------------------------------
    // Type Specific Factory Methods
    //--------------------------------------------------------------------------
    public static XInputChangeDevicePropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
        // Fields are read in wire order; the pad byte after mode is skipped here, but it never
        // appears in the compressed stream.
        RawATOM _propertyID = new RawATOM(buffer.getCARD32asInt());
        RawATOM _typeID = new RawATOM(buffer.getCARD32asInt());
        byte _deviceId = buffer.getCARD8asByte();
        int _format = buffer.getCARD8asInt();
        int _mode = buffer.getCARD8asInt();
        buffer.skipPAD8(1);
        // nUnits is a CARD32 read into an int, so a value at or above 2^31 arrives negative, which
        // checkListLength rejects.
        int _nUnits = buffer.getCARD32asInt();
        Serializable _data;

        switch (_format) {

            case 8: {
                // The check runs before allocation, so a large nUnits cannot force a big array for
                // a short request.
                checkListLength(_nUnits, 1, length);
                byte[] temp = new byte[_nUnits];
                buffer.getLISTofCARD8asByte(temp, true);
                _data = temp;
                break;
            }

            case 16: {
                checkListLength(_nUnits, 2, length);
                short[] temp = new short[_nUnits];
                buffer.getLISTofCARD16asShort(temp, true);
                _data = temp;
                break;
            }

            case 32: {
                checkListLength(_nUnits, 4, length);
                int[] temp = new int[_nUnits];
                buffer.getLISTofCARD32asInt(temp);
                _data = temp;
                break;
            }

            // Unknown formats read no list and leave data null, while the count is still kept in
            // the request.
            default:
                _data = null;
        }
        RawXInputChangeDevicePropertyRequest request = new RawXInputChangeDevicePropertyRequest(clientIndex, sequenceNumber, _propertyID, _typeID, _deviceId, _format, _mode, _nUnits, _data);
        return new XInputChangeDevicePropertyRequestEnvelope(request);
    }

    /**
     * Rejects a list whose byte size exceeds the request length, counted in 4-byte units; the
     * product is formed in long so it cannot wrap. With length 10 (40 bytes), 11 units of format
     * 32 need 44 bytes and throw BufferUnderflowException, while 10 units pass.
     */
    private static void checkListLength(int count, int unitSize, int length) {
        if (count < 0 || (long) count * unitSize > 4L * length) {
            throw new BufferUnderflowException();
        }
    }

    /**
     * Writes the fields in readBody's order, including the pad byte, then the list that matches
     * the format; with null data only the fixed fields go out, as getSize assumes.
     */
    public static void writeBody(RawXInputChangeDevicePropertyRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.propertyID.value);
        buffer.putCARD32asInt(request.typeID.value);
        buffer.putCARD8asByte(request.deviceId);
        buffer.putCARD8asInt(request.format);
        buffer.putCARD8asInt(request.mode);
        buffer.putPAD8(1);
        buffer.putCARD32asInt(request.nUnits);

        if (request.data != null) {

            switch (request.format) {

                case 8:
                    buffer.putLISTofCARD8asByte((byte[]) request.data, true);
                    break;

                case 16:
                    buffer.putLISTofCARD16asShort((short[]) request.data, true);
                    break;

                case 32:
                    buffer.putLISTofCARD32asInt((int[]) request.data);
                    break;
            }
        }
    }

    public static XInputChangeDevicePropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Each atom goes through its own per-client int cache keyed by field name, with the same
        // parameters that encode uses, so the encoder and decoder caches stay in step; no pad byte
        // is read here.
        RawATOM _propertyID = new RawATOM(buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawXInputChangeDevicePropertyRequest.propertyID.value", 0, 7), 32, 7));
        RawATOM _typeID = new RawATOM(buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawXInputChangeDevicePropertyRequest.typeID.value", 0, 7), 32, 7));
        byte _deviceId = buffer.decodeCARD8asByte();
        int _format = buffer.decodeCARD8asInt();
        int _mode = buffer.decodeCARD8asInt();
        int _nUnits = buffer.decodeCARD32asInt();
        Serializable _data;

        // The list is rebuilt from nUnits using the element width chosen by format.
        switch (_format) {

            case 8:
                _data = buffer.decodeLISTofCARD8asByte(_nUnits);
                break;

            case 16:
                _data = buffer.decodeLISTofCARD16asShort(_nUnits);
                break;

            case 32:
                _data = buffer.decodeLISTofCARD32asInt(_nUnits);
                break;

            default:
                _data = null;
        }
        // The client index comes from the forwarder state rather than from the stream.
        RawXInputChangeDevicePropertyRequest request = new RawXInputChangeDevicePropertyRequest(clientCache.index, sequenceNumber, _propertyID, _typeID, _deviceId, _format, _mode, _nUnits, _data);
        return new XInputChangeDevicePropertyRequestEnvelope(request);
    }

    public static void encode(RawXInputChangeDevicePropertyRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Must mirror decode field for field, with the same cache keys and widths; the pad byte is
        // omitted here too.
        buffer.encodeCARD32asInt(request.propertyID.value, clientCache.requestCache.getIntCache("RawXInputChangeDevicePropertyRequest.propertyID.value", 0, 7), 32, 7);
        buffer.encodeCARD32asInt(request.typeID.value, clientCache.requestCache.getIntCache("RawXInputChangeDevicePropertyRequest.typeID.value", 0, 7), 32, 7);
        buffer.encodeCARD8asByte(request.deviceId);
        buffer.encodeCARD8asInt(request.format);
        buffer.encodeCARD8asInt(request.mode);
        buffer.encodeCARD32asInt(request.nUnits);

        // A list is sent only when data is present, while decode reads a list whenever format is
        // 8, 16 or 32, so the two sides agree only if data is non-null for those formats.
        if (request.data != null) {

            switch (request.format) {

                case 8:
                    buffer.encodeLISTofCARD8asByte((byte[]) request.data);
                    break;

                case 16:
                    buffer.encodeLISTofCARD16asShort((short[]) request.data);
                    break;

                case 32:
                    buffer.encodeLISTofCARD32asInt((int[]) request.data);
                    break;
            }
        }
    }

    public XInputChangeDevicePropertyRequestEnvelope(RawXInputChangeDevicePropertyRequest request) {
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
        // Requests exactly getSize minus the header from output and fills it through the static
        // writeBody.
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

}
