/*
 * Converts one XInput2 raw button release event between three forms: the byte layout read from or
 * written to an XByteBuffer, the compressed form handled by XDecodeBuffer/XEncodeBuffer, and a
 * RawXInput2RawButtonReleaseEvent wrapped in this envelope with a server index. readBody and
 * writeBody cover the byte layout, decode and encode cover the compressed stream, and getSize
 * gives the byte length the instance writeBody reserves. The field order is the same in all four
 * paths: length, event type, device, time, detail, source, valuator length, flags, mask, then two
 * equal-length lists of FP3232 values. The static factory lets generic event dispatch reach
 * readBody and decode without naming this class.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2RawButtonReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.nio.ByteOrder;

/**
 * Variable-size envelope: size comes from the mask length and the number of axis values, so
 * getFixedSize reports 0 and getSize must be used instead.
 */
public final class XInput2RawButtonReleaseEventEnvelope extends XEventEnvelope<RawXInput2RawButtonReleaseEvent> {

    /**
     * Total size including the 4 header bytes that writeBody(OutputBuffer) later subtracts; the 32
     * is those 4 plus the 28-byte fixed body (4+2+2+4+4+2+2+4 plus 4 pad).
     */
    public static int getSize(RawXInput2RawButtonReleaseEvent response) {
        // Size is the base length + the mask + the axis values.
        int len = 32; // Initial data

        // Mask bytes as held by the event; readBody fills valuatorsLen * 4 of them.
        len += response.valuators.mask.length;
        len += XByteBuffer.pad(response.valuators.mask.length); // Add to next 4-byte boundary

        // Add axisValues.
        len += 8 * response.axisValues.length;
        // Each FP3232 takes 8 bytes on the wire, so 3 values in each list add 3 * 8 * 2 = 48
        // bytes.
        len += 8 * response.axisValuesRaw.length; // Raw.
        return len;
    }

    /**
     * Builds the event straight from field values with no buffer; the caller must keep
     * valuatorsLen, the mask and both array lengths consistent or getSize and writeBody will not
     * match the reads.
     */
    public static XInput2RawButtonReleaseEventEnvelope create(
        int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber,
        byte extension, int length, int evType, RawDEVICE_ID deviceID, RawTIMESTAMP time,
        int detail, RawDEVICE_ID sourceID, int valuatorsLen, RawSETofEVENT flags,
        RawSETofNUMBER_MASK valuators, RawFP3232[] axisValues, RawFP3232[] axisValuesRaw)
    {
        RawXInput2RawButtonReleaseEvent event = new RawXInput2RawButtonReleaseEvent(clientIndex, sendEvent, sequenceNumber,
            extension, length, evType, deviceID, time, detail, sourceID, valuatorsLen, flags, valuators, axisValues, axisValuesRaw);
        return new XInput2RawButtonReleaseEventEnvelope(event, serverIndex);
    }

    /**
     * The event type, extension and sequence number are already consumed by the caller, so reading
     * starts at the 32-bit length field and must follow writeBody's field order exactly.
     */
    public static XInput2RawButtonReleaseEventEnvelope readBody(
        int serverIndex, int clientIndex, boolean sendEvent, byte extension,
        long sequenceNumber, XByteBuffer buffer)
    {
        int length = buffer.getCARD32asInt();
        int evType = buffer.getCARD16();
        int rawDeviceID = buffer.getCARD16();
        RawDEVICE_ID deviceID = new RawDEVICE_ID(rawDeviceID);
        int rawTime = buffer.getCARD32asInt();
        RawTIMESTAMP time = new RawTIMESTAMP(rawTime);
        int detail = buffer.getCARD32asInt();
        int rawSourceID = buffer.getCARD16();
        RawDEVICE_ID sourceID = new RawDEVICE_ID(rawSourceID);
        int valuatorsLen = buffer.getCARD16();
        int rawFlags = buffer.getCARD32asInt();
        RawSETofEVENT flags = new RawSETofEVENT(rawFlags);
        // Skips the 4 pad bytes that close the 28-byte fixed body before the variable part.
        buffer.skipPAD8(4);

        // Valuators mask
        byte[] valuatorsMask = new byte[valuatorsLen * 4];
        // Swap this into network byte order.
        buffer.getLISTofINT8(valuatorsMask, true);
        // valuatorsLen counts 4-byte units, so a value of 2 means an 8-byte mask.
        RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuatorsLen, valuatorsMask);

