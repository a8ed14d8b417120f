/*
 * Converts an XInput2 raw key release event, sent as a generic event, between its object form and
 * two byte forms: plain X protocol bytes through readBody and writeBody, and a compressed stream
 * through decode and encode. The static factory lets generic dispatch code build these envelopes
 * without knowing this type, and forwards to the static methods. In each pair, both sides must
 * handle the fields in the same order: the fixed header, the valuator mask of 4 * valuatorsLen
 * bytes, then the axis values, then the raw axis values, each entry a 32.32 fixed-point pair.
 * writeBody reserves output space from getSize, so getSize has to change with any change to the
 * wire layout.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2RawKeyReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.nio.ByteOrder;

public final class XInput2RawKeyReleaseEventEnvelope extends XEventEnvelope<RawXInput2RawKeyReleaseEvent>
{
    /**
     * Reports the Generic event code, says the event carries a sequence number, and gives fixed
     * size 0 because the length depends on the valuator mask and lists; create, readBody and
     * decode forward to the static methods of the same names.
     */
    public static final IEventFactory<RawXInput2RawKeyReleaseEvent> factory =
        new IEventFactory<RawXInput2RawKeyReleaseEvent>()
        {

            @Override
            public EventCode getEventCode()
            {
                return EventCode.Generic;
            }

            @Override
            public boolean hasSequenceNumber()
            {
                return true;
            }

            @Override
            public int getFixedSize()
            {
                return 0;
            }

            @Override
            public XInput2RawKeyReleaseEventEnvelope create(int serverIndex, RawXInput2RawKeyReleaseEvent response)
            {
                return new XInput2RawKeyReleaseEventEnvelope(response, serverIndex);
            }

            @Override
            public XInput2RawKeyReleaseEventEnvelope readBody(int serverIndex, int clientIndex, boolean isNative,
                byte subcode, long sequenceNumber, XByteBuffer buffer)
            {

                return XInput2RawKeyReleaseEventEnvelope.readBody(serverIndex, clientIndex, isNative, subcode,
                    sequenceNumber, buffer);
            }

            @Override
            public XInput2RawKeyReleaseEventEnvelope decode(int serverIndex, boolean isNative, long sequenceNumber,
                ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
            {

                return XInput2RawKeyReleaseEventEnvelope.decode(serverIndex, isNative, sequenceNumber, clientCache,
                    decodeBuffer);
            }
        };

    /**
     * Adds the 32-byte header, the mask bytes plus the padding from XByteBuffer.pad, and 8 bytes
     * per FP3232 entry in each of the two lists. For a one-word mask (4 bytes) and three entries
     * per list, this gives 36 plus padding plus 2 * 3 * 8 = 48.
     */
    public static int getSize(RawXInput2RawKeyReleaseEvent response)
    {
        int size = 32;
        size += response.valuators.mask.length;
        size += XByteBuffer.pad(response.valuators.mask.length);
        size += 8 * response.axisValues.length;
        size += 8 * response.axisValuesRaw.length;

        return size;
    }

    public static XInput2RawKeyReleaseEventEnvelope create(int serverIndex, int clientIndex, boolean isNative,
        long sequenceNumber, byte extension, int length, int evType, RawDEVICE_ID deviceID, RawTIMESTAMP time,
        int detail, RawDEVICE_ID sourceID, int valuatorsLen, RawSETofEVENT flags, RawSETofNUMBER_MASK valuators,
        RawFP3232[] axisValues, RawFP3232[] axisValuesRaw)
    {
        RawXInput2RawKeyReleaseEvent response =
            new RawXInput2RawKeyReleaseEvent(clientIndex, isNative, sequenceNumber, extension, length, evType,
                deviceID, time, detail, sourceID, valuatorsLen, flags, valuators, axisValues, axisValuesRaw);
        return new XInput2RawKeyReleaseEventEnvelope(response, serverIndex);
    }

    /**
     * Parses the event after the bytes the caller has already consumed; the extension opcode comes
     * in as subcode rather than from the buffer. Fields are read in wire order from length onward,
     * and the 4-byte pad is skipped before the mask.
     */
    public static XInput2RawKeyReleaseEventEnvelope readBody(int serverIndex, int clientIndex, boolean isNative,
        byte subcode, long sequenceNumber, XByteBuffer buffer)
    {
        byte extension = subcode;
        int length = buffer.getCARD32asInt();
        int evType = buffer.getCARD16();
        RawDEVICE_ID deviceID = new RawDEVICE_ID(buffer.getCARD16());
        RawTIMESTAMP time = new RawTIMESTAMP(buffer.getCARD32asInt());
        int detail = buffer.getCARD32asInt();
        RawDEVICE_ID sourceID = new RawDEVICE_ID(buffer.getCARD16());
        int valuatorsLen = buffer.getCARD16();
        RawSETofEVENT flags = new RawSETofEVENT(buffer.getCARD32asInt());
        buffer.skipPAD8(4);
        // The mask is valuatorsLen 32-bit words, so a valuatorsLen of 2 reads 8 bytes.
        byte[] mask = new byte[4 * valuatorsLen];
        buffer.getLISTofINT8(mask, true);
        RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuatorsLen, mask);

        // larger lists are read in one block and converted by hand
        RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];
        // The entry count comes from valuators.bitCount(). From 11 entries on, a single bulk get
        // replaces 2 * n separate field reads.
        if (axisValues.length >= 11)
        {
            int i = 0;
            byte[] bytes = new byte[8 * axisValues.length];
            buffer.get(bytes);
            // Bytes are assembled in the buffer's own byte order, so the result matches what
            // getINT32 and getCARD32asInt give on the small-list path. Each entry is 8 bytes:
            // integral part first, then fraction.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int j = 0; j < axisValues.length; j++)
                {
                    // Lowest byte first, and & 0xFF stops a negative byte from sign-extending into
                    // the higher bits. The bytes 01 00 00 00 00 00 00 80 give integral 1 and
                    // fraction 0x80000000, which is 1.5 in 32.32 fixed point.
                    int integralPart = bytes[i++] & 0xFF |
                                      (bytes[i++] & 0xFF) <<  8 |
                                      (bytes[i++] & 0xFF) << 16 |
                                      (bytes[i++] & 0xFF) << 24;
                    int fractionPart = bytes[i++] & 0xFF |
                                      (bytes[i++] & 0xFF) <<  8 |
                                      (bytes[i++] & 0xFF) << 16 |
                                      (bytes[i++] & 0xFF) << 24;
                    axisValues[j] = new RawFP3232(integralPart, fractionPart);
                }
            }
            else
            {
                for (int j = 0; j < axisValues.length; j++)
                {
                    // Highest byte first, so the same 1.5 arrives as 00 00 00 01 80 00 00 00.
                    int integralPart = (bytes[i++] & 0xFF) << 24 |
                                      (bytes[i++] & 0xFF) << 16 |
                                      (bytes[i++] & 0xFF) <<  8 |
                                       bytes[i++] & 0xFF;
                    int fractionPart = (bytes[i++] & 0xFF) << 24 |
                                      (bytes[i++] & 0xFF) << 16 |
                                      (bytes[i++] & 0xFF) <<  8 |
                                       bytes[i++] & 0xFF;
                    axisValues[j] = new RawFP3232(integralPart, fractionPart);
                }
            }
        }
        else
        {
            // Fewer than 11 entries are read field by field: the integral part as a signed INT32
            // and the fraction as a CARD32 held in an int.
            for (int i = 0; i < axisValues.length; i++)
                axisValues[i] = new RawFP3232(buffer.getINT32(), buffer.getCARD32asInt());
        }

        // larger lists are read in one block and converted by hand
        RawFP3232[] axisValuesRaw = new RawFP3232[valuators.bitCount()];
        // The raw values follow the values in the stream and are sized by the same
        // valuators.bitCount() call, so both lists come out the same length here.
        if (axisValuesRaw.length >= 11)
        {
            int i = 0;
            byte[] bytes = new byte[8 * axisValuesRaw.length];
            buffer.get(bytes);
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int j = 0; j < axisValuesRaw.length; j++)
                {
                    int integralPart = bytes[i++] & 0xFF |
                                      (bytes[i++] & 0xFF) <<  8 |
                                      (bytes[i++] & 0xFF) << 16 |
                                      (bytes[i++] & 0xFF) << 24;
                    int fractionPart = bytes[i++] & 0xFF |
                                      (bytes[i++] & 0xFF) <<  8 |
                                      (bytes[i++] & 0xFF) << 16 |
                                      (bytes[i++] & 0xFF) << 24;
                    axisValuesRaw[j] = new RawFP3232(integralPart, fractionPart);
                }
            }
            else
            {
                for (int j = 0; j < axisValuesRaw.length; j++)
                {
                    int integralPart = (bytes[i++] & 0xFF) << 24 |
                                      (bytes[i++] & 0xFF) << 16 |
                                      (bytes[i++] & 0xFF) <<  8 |
                                       bytes[i++] & 0xFF;
                    int fractionPart = (bytes[i++] & 0xFF) << 24 |
                                      (bytes[i++] & 0xFF) << 16 |
                                      (bytes[i++] & 0xFF) <<  8 |
                                       bytes[i++] & 0xFF;
                    axisValuesRaw[j] = new RawFP3232(integralPart, fractionPart);
                }
            }
        }
        else
        {
            for (int i = 0; i < axisValuesRaw.length; i++)
                axisValuesRaw[i] = new RawFP3232(buffer.getINT32(), buffer.getCARD32asInt());
        }

        // The caller's clientIndex is stored in the event, whereas decode takes the index from
        // clientCache.
        RawXInput2RawKeyReleaseEvent response =
            new RawXInput2RawKeyReleaseEvent(clientIndex, isNative, sequenceNumber, extension, length, evType,
                deviceID, time, detail, sourceID, valuatorsLen, flags, valuators, axisValues, axisValuesRaw);

        return new XInput2RawKeyReleaseEventEnvelope(response, serverIndex);
    }

    /**
     * Writes the mirror of readBody: 28 header bytes from length on (the 4-byte pad included), the
     * mask, then both lists. List lengths come from the arrays and not from the mask. A reader
     * parses the result back only when each array's length equals valuators.bitCount() and the
     * mask holds 4 * valuatorsLen bytes.
     */
    public static void writeBody(RawXInput2RawKeyReleaseEvent response, XByteBuffer o)
    {
        o.putCARD32asInt(response.length);
        o.putCARD16(response.evType);
        o.putCARD16(response.deviceID.deviceID);
        o.putCARD32asInt(response.time.value);
        o.putCARD32asInt(response.detail);
        o.putCARD16(response.sourceID.deviceID);
        o.putCARD16(response.valuatorsLen);
        o.putCARD32asInt(response.flags.value);
        o.putPAD8(4);
        o.putLISTofINT8(response.valuators.mask, true);

        // larger lists are converted by hand and written in one block
        if (response.axisValues.length >= 11)
        {
            // Uses the same threshold of 11 as readBody. The array holds 8 bytes per entry and is
            // filled in the output buffer's byte order.
            int i = 0;
            byte[] bytes = new byte[8 * response.axisValues.length];
            if (o.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int j = 0; j < response.axisValues.length; j++)
                {
                    // The cast to byte keeps the low 8 bits after each shift, so integral 1 is
                    // written as 01 00 00 00 here and as 00 00 00 01 on the big-endian path.
                    bytes[i++] = (byte)response.axisValues[j].integral;
                    bytes[i++] = (byte)(response.axisValues[j].integral >> 8);
                    bytes[i++] = (byte)(response.axisValues[j].integral >> 16);
                    bytes[i++] = (byte)(response.axisValues[j].integral >> 24);
                    bytes[i++] = (byte)response.axisValues[j].decimal;
                    bytes[i++] = (byte)(response.axisValues[j].decimal >> 8);
                    bytes[i++] = (byte)(response.axisValues[j].decimal >> 16);
                    bytes[i++] = (byte)(response.axisValues[j].decimal >> 24);
                }
            }
            else
            {
                for (int j = 0; j < response.axisValues.length; j++)
                {
                    bytes[i++] = (byte)(response.axisValues[j].integral >> 24);
                    bytes[i++] = (byte)(response.axisValues[j].integral >> 16);
                    bytes[i++] = (byte)(response.axisValues[j].integral >> 8);
                    bytes[i++] = (byte)response.axisValues[j].integral;
                    bytes[i++] = (byte)(response.axisValues[j].decimal >> 24);
                    bytes[i++] = (byte)(response.axisValues[j].decimal >> 16);
                    bytes[i++] = (byte)(response.axisValues[j].decimal >> 8);
                    bytes[i++] = (byte)response.axisValues[j].decimal;
                }
            }

            // One put writes the whole list, for example 88 bytes for 11 entries.
            o.put(bytes);
        }
        else
        {
            // Fewer than 11 entries are written field by field, signed integral first and then
            // fraction, as readBody reads them.
            for (int i = 0; i < response.axisValues.length; i++)
            {
                o.putINT32(response.axisValues[i].integral);
                o.putCARD32asInt(response.axisValues[i].decimal);
            }
        }

        // larger lists are converted by hand and written in one block
        if (response.axisValuesRaw.length >= 11)
        {
            // The raw values are written after the values, in the order readBody expects them.
            int i = 0;
            byte[] bytes = new byte[8 * response.axisValuesRaw.length];
            if (o.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int j = 0; j < response.axisValuesRaw.length; j++)
                {
                    bytes[i++] = (byte)response.axisValuesRaw[j].integral;
                    bytes[i++] = (byte)(response.axisValuesRaw[j].integral >> 8);
                    bytes[i++] = (byte)(response.axisValuesRaw[j].integral >> 16);
                    bytes[i++] = (byte)(response.axisValuesRaw[j].integral >> 24);
                    bytes[i++] = (byte)response.axisValuesRaw[j].decimal;
                    bytes[i++] = (byte)(response.axisValuesRaw[j].decimal >> 8);
                    bytes[i++] = (byte)(response.axisValuesRaw[j].decimal >> 16);
                    bytes[i++] = (byte)(response.axisValuesRaw[j].decimal >> 24);
                }
            }
            else
            {
                for (int j = 0; j < response.axisValuesRaw.length; j++)
                {
                    bytes[i++] = (byte)(response.axisValuesRaw[j].integral >> 24);
                    bytes[i++] = (byte)(response.axisValuesRaw[j].integral >> 16);
                    bytes[i++] = (byte)(response.axisValuesRaw[j].integral >> 8);
                    bytes[i++] = (byte)response.axisValuesRaw[j].integral;
                    bytes[i++] = (byte)(response.axisValuesRaw[j].decimal >> 24);
                    bytes[i++] = (byte)(response.axisValuesRaw[j].decimal >> 16);
                    bytes[i++] = (byte)(response.axisValuesRaw[j].decimal >> 8);
                    bytes[i++] = (byte)response.axisValuesRaw[j].decimal;
                }
            }

            o.put(bytes);
        }
        else
        {
            for (int i = 0; i < response.axisValuesRaw.length; i++)
            {
                o.putINT32(response.axisValuesRaw[i].integral);
                o.putCARD32asInt(response.axisValuesRaw[i].decimal);
            }
        }
    }

    /**
     * Rebuilds the event from the compressed stream and stores the caller's sequence number
     * unchanged. Unlike readBody, it decodes the extension byte itself and reads no padding,
     * because encode writes none.
     */
    public static XInput2RawKeyReleaseEventEnvelope decode(int serverIndex, boolean isNative, long sequenceNumber,
        ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        byte extension = buffer.decodeCARD8asByte();
        int length = buffer.decodeCARD32asInt();
        int evType = buffer.decodeCARD16();
        RawDEVICE_ID deviceID = new RawDEVICE_ID(buffer.decodeCARD16());
        // The timestamp is decoded against the timestamp cache in clientCache with a width of 32,
        // the same arguments encode passes. Both sides therefore need matching cache state for the
        // value to come back unchanged.
        RawTIMESTAMP time = new RawTIMESTAMP(buffer.decodeCARD32asInt(
                        clientCache.responseCache.commonCache.timestampCache, 32));
        int detail = buffer.decodeCARD32asInt();
        RawDEVICE_ID sourceID = new RawDEVICE_ID(buffer.decodeCARD16());
        int valuatorsLen = buffer.decodeCARD16();
        RawSETofEVENT flags = new RawSETofEVENT(buffer.decodeCARD32asInt());
        // The mask byte count is derived from valuatorsLen, so encode has to send exactly 4 *
        // valuatorsLen mask bytes for the fields after it to line up.
        byte[] mask = buffer.decodeLISTofINT8(4 * valuatorsLen);
        RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuatorsLen, mask);

        // Both lists are decoded entry by entry with no bulk path, and their counts come from
        // valuators.bitCount() as in readBody.
        RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];
        for (int i = 0; i < axisValues.length; i++)
            axisValues[i] = new RawFP3232(buffer.decodeINT32(), buffer.decodeCARD32asInt());

        RawFP3232[] axisValuesRaw = new RawFP3232[valuators.bitCount()];
        for (int i = 0; i < axisValuesRaw.length; i++)
            axisValuesRaw[i] = new RawFP3232(buffer.decodeINT32(), buffer.decodeCARD32asInt());

        // The client index comes from clientCache.index here, not from a parameter as in readBody.
        RawXInput2RawKeyReleaseEvent response = new RawXInput2RawKeyReleaseEvent(clientCache.index,
                        isNative, sequenceNumber, extension, length, evType, deviceID, time, detail, sourceID,
                        valuatorsLen, flags, valuators, axisValues, axisValuesRaw);

        return new XInput2RawKeyReleaseEventEnvelope(response, serverIndex);
    }

    /**
     * Writes the fields in exactly the order decode reads them, so a change to one method must be
     * made to the other. The mask is encoded at its full array length, and each list's length is
     * the array length.
     */
    public static void encode(RawXInput2RawKeyReleaseEvent response, ForwarderClientState clientCache,
        XEncodeBuffer buffer)
    {
        buffer.encodeCARD8asByte(response.extension);
        buffer.encodeCARD32asInt(response.length);
        buffer.encodeCARD16(response.evType);
        buffer.encodeCARD16(response.deviceID.deviceID);
        buffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
        buffer.encodeCARD32asInt(response.detail);
        buffer.encodeCARD16(response.sourceID.deviceID);
        buffer.encodeCARD16(response.valuatorsLen);
        buffer.encodeCARD32asInt(response.flags.value);
        buffer.encodeLISTofINT8(response.valuators.mask);

        for (int i = 0; i < response.axisValues.length; i++)
        {
            buffer.encodeINT32(response.axisValues[i].integral);
            buffer.encodeCARD32asInt(response.axisValues[i].decimal);
        }

        for (int i = 0; i < response.axisValuesRaw.length; i++)
        {
            buffer.encodeINT32(response.axisValuesRaw[i].integral);
            buffer.encodeCARD32asInt(response.axisValuesRaw[i].decimal);
        }
    }

    public XInput2RawKeyReleaseEventEnvelope(RawXInput2RawKeyReleaseEvent response, int serverIndex)
    {
        super(response, serverIndex);
    }

    @Override
    public int getFixedSize()
    {
        // Zero marks the event as variable-length; getSize gives the real length.
        return 0;
    }

    @Override
    public int getSize()
    {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // getSize counts the full 32-byte header, but the static writeBody writes only 28 header
        // bytes, starting at length. Only the remainder is reserved here, leaving out the 4
        // leading bytes that this call does not write.
        int size = getSize(response) - 4;
        XByteBuffer o = buffer.need(size);
        writeBody(response, o);
    }

    @Override
    public void encode(SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // Delegates to the static encode with this envelope's event and the client's cache.
        encode(response, clientCache, buffer);
    }
}
