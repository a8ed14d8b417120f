/*
 * Converts a reply holding a 16-bit count and an array of atoms between a raw object, the plain X
 * byte layout and a compressed form. Its size is 32 bytes plus 4 per atom. readBody and writeBody
 * move lists of 21 or more atoms through one byte array, assembling each value in the buffer's own
 * byte order; shorter lists go one CARD32 at a time. decode and encode send the count and then
 * each atom through one int cache held in the client's response cache, so both must use the same
 * key and parameters or the two ends fall out of step.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputListDevicePropertiesReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class XInputListDevicePropertiesReplyEnvelope extends XReplyEnvelope<RawXInputListDevicePropertiesReply>
{
    /**
     * The size counts the array length, not numProperties. For example, 3 atoms give 32 + 4*3 =
     * 44.
     */
    public static int getSize(RawXInputListDevicePropertiesReply response)
    {
        int length = 32;
        length += 4*response.properties.length;
        return length;
    }

    public static XInputListDevicePropertiesReplyEnvelope create(
        int serverIndex,
        int clientIndex,
        long sequenceNumber,
        int numProperties,
        RawATOM[] properties)
    {
        RawXInputListDevicePropertiesReply raw = new RawXInputListDevicePropertiesReply(
            clientIndex,
            sequenceNumber,
            numProperties,
            properties);
        return new XInputListDevicePropertiesReplyEnvelope(raw, serverIndex);
    }

    public static XInputListDevicePropertiesReplyEnvelope readBody(
        int serverIndex,
        int clientIndex,
        long sequenceNumber,
        int length,
        XByteBuffer buffer)
    {
        // The count is 16-bit, so at most 65535 atoms can be read.
        int numProperties = buffer.getCARD16();

        // 2 count bytes plus 22 pad bytes fill the 24-byte fixed part of the body.
        buffer.skipPAD8(22);

        RawATOM[] properties = new RawATOM[numProperties];

        // Both branches yield the same atoms. The threshold of 21 only chooses how the bytes are
        // fetched.
        if (properties.length >= 21)
        {
            // Larger lists are read in one bulk copy and assembled by hand
            int idx = 0;
            // Each CARD32 takes 4 bytes.
            byte[] byteArray = new byte[4*properties.length];

            buffer.get(byteArray);

            // Assembly follows the buffer's order so values match what getCARD32asInt would
            // return. For example, bytes 01 00 00 00 give 1 when little-endian and 16777216 when
            // big-endian.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int x=0; x<properties.length; x++)
                {
                    // Masking with 0xFF stops sign extension. Without it, a byte of 0xFF would
                    // become -1 and set every higher bit of the value.
                    int value =  (byteArray[idx++]&0xFF)
                        |      ((byteArray[idx++]&0xFF) << 8)
                        |      ((byteArray[idx++]&0xFF) << 16)
                        |      ((byteArray[idx++]&0xFF) << 24);

                    properties[x] = new RawATOM(value);
                }
            }
            else
            {
                for (int x=0; x<properties.length; x++)
                {
                    int value =  ((byteArray[idx++]&0xFF) << 24)
                        |      ((byteArray[idx++]&0xFF) << 16)
                        |      ((byteArray[idx++]&0xFF) << 8)
                        |      ( byteArray[idx++]&0xFF);

                    properties[x] = new RawATOM(value);
                }
            }
        }
        else
        {
            // Short lists are read one atom at a time through the buffer's own CARD32 reader.
            for (int idx=0; idx<properties.length; idx++)
            {
                int value = buffer.getCARD32asInt();
                properties[idx] = new RawATOM(value);
            }
        }

        RawXInputListDevicePropertiesReply raw = new RawXInputListDevicePropertiesReply(
            clientIndex,
            sequenceNumber,
            numProperties,
            properties);
        return new XInputListDevicePropertiesReplyEnvelope(raw, serverIndex);
    }

    public static void writeBody(RawXInputListDevicePropertiesReply raw, XByteBuffer buffer)
    {
        // The count written comes from numProperties, while the atoms written come from
        // properties.length. readBody reads back as many atoms as this count states.
        buffer.putCARD16(raw.numProperties);

        buffer.putPAD8(22);

        // This uses the same threshold as readBody, and either branch produces identical bytes.
        if (raw.properties.length >= 21)
        {
            int idx = 0;
            byte[] byteArray = new byte[4*raw.properties.length];

            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int x=0; x<raw.properties.length; x++)
                {
                    // Each cast keeps only the low 8 bits. For example, 0x12345678 in
                    // little-endian order becomes 78 56 34 12.
                    byteArray[idx++] = (byte)raw.properties[x].value;
                    byteArray[idx++] = (byte)(raw.properties[x].value >> 8);
                    byteArray[idx++] = (byte)(raw.properties[x].value >> 16);
                    byteArray[idx++] = (byte)(raw.properties[x].value >> 24);
                }
            }
            else
            {
                for (int x=0; x<raw.properties.length; x++)
                {
                    byteArray[idx++] = (byte)(raw.properties[x].value >> 24);
                    byteArray[idx++] = (byte)(raw.properties[x].value >> 16);
                    byteArray[idx++] = (byte)(raw.properties[x].value >> 8);
                    byteArray[idx++] = (byte)raw.properties[x].value;
                }
            }

            // All 4*n bytes go out in a single put.
            buffer.put(byteArray);
        }
        else
        {
            for (int idx=0; idx<raw.properties.length; idx++)
            {
                buffer.putCARD32asInt(raw.properties[idx].value);
            }
        }
    }

    public static XInputListDevicePropertiesReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // The compressed form carries no padding, only the count and then the atoms.
        int numProperties = buffer.decodeCARD16();

        RawATOM[] properties = new RawATOM[numProperties];

        for (int idx=0; idx<properties.length; idx++)
        {
            // Each atom is coded against the shared int cache under this key. The arguments 0, 7
            // and 32, 7 must be the same as in encode.
            int value = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXInputListDevicePropertiesReply.properties.value", 0, 7), 32, 7);
            properties[idx] = new RawATOM(value);
        }

        RawXInputListDevicePropertiesReply raw = new RawXInputListDevicePropertiesReply(
            clientCache.index,
            requestCache.sequenceNumber,
            numProperties,
            properties);

        return new XInputListDevicePropertiesReplyEnvelope(raw, serverIndex);
    }

    public static void encode(RawXInputListDevicePropertiesReply raw, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD16(raw.numProperties);

        for (int idx=0; idx<raw.properties.length; idx++)
        {
            // This must match decode's key and arguments exactly, since both sides update the same
            // cache state atom by atom.
            buffer.encodeCARD32asInt(raw.properties[idx].value, clientCache.responseCache.getIntCache("RawXInputListDevicePropertiesReply.properties.value", 0, 7), 32, 7);
        }
    }

    public XInputListDevicePropertiesReplyEnvelope(RawXInputListDevicePropertiesReply rawXInputListDevicePropertiesReply, int serverIndex)
    {
        super(rawXInputListDevicePropertiesReply, serverIndex);
    }

    public int getSize()
    {
        return getSize(response);
    }

    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
    {
        // The body excludes the 8 bytes before it. For example, 3 atoms give 44 - 8 = 36 = 2 + 22
        // + 12.
        XByteBuffer buffer = outputBuffer.need(getSize()-8);
        writeBody(response, buffer);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer)
    {
        encode(response, requestCache, clientCache, encodeBuffer);
    }

    public static final IReplyFactory<RawXInputListDevicePropertiesReply> factory = new IReplyFactory<RawXInputListDevicePropertiesReply>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.XINPUT;
        }

        public Enum getMinorOpCode()
        {
            return XInputOpCode.XInputListDeviceProperties;
        }

        public XInputListDevicePropertiesReplyEnvelope create(int serverIndex, RawXInputListDevicePropertiesReply rawXInputListDevicePropertiesReply)
        {
            return new XInputListDevicePropertiesReplyEnvelope(rawXInputListDevicePropertiesReply, serverIndex);
        }

        // The length is not used; the atom count is taken from the body itself.
        public XInputListDevicePropertiesReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer)
        {
            return XInputListDevicePropertiesReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        public XInputListDevicePropertiesReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XInputListDevicePropertiesReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

}
