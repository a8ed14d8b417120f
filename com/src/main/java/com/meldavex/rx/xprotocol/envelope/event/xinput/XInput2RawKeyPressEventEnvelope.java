/*
 * Converts XInput2 raw key press generic events between three forms: X wire bytes, a compressed
 * stream, and an in-memory raw event held in an envelope. Wire bytes come in through readBody,
 * which the factory reaches, and go out through writeBody, sized by getSize. The compressed stream
 * goes through decode and encode, which share a timestamp cache held in the client state. When
 * reading, the number of entries in both FP3232 arrays comes from the bit count of the valuator
 * mask, so every format puts the mask before the values.
 */
package com.meldavex.rx.xprotocol.envelope.event.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2RawKeyPressEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * XInput2RawKeyPressEvent Envelope
 */
public final class XInput2RawKeyPressEventEnvelope extends XEventEnvelope<RawXInput2RawKeyPressEvent>
{
    /**
     * Reported as 0 by both the factory and getFixedSize; the byte count of each event is computed
     * per instance by getSize instead.
     */
    private static final int fixedSize = 0;

    /**
     * Total wire size is the 32-byte header plus the mask bytes, plus what XByteBuffer.pad gives
     * for that mask length, plus 8 bytes per FP3232 in each array. The header covers the four
     * leading bytes and the 28 fixed bytes that writeBody emits. Example: a 4-byte mask with 3
     * bits set gives 32 + 4 + pad + 24 + 24, which is 84 plus pad.
     */
    public static int getSize(RawXInput2RawKeyPressEvent rawEvent)
    {
        // 32-byte generic event header
        int result = 32;

        result += rawEvent.valuators.mask.length;

        result += XByteBuffer.pad(rawEvent.valuators.mask.length);
        // Each FP3232 takes 8 bytes: a 4-byte signed integral part followed by a 4-byte fractional
        // part, as writeBody emits them.
        result += (8 * rawEvent.axisValues.length);
        result += (8 * rawEvent.axisValuesRaw.length);

        return result;
    }