        // Both lists hold bitCount() entries. From 11 values upward, all 8 * n bytes are pulled in
        // one get and assembled by hand in the buffer's byte order; below that, fields are read
        // one at a time.
        RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];
        if (axisValues.length >= 11)
        {
            // Do byte swapping also to reduce number of function calls to buffer.
            byte[] values = new byte[8 * axisValues.length];
            buffer.get(values);
            int idx = 0;

            // Little-endian input puts the low byte first, so bytes 04 03 02 01 give integral
            // 0x01020304; each value is 4 integral bytes followed by 4 decimal bytes.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int i = 0; i < axisValues.length; ++i)
                {
                    int integral = (int)(
                        (values[idx++] & 0xFF) |
                        ((values[idx++] & 0xFF) << 8) |
                        ((values[idx++] & 0xFF) << 16) |
                        ((values[idx++] & 0xFF) << 24)
                    );
                    int decimal = (int)(
                        (values[idx++] & 0xFF) |
                        ((values[idx++] & 0xFF) << 8) |
                        ((values[idx++] & 0xFF) << 16) |
                        ((values[idx++] & 0xFF) << 24)
                    );
                    axisValues[i] = new RawFP3232(integral, decimal);
                }
            }
            else // Big endian.
            {
                // Big-endian input puts the high byte first, so bytes 01 02 03 04 give 0x01020304;
                // the & 0xFF keeps sign extension of each byte out of the upper bits.
                for (int i = 0; i < axisValues.length; ++i)
                {
                    int integral = (int)(
                        ((values[idx++] & 0xFF) << 24) |
                        ((values[idx++] & 0xFF) << 16) |
                        ((values[idx++] & 0xFF) << 8) |
                        (values[idx++] & 0xFF)
                    );
                    int decimal = (int)(
                        ((values[idx++] & 0xFF) << 24) |
                        ((values[idx++] & 0xFF) << 16) |
                        ((values[idx++] & 0xFF) << 8) |
                        (values[idx++] & 0xFF)
                    );
                    axisValues[i] = new RawFP3232(integral, decimal);
                }
            }
        }
        else
        {
            // Under 11 values, each value costs two buffer calls: a signed integral and an
            // unsigned decimal read as an int, giving the same bits as the bulk path.
            for (int i = 0; i < axisValues.length; ++i)
            {
                int integral = buffer.getINT32();
                int decimal = buffer.getCARD32asInt();
                axisValues[i] = new RawFP3232(integral, decimal);
            }
        }

        // The raw list follows the first list directly and uses the same bitCount, so both arrays
        // always have equal length here.
        RawFP3232[] axisValuesRaw = new RawFP3232[valuators.bitCount()];
        if (axisValuesRaw.length >= 11)
        {
            // Do byte swapping also to reduce number of function calls to buffer.
            byte[] values = new byte[8 * axisValuesRaw.length];
            buffer.get(values);
            int idx = 0;

            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int i = 0; i < axisValuesRaw.length; ++i)
                {
                    int integral = (int)(
                        (values[idx++] & 0xFF) |
                        ((values[idx++] & 0xFF) << 8) |
                        ((values[idx++] & 0xFF) << 16) |
                        ((values[idx++] & 0xFF) << 24)
                    );
                    int decimal = (int)(
                        (values[idx++] & 0xFF) |
                        ((values[idx++] & 0xFF) << 8) |
                        ((values[idx++] & 0xFF) << 16) |
                        ((values[idx++] & 0xFF) << 24)
                    );
                    axisValuesRaw[i] = new RawFP3232(integral, decimal);
                }
            }
            else // Big endian.
            {
                for (int i = 0; i < axisValuesRaw.length; ++i)
                {
                    int integral = (int)(
                        ((values[idx++] & 0xFF) << 24) |
                        ((values[idx++] & 0xFF) << 16) |
                        ((values[idx++] & 0xFF) << 8) |
                        (values[idx++] & 0xFF)
                    );
                    int decimal = (int)(
                        ((values[idx++] & 0xFF) << 24) |
                        ((values[idx++] & 0xFF) << 16) |
                        ((values[idx++] & 0xFF) << 8) |
                        (values[idx++] & 0xFF)
                    );
                    axisValuesRaw[i] = new RawFP3232(integral, decimal);
                }
            }
        }
        else
        {
            for (int i = 0; i < axisValuesRaw.length; ++i)
            {
                int integral = buffer.getINT32();
                int decimal = buffer.getCARD32asInt();
                axisValuesRaw[i] = new RawFP3232(integral, decimal);
            }
        }

        // The event records clientIndex, while the envelope carries serverIndex.
        RawXInput2RawButtonReleaseEvent event = new RawXInput2RawButtonReleaseEvent(clientIndex, sendEvent,
            sequenceNumber, extension, length, evType, deviceID, time, detail, sourceID, valuatorsLen, flags,
            valuators, axisValues, axisValuesRaw);
        return new XInput2RawButtonReleaseEventEnvelope(event, serverIndex);
    }

    /**
     * Writes everything after the 4-byte header, in the same order readBody reads it; the buffer
     * must already have room for getSize minus 4 bytes.
     */
    public static void writeBody(RawXInput2RawButtonReleaseEvent response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.length);
        buffer.putCARD16(response.evType);
        buffer.putCARD16(response.deviceID.deviceID);
        buffer.putCARD32asInt(response.time.value);
        buffer.putCARD32asInt(response.detail);
        buffer.putCARD16(response.sourceID.deviceID);
        buffer.putCARD16(response.valuatorsLen);
        buffer.putCARD32asInt(response.flags.value);
        // The 4 pad bytes bring the fixed body to 28 bytes, matching readBody's skipPAD8(4).
        buffer.putPAD8(4);

        buffer.putLISTofINT8(response.valuators.mask, true); // byte swap into network order please.

        // Same 11-value threshold as readBody: bulk values are built into one array and written
        // with a single put.
        if(response.axisValues.length >= 11){
            int i = 0;
            byte[] values = new byte[8 * response.axisValues.length];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int j = 0; j < response.axisValues.length; ++j)
                {
                    // Little-endian output, low byte first: integral 0x01020304 becomes 04 03 02
                    // 01, followed by the decimal's 4 bytes.
                    values[i++] = (byte)(response.axisValues[j].integral);
                    values[i++] = (byte)(response.axisValues[j].integral >> 8);
                    values[i++] = (byte)(response.axisValues[j].integral >> 16);
                    values[i++] = (byte)(response.axisValues[j].integral >> 24);

                    values[i++] = (byte)(response.axisValues[j].decimal);
                    values[i++] = (byte)(response.axisValues[j].decimal >> 8);
                    values[i++] = (byte)(response.axisValues[j].decimal >> 16);
                    values[i++] = (byte)(response.axisValues[j].decimal >> 24);
                }
            }
            else // Big endian
            {
                for (int j = 0; j < response.axisValues.length; ++j)
                {
                    // To network byte order (big endian).
                    values[i++] = (byte)(response.axisValues[j].integral >> 24);
                    values[i++] = (byte)(response.axisValues[j].integral >> 16);
                    values[i++] = (byte)(response.axisValues[j].integral >> 8);
                    values[i++] = (byte)(response.axisValues[j].integral);

                    values[i++] = (byte)(response.axisValues[j].decimal >> 24);
                    values[i++] = (byte)(response.axisValues[j].decimal >> 16);
                    values[i++] = (byte)(response.axisValues[j].decimal >> 8);
                    values[i++] = (byte)(response.axisValues[j].decimal);
                }
            }

            // Only one call to buffer put operation.
            buffer.put(values);
        }
        else
        {
            // If we don't have enough bytes to swap just put bytes directly into buffer.
            for(int i = 0; i < response.axisValues.length; i++){
                // Per-field path for short lists; the buffer applies its own byte order to each
                // int.
                buffer.putINT32(response.axisValues[i].integral);
                buffer.putCARD32asInt(response.axisValues[i].decimal);
            }
        }

        // The raw list repeats the same layout and must have the same length as axisValues, since
        // readBody uses one bitCount for both.
        if(response.axisValuesRaw.length >= 11){
            int i = 0;
            byte[] values = new byte[8 * response.axisValuesRaw.length];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int j = 0; j < response.axisValuesRaw.length; ++j)
                {
                    values[i++] = (byte)(response.axisValuesRaw[j].integral);
                    values[i++] = (byte)(response.axisValuesRaw[j].integral >> 8);
                    values[i++] = (byte)(response.axisValuesRaw[j].integral >> 16);
                    values[i++] = (byte)(response.axisValuesRaw[j].integral >> 24);

                    values[i++] = (byte)(response.axisValuesRaw[j].decimal);
                    values[i++] = (byte)(response.axisValuesRaw[j].decimal >> 8);
                    values[i++] = (byte)(response.axisValuesRaw[j].decimal >> 16);
                    values[i++] = (byte)(response.axisValuesRaw[j].decimal >> 24);
                }
            }
            else // Big endian
            {
                for (int j = 0; j < response.axisValuesRaw.length; ++j)
                {
                    // To network byte order (big endian).
                    values[i++] = (byte)(response.axisValuesRaw[j].integral >> 24);
                    values[i++] = (byte)(response.axisValuesRaw[j].integral >> 16);
                    values[i++] = (byte)(response.axisValuesRaw[j].integral >> 8);
                    values[i++] = (byte)(response.axisValuesRaw[j].integral);

                    values[i++] = (byte)(response.axisValuesRaw[j].decimal >> 24);
                    values[i++] = (byte)(response.axisValuesRaw[j].decimal >> 16);
                    values[i++] = (byte)(response.axisValuesRaw[j].decimal >> 8);
                    values[i++] = (byte)(response.axisValuesRaw[j].decimal);
                }
            }

            // Only one call to buffer put operation.
            buffer.put(values);
        }
        else {
            // If we don't have enough bytes to swap just put bytes directly into buffer.
            for(int i = 0; i < response.axisValuesRaw.length; i++){
                buffer.putINT32(response.axisValuesRaw[i].integral);
                buffer.putCARD32asInt(response.axisValuesRaw[i].decimal);
            }
        }
    }

    // Decoders
    public static XInput2RawButtonReleaseEventEnvelope decode(int serverIndex,
            boolean sendEvent,
            long seqNo,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer)
    {
        // Unlike readBody, the compressed stream carries the extension byte itself, so it is
        // decoded first. Every following call must match encode's calls one for one, or the stream
        // goes out of step.
        byte extension = buffer.decodeCARD8asByte();
        int length = buffer.decodeCARD32asInt();
        int evType = buffer.decodeCARD16();
        int rawDeviceID = buffer.decodeCARD16();
        RawDEVICE_ID deviceID = new RawDEVICE_ID(rawDeviceID);
        // The time goes through the shared timestamp cache with a 32-bit width, so encode must use
        // the same cache and width.
        int rawTime = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        RawTIMESTAMP time = new RawTIMESTAMP(rawTime);
        int detail = buffer.decodeCARD32asInt();
        int rawSourceID = buffer.decodeCARD16();
        RawDEVICE_ID sourceID = new RawDEVICE_ID(rawSourceID);
        int valuatorsLen = buffer.decodeCARD16();
        int rawFlags = buffer.decodeCARD32asInt();
        RawSETofEVENT flags = new RawSETofEVENT(rawFlags);

        // Valuators mask
        byte[] valuatorsMask = buffer.decodeLISTofINT8(valuatorsLen * 4);
        // decode reads valuatorsLen * 4 mask bytes, so encode's mask must be exactly that long for
        // the next values to line up.
        RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuatorsLen, valuatorsMask);

        // The value count is not sent; it is rebuilt from the mask, exactly as in readBody.
        RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];
        for (int i = 0; i < axisValues.length; i++) {
            int integral = buffer.decodeINT32();
            int decimal = buffer.decodeCARD32asInt();
            axisValues[i] = new RawFP3232(integral, decimal);
        }

        RawFP3232[] axisValuesRaw = new RawFP3232[valuators.bitCount()];
        for (int i = 0; i < axisValuesRaw.length; i++) {
            int integral = buffer.decodeINT32();
            int decimal = buffer.decodeCARD32asInt();
            axisValuesRaw[i] = new RawFP3232(integral, decimal);
        }

        // The client index comes from clientCache, not from a parameter as in readBody.
        RawXInput2RawButtonReleaseEvent response = new RawXInput2RawButtonReleaseEvent(clientCache.index, sendEvent,
                seqNo, extension, length, evType, deviceID, time, detail, sourceID, valuatorsLen, flags, valuators,
                axisValues, axisValuesRaw);
        return new XInput2RawButtonReleaseEventEnvelope(response, serverIndex);
    }

    /**
     * Mirror of decode: no padding is sent, and the value lists go out without a count because
     * decode gets it from the mask.
     */
    public static void encode(RawXInput2RawButtonReleaseEvent response,
            ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD8asByte(response.extension);
        buffer.encodeCARD32asInt(response.length);
        buffer.encodeCARD16(response.evType);
        buffer.encodeCARD16(response.deviceID.deviceID);
        // Updates the shared timestamp cache, so events must be encoded in the same order they are
        // decoded.
        buffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
        buffer.encodeCARD32asInt(response.detail);
        buffer.encodeCARD16(response.sourceID.deviceID);
        buffer.encodeCARD16(response.valuatorsLen);
        buffer.encodeCARD32asInt(response.flags.value);
        // Writes the whole mask array; its length must equal valuatorsLen * 4 for decode to read
        // it back correctly.
        buffer.encodeLISTofINT8(response.valuators.mask);
        // Each value is sent as a signed integral followed by an unsigned decimal, matching
        // decode's decodeINT32 and decodeCARD32asInt.
        for(int i = 0; i < response.axisValues.length; i++){
            buffer.encodeINT32(response.axisValues[i].integral);
            buffer.encodeCARD32asInt(response.axisValues[i].decimal);
        }
        for(int i = 0; i < response.axisValuesRaw.length; i++){
            buffer.encodeINT32(response.axisValuesRaw[i].integral);
            buffer.encodeCARD32asInt(response.axisValuesRaw[i].decimal);
        }
    }

    // Factory caller
    public static final IEventFactory<RawXInput2RawButtonReleaseEvent> factory
        = new IEventFactory<RawXInput2RawButtonReleaseEvent>()
        {
            // Reported as a Generic event, so dispatch has to pick this factory by something other
            // than the core event code.
            @Override public EventCode getEventCode()
            { return EventCode.Generic; }

            @Override public boolean hasSequenceNumber()
            { return true; }

            // Zero marks a variable-size event; callers must ask the envelope's getSize.
            @Override public int getFixedSize()
            { return 0; } // Variable size.

            // Wraps an existing event without copying or checking its fields.
            @Override public XInput2RawButtonReleaseEventEnvelope create(int serverIndex, RawXInput2RawButtonReleaseEvent event)
            { return new XInput2RawButtonReleaseEventEnvelope(event, serverIndex); }

            @Override public XInput2RawButtonReleaseEventEnvelope readBody(
                int serverIndex, int clientIndex, boolean sendEvent,
                byte extension, long sequenceNumber, XByteBuffer buffer)
            { return XInput2RawButtonReleaseEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, extension, sequenceNumber, buffer); }

            @Override public XInput2RawButtonReleaseEventEnvelope decode(int serverIndex,
                boolean sendEvent, long seqNo,
                ForwarderClientState clientCache,
                XDecodeBuffer decodeBuffer)
            { return XInput2RawButtonReleaseEventEnvelope.decode(serverIndex, sendEvent, seqNo, clientCache, decodeBuffer); }
        };

    // ---------------------------- Object Section -----------------------------------
    public XInput2RawButtonReleaseEventEnvelope(RawXInput2RawButtonReleaseEvent response, int serverIndex) {
        // The base class holds the event as this.response, which getSize, writeBody and encode
        // read.
        super(response, serverIndex);
    }

    @Override
    public int getFixedSize() {
        // Kept in line with the factory's getFixedSize.
        return 0; // Variable size.
    }

    @Override
    public int getSize() {
        // Recomputed on each call from the event's current arrays.
        return getSize(this.response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> target) {
        // With a 4-byte mask and 3 values per list, getSize gives 32 + 4 + pad + 48, and 4 less is
        // reserved because the header bytes are not written here.
        int length = getSize(this.response);

        // Subtract off our header.
        length -= 4;

        // The buffer returned by need is written directly; the static writeBody must not write
        // more than the reserved length.
        XByteBuffer buffer = target.need(length);
        writeBody(this.response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer target)
    {
        // The sequence number entry is not used; only the client state's caches matter for this
        // event.
        encode(this.response, clientCache, target);
    }
}