    /**
     * Factory method
     */
    public static final IEventFactory<RawXInput2RawKeyPressEvent> factory = new IEventFactory<RawXInput2RawKeyPressEvent>()
    {
        @Override
        public EventCode getEventCode()
        {
            // The event arrives as a generic extension event, so it is registered under the
            // generic code.
            return EventCode.Generic;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            // The event carries a sequence number, which readBody and decode then receive as a
            // parameter.
            return true;
        }

        @Override
        public int getFixedSize() {
            return fixedSize;
        }

        @Override
        public XInput2RawKeyPressEventEnvelope create(int serverIndex, RawXInput2RawKeyPressEvent rawEvent)
        {
            return new XInput2RawKeyPressEventEnvelope(rawEvent, serverIndex);
        }

        @Override
        public XInput2RawKeyPressEventEnvelope readBody(int serverIndex, int clientIndex,
                boolean sendEventFlag, byte detail, long sequenceNumber, XByteBuffer buffer)
        {
            // Delegates to the static reader; the header byte passed as detail becomes the
            // extension value there.
            return XInput2RawKeyPressEventEnvelope.readBody(serverIndex, clientIndex, sendEventFlag, detail, sequenceNumber, buffer);
        }

        @Override
        public XInput2RawKeyPressEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XInput2RawKeyPressEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    /**
     * Factory method
     */
    public static XInput2RawKeyPressEventEnvelope create(
        int serverIndex, int clientIndex, boolean sendEventFlag,
        long sequenceNumber, byte extension,
        int length, int evType, RawDEVICE_ID deviceID,
        RawTIMESTAMP time, int detail, RawDEVICE_ID sourceID,
        int valuatorsLen, RawSETofEVENT flags, RawSETofNUMBER_MASK valuators,
        RawFP3232[] axisValues, RawFP3232[] axisValuesRaw)
    {
        // The client index and sequence number travel inside the raw event, while the server index
        // stays on the envelope.
        RawXInput2RawKeyPressEvent rawEvent = new RawXInput2RawKeyPressEvent(clientIndex, sendEventFlag,
                sequenceNumber, extension, length, evType, deviceID, time, detail, sourceID,
                valuatorsLen, flags, valuators, axisValues, axisValuesRaw);
        return new XInput2RawKeyPressEventEnvelope(rawEvent, serverIndex);
    }

    /**
     * Read envelope body from the buffer
     */
    public static XInput2RawKeyPressEventEnvelope readBody(
        int serverIndex, int clientIndex, boolean sendEventFlag,
        byte detail, long sequenceNumber, XByteBuffer buffer)
    {
        // read wire bytes
        byte extension = detail;
        // The leading header bytes arrive as parameters, so reading starts at the length field;
        // the field order must mirror writeBody exactly.
        int length = buffer.getCARD32asInt();
        int evType = buffer.getCARD16();
        RawDEVICE_ID deviceID_Src = new RawDEVICE_ID(buffer.getCARD16());
        RawTIMESTAMP time = new RawTIMESTAMP(buffer.getCARD32asInt());
        int detail_Src = buffer.getCARD32asInt();
        RawDEVICE_ID sourceID = new RawDEVICE_ID(buffer.getCARD16());
        int valuatorsLen_Src = buffer.getCARD16();
        RawSETofEVENT flags = new RawSETofEVENT(buffer.getCARD32asInt());
        // Four pad bytes follow the flags; writeBody writes the same four, which keeps the fixed
        // part at 28 bytes.
        buffer.skipPAD8(4);
        int pMaskLen = valuatorsLen_Src;
        // valuatorsLen counts 4-byte units, so a value of 2 gives an 8-byte mask.
        byte[] bytes1 = new byte[4 * pMaskLen];
        buffer.getLISTofINT8(bytes1, true);
        RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(pMaskLen, bytes1);

        // There is one value per set bit in the mask, so a mask with bits 0, 2 and 5 set yields 3
        // entries. The raw array below uses the same count.
        RawFP3232[] axisValues = new RawFP3232[valuators.bitCount ()];
        // With 11 or more values, the whole block of 8 bytes per value is fetched in one get and
        // the ints are assembled by hand in the buffer's byte order. With fewer, each field is
        // read on its own. Both branches consume the same bytes and yield the same values.
        if (axisValues.length >= 11) {
            int off = 0;
            byte[] bytes = new byte[axisValues.length * 8];
            buffer.get(bytes);
            if (buffer.order() == java.nio.ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < axisValues.length; i++) {
                    // Little-endian takes the lowest byte first, so bytes 01 00 00 00 give
                    // integral 1; the decimal part comes from the next four bytes in the same way.
                    int integral = (bytes[off++] & 0xFF) |
                        ((bytes[off++] & 0xFF) << 8) |
                        ((bytes[off++] & 0xFF) << 16) |
                        ((bytes[off++] & 0xFF) << 24);
                    int decimal = (bytes[off++] & 0xFF) |
                        ((bytes[off++] & 0xFF) << 8) |
                        ((bytes[off++] & 0xFF) << 16) |
                        ((bytes[off++] & 0xFF) << 24);
                    axisValues[i] = new RawFP3232(integral, decimal);
                }
            }
            else {
                for (int i = 0; i < axisValues.length; i++) {
                    // Big-endian takes the highest byte first, so bytes 00 00 00 01 give 1.
                    int integral =
                        ((bytes[off++] & 0xFF) << 24) |
                        ((bytes[off++] & 0xFF) << 16) |
                        ((bytes[off++] & 0xFF) << 8) |
                        (bytes[off++] & 0xFF);
                    int decimal =
                        ((bytes[off++] & 0xFF) << 24) |
                        ((bytes[off++] & 0xFF) << 16) |
                        ((bytes[off++] & 0xFF) << 8) |
                        (bytes[off++] & 0xFF);
                    axisValues[i] = new RawFP3232(integral, decimal);
                }
            }
        }
        else {
            // On this per-value path, getINT32 reads the signed integral part and getCARD32asInt
            // reads the fractional part.
            for (int i = 0; i < axisValues.length; i++) {
                int integral = buffer.getINT32();
                int decimal = buffer.getCARD32asInt();
                axisValues[i] = new RawFP3232(integral, decimal);
            }
        }

        // Raw values follow the processed values in the stream and use the same count and the same
        // branching.
        RawFP3232[] axisValuesRaw = new RawFP3232[valuators.bitCount ()];
        if (axisValuesRaw.length >= 11) {
            int off = 0;
            byte[] bytes = new byte[axisValuesRaw.length * 8];
            buffer.get(bytes);
            if (buffer.order() == java.nio.ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < axisValuesRaw.length; i++) {
                    int integral = (bytes[off++] & 0xFF) |
                        ((bytes[off++] & 0xFF) << 8) |
                        ((bytes[off++] & 0xFF) << 16) |
                        ((bytes[off++] & 0xFF) << 24);
                    int decimal = (bytes[off++] & 0xFF) |
                        ((bytes[off++] & 0xFF) << 8) |
                        ((bytes[off++] & 0xFF) << 16) |
                        ((bytes[off++] & 0xFF) << 24);
                    axisValuesRaw[i] = new RawFP3232(integral, decimal);
                }
            }
            else {
                for (int i = 0; i < axisValuesRaw.length; i++) {
                    int integral =
                        ((bytes[off++] & 0xFF) << 24) |
                        ((bytes[off++] & 0xFF) << 16) |
                        ((bytes[off++] & 0xFF) << 8) |
                        (bytes[off++] & 0xFF);
                    int decimal =
                        ((bytes[off++] & 0xFF) << 24) |
                        ((bytes[off++] & 0xFF) << 16) |
                        ((bytes[off++] & 0xFF) << 8) |
                        (bytes[off++] & 0xFF);
                    axisValuesRaw[i] = new RawFP3232(integral, decimal);
                }
            }
        }
        else {
            for (int i = 0; i < axisValuesRaw.length; i++) {
                int integral = buffer.getINT32();
                int decimal = buffer.getCARD32asInt();
                axisValuesRaw[i] = new RawFP3232(integral, decimal);
            }
        }

        // create the raw event
        RawXInput2RawKeyPressEvent rawEvent = new RawXInput2RawKeyPressEvent(clientIndex, sendEventFlag,
                sequenceNumber, extension, length, evType, deviceID_Src, time, detail_Src, sourceID,
                valuatorsLen_Src, flags, valuators, axisValues, axisValuesRaw);

        // create the envelope
        return new XInput2RawKeyPressEventEnvelope(rawEvent, serverIndex);
    }

    /**
     * Write raw event to the buffer
     */
    public static void writeBody(RawXInput2RawKeyPressEvent rawEvent, XByteBuffer buffer)
    {
        // write wire bytes
        buffer.putCARD32asInt(rawEvent.length);
        // The length just written is copied from the raw event, not recomputed from the arrays
        // here; the remaining fields follow in the order readBody reads them.
        buffer.putCARD16(rawEvent.evType);
        buffer.putCARD16(rawEvent.deviceID.deviceID);
        buffer.putCARD32asInt(rawEvent.time.value);
        buffer.putCARD32asInt(rawEvent.detail);
        buffer.putCARD16(rawEvent.sourceID.deviceID);
        buffer.putCARD16(rawEvent.valuatorsLen);
        buffer.putCARD32asInt(rawEvent.flags.value);
        // insert padding
        buffer.putPAD8(4);
        // The mask goes out before the values because a reader learns the value count from its set
        // bits.
        buffer.putLISTofINT8(rawEvent.valuators.mask, true);
        // This uses the same 11-value threshold as readBody: large arrays are packed into one byte
        // array in the buffer's order and written with a single put.
        if (rawEvent.axisValues.length >= 11) {
            int off = 0;
            byte[] bytes = new byte[rawEvent.axisValues.length * 8];
            if (buffer.order() == java.nio.ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < rawEvent.axisValues.length; i++) {
                    // In little-endian order, integral 0x01020304 becomes bytes 04 03 02 01, and
                    // the decimal part follows the same way.
                    bytes[off++] = (byte)(rawEvent.axisValues[i].integral);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].integral >> 8);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].integral >> 16);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].integral >> 24);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].decimal);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].decimal >> 8);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].decimal >> 16);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].decimal >> 24);
                }
            }
            else {
                for (int i = 0; i < rawEvent.axisValues.length; i++) {
                    // In big-endian order, the same integral becomes 01 02 03 04.
                    bytes[off++] = (byte)(rawEvent.axisValues[i].integral >> 24);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].integral >> 16);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].integral >> 8);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].integral);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].decimal >> 24);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].decimal >> 16);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].decimal >> 8);
                    bytes[off++] = (byte)(rawEvent.axisValues[i].decimal);
                }
            }
            // The block is written only after every value is packed, so the bytes land in array
            // order.
            buffer.put(bytes);
        }
        else {
            // On the short path, each value is written as a signed integral part followed by an
            // unsigned fractional part.
            for (int i = 0; i < rawEvent.axisValues.length; i++) {
                buffer.putINT32(rawEvent.axisValues[i].integral);
                buffer.putCARD32asInt(rawEvent.axisValues[i].decimal);
            }
        }
        // Raw values follow the processed ones, mirroring the read order.
        if (rawEvent.axisValuesRaw.length >= 11) {
            int off = 0;
            byte[] bytes = new byte[rawEvent.axisValuesRaw.length * 8];
            if (buffer.order() == java.nio.ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < rawEvent.axisValuesRaw.length; i++) {
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].integral);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].integral >> 8);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].integral >> 16);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].integral >> 24);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].decimal);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].decimal >> 8);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].decimal >> 16);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].decimal >> 24);
                }
            }
            else {
                for (int i = 0; i < rawEvent.axisValuesRaw.length; i++) {
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].integral >> 24);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].integral >> 16);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].integral >> 8);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].integral);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].decimal >> 24);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].decimal >> 16);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].decimal >> 8);
                    bytes[off++] = (byte)(rawEvent.axisValuesRaw[i].decimal);
                }
            }
            buffer.put(bytes);
        }
        else {
            for (int i = 0; i < rawEvent.axisValuesRaw.length; i++) {
                buffer.putINT32(rawEvent.axisValuesRaw[i].integral);
                buffer.putCARD32asInt(rawEvent.axisValuesRaw[i].decimal);
            }
        }
    }

    /**
     * Decode the next event from the connection
     */
    public static XInput2RawKeyPressEventEnvelope decode(int serverIndex, boolean sendEvent,
        long sequenceNbr,
        ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // read wire bytes
        byte extension = (byte)buffer.decodeCARD8asByte();
        // This is the compressed field order: unlike readBody there is no padding, and the
        // extension byte is decoded from the stream rather than passed in.
        int length = buffer.decodeCARD32asInt();
        int evType = buffer.decodeCARD16();
        RawDEVICE_ID deviceID_Src = new RawDEVICE_ID(buffer.decodeCARD16());
        // The timestamp is decoded against the shared timestamp cache with a 32-bit width. encode
        // uses the same cache, so both sides have to process events in the same order to keep
        // their cache states matched.
        RawTIMESTAMP time = new RawTIMESTAMP(buffer
            .decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32));
        int detail_Src = buffer.decodeCARD32asInt();
        RawDEVICE_ID sourceID = new RawDEVICE_ID(buffer.decodeCARD16());
        int valuatorsLen_Src = buffer.decodeCARD16();
        RawSETofEVENT flags = new RawSETofEVENT(buffer.decodeCARD32asInt());
        int pMaskLen = valuatorsLen_Src;
        // The mask byte count is derived from valuatorsLen, decoded just above, because encode
        // writes the mask without a separate length.
        byte[] bytes1 = buffer.decodeLISTofINT8(4 * pMaskLen);
        RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(pMaskLen, bytes1);

        // Counts again come from the mask's bit count. encode writes each array's full length, so
        // the streams stay aligned only when each array holds one entry per set bit.
        RawFP3232[] axisValues = new RawFP3232[valuators.bitCount ()];
        for (int i = 0; i < axisValues.length; i++) {
            int integral = buffer.decodeINT32();
            int decimal = buffer.decodeCARD32asInt();
            axisValues[i] = new RawFP3232(integral, decimal);
        }

        RawFP3232[] axisValuesRaw = new RawFP3232[valuators.bitCount ()];
        for (int i = 0; i < axisValuesRaw.length; i++) {
            int integral = buffer.decodeINT32();
            int decimal = buffer.decodeCARD32asInt();
            axisValuesRaw[i] = new RawFP3232(integral, decimal);
        }

        // create the raw event
        RawXInput2RawKeyPressEvent rawEvent =
            new RawXInput2RawKeyPressEvent(clientCache.index, sendEvent, sequenceNbr, extension,
            length, evType, deviceID_Src, time, detail_Src, sourceID,
            valuatorsLen_Src, flags, valuators, axisValues, axisValuesRaw);

        // create the envelope
        return new XInput2RawKeyPressEventEnvelope(rawEvent, serverIndex);
    }

    public static void encode(RawXInput2RawKeyPressEvent rawEvent, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // Fields are written in exactly the order decode reads them, and no padding is emitted.
        buffer.encodeCARD8asByte(rawEvent.extension);
        buffer.encodeCARD32asInt(rawEvent.length);
        buffer.encodeCARD16(rawEvent.evType);
        buffer.encodeCARD16(rawEvent.deviceID.deviceID);
        // The timestamp goes through the same cache and width that decode uses.
        buffer.encodeCARD32asInt(rawEvent.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
        buffer.encodeCARD32asInt(rawEvent.detail);
        buffer.encodeCARD16(rawEvent.sourceID.deviceID);
        buffer.encodeCARD16(rawEvent.valuatorsLen);
        buffer.encodeCARD32asInt(rawEvent.flags.value);
        // The mask is written without its length; decode rebuilds that length from valuatorsLen,
        // encoded above.
        buffer.encodeLISTofINT8(rawEvent.valuators.mask);
        for (int i = 0; i < rawEvent.axisValues.length; i++) {
            buffer.encodeINT32(rawEvent.axisValues[i].integral);
            buffer.encodeCARD32asInt(rawEvent.axisValues[i].decimal);
        }
        for (int i = 0; i < rawEvent.axisValuesRaw.length; i++) {
            buffer.encodeINT32(rawEvent.axisValuesRaw[i].integral);
            buffer.encodeCARD32asInt(rawEvent.axisValuesRaw[i].decimal);
        }
    }

    /**
     * Constructor
     */
    public XInput2RawKeyPressEventEnvelope(RawXInput2RawKeyPressEvent rawEvent, int serverIndex)
    {
        // The raw event becomes the superclass field response, which getSize, writeBody and encode
        // below read.
        super(rawEvent, serverIndex);
    }

    @Override
    public int getFixedSize()
    {
        return fixedSize;
    }

    @Override
    public int getSize()
    {
        // The size is computed from the current raw event on every call.
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outBuf)
    {
        // writeBody puts the 28 fixed bytes plus the variable part, which is everything except the
        // first four header bytes, so four is taken off the full size.
        XByteBuffer buffer = outBuf.need(getSize(response) - 4);

        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestInfo, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // Delegates to the static encode with the wrapped event and the shared client state.
        encode(response, clientCache, buffer);
    }
}
