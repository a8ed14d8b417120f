/*
 * Converts the XInput2 ListProperties reply, a list of property atoms, between its X11 wire form
 * and the compressed forwarding stream. The wire body after the 8-byte header holds an atom count,
 * 22 pad bytes and then one 4-byte value per atom. readBody and writeBody switch to a single bulk
 * byte-array transfer once the list reaches 21 atoms. decode and encode send the count and then
 * each atom through a per-client int cache fetched from clientCache.responseCache, so both must
 * walk the atoms in the same order with the same cache arguments.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2ListPropertiesReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class XInput2ListPropertiesReplyEnvelope extends XReplyEnvelope<RawXInput2ListPropertiesReply> {
    /**
     * Wire size is the 32-byte fixed part plus 4 bytes per atom, so 3 atoms give 44.
     */
    public static int getSize(RawXInput2ListPropertiesReply reply) {
        int size = 32;
        size += 4* reply.properties.length;
        return size;
    }

    public static XInput2ListPropertiesReplyEnvelope create(
            int serverIndex, int clientIndex, long sequenceNumber, int numProperties, RawATOM[] properties)
    {
        RawXInput2ListPropertiesReply reply = new RawXInput2ListPropertiesReply(clientIndex, sequenceNumber, numProperties, properties);
        return new XInput2ListPropertiesReplyEnvelope(reply, serverIndex);
    }

    public static XInput2ListPropertiesReplyEnvelope readBody(
            int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
    {
        // The count is unsigned 16-bit, so at most 65535 atoms, or 4 * 65535 bytes, follow.
        int numProperties = buffer.getCARD16();
        // PAD[22]
        buffer.skipPAD8(22);

        RawATOM[] properties = new RawATOM[numProperties];
        // From 21 atoms up, all 4 * n bytes are fetched with one get and assembled here by hand;
        // smaller lists use one getCARD32asInt call per atom.
        if (properties.length >= 21) {
            int index = 0;
            byte[] bytes = new byte[4 * properties.length];
            buffer.get(bytes);
            // Assembly follows the buffer's byte order: in little-endian the first byte is least
            // significant, so bytes 01 00 00 00 give 1, while big-endian reads 00 00 00 01 as 1.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < properties.length; i++) {
                    int value = ((int)bytes[index++]&0xFF) |
                                (((int) bytes[index++] & 0xFF)<< 8) |
                                (((int) bytes[index++] & 0xFF)<<16) |
                                (((int) bytes[index++] & 0xFF)<<24);
                    properties[i] = new RawATOM(value);
                }

            } else {
                for (int i = 0; i < properties.length; i++) {
                    int value = (((int)bytes[index++]&0xFF)<<24) |
                                (((int) bytes[index++] & 0xFF)<<16) |
                                (((int) bytes[index++] & 0xFF)<< 8) |
                                ((int) bytes[index++] & 0xFF);
                    properties[i] = new RawATOM(value);
                }
            }
        } else {
            for (int i = 0; i < properties.length; i++) {
                int value = buffer.getCARD32asInt();
                properties[i] = new RawATOM(value);
            }
        }

        RawXInput2ListPropertiesReply reply = new RawXInput2ListPropertiesReply(clientIndex, sequenceNumber, numProperties, properties);
        return new XInput2ListPropertiesReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawXInput2ListPropertiesReply response, XByteBuffer buffer) {
        buffer.putCARD16(response.numProperties);
        // PAD[22]
        buffer.putPAD8(22);
        // Mirrors readBody's 21-atom threshold: the bytes are laid out in the buffer's own order
        // in a temporary array and written with one put.
        if (response.properties.length >= 21) {
            int index = 0;
            byte[] bytes = new byte[4 * response.properties.length];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < response.properties.length; i++) {
                    // Each cast to byte keeps the low 8 bits of the shifted value, so 0x01020304
                    // becomes 04 03 02 01 in little-endian order.
                    bytes[index++] = (byte) response.properties[i].value;
                    bytes[index++] = (byte) (response.properties[i].value >> 8);
                    bytes[index++] = (byte) (response.properties[i].value >> 16);
                    bytes[index++] = (byte) (response.properties[i].value >> 24);
                }
            } else {
                for (int i = 0; i < response.properties.length; i++) {
                    bytes[index++] = (byte) (response.properties[i].value >> 24);
                    bytes[index++] = (byte) (response.properties[i].value >> 16);
                    bytes[index++] = (byte) (response.properties[i].value >> 8);
                    bytes[index++] = (byte) (response.properties[i].value);
                }
            }
            buffer.put(bytes);
        } else {
            for (int i = 0; i < response.properties.length; i++) {
                buffer.putCARD32asInt(response.properties[i].value);
            }
        }
    }

    public static XInput2ListPropertiesReplyEnvelope decode(
            int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int numProperties = buffer.decodeCARD16();
        RawATOM[] properties = new RawATOM[numProperties];
        for (int i = 0; i < properties.length; i++) {
            // Each atom goes through the int cache named by this key; encode uses the same key and
            // arguments, so any change to one side must be made on the other or the two streams
            // fall out of step.
            int value = buffer.decodeCARD32asInt(
                    clientCache.responseCache.getIntCache("RawXInput2ListPropertiesReply.properties.value", 0, 7),
                            32, 7);
            properties[i] = new RawATOM(value);
        }

        // Client index and sequence number come from the caches, since encode writes only the
        // count and the atoms.
        RawXInput2ListPropertiesReply reply = new RawXInput2ListPropertiesReply(clientCache.index, requestCache.sequenceNumber, numProperties, properties);
        return new XInput2ListPropertiesReplyEnvelope(reply, serverIndex);
    }

    public static void encode(
            RawXInput2ListPropertiesReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // The count is sent first so decode can size its array before reading the atoms.
        buffer.encodeCARD16(response.numProperties);
        for (int i = 0; i < response.properties.length; i++) {
            buffer.encodeCARD32asInt(response.properties[i].value,
                    clientCache.responseCache.getIntCache("RawXInput2ListPropertiesReply.properties.value", 0, 7),
                            32, 7);
        }
    }

    public static final IReplyFactory<RawXInput2ListPropertiesReply> factory = new IReplyFactory<RawXInput2ListPropertiesReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInput2ListProperties;
        }

        @Override
        public XInput2ListPropertiesReplyEnvelope create(int serverIndex, RawXInput2ListPropertiesReply reply) {
            return new XInput2ListPropertiesReplyEnvelope(reply, serverIndex);
        }

        @Override
        public XInput2ListPropertiesReplyEnvelope readBody(
                int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer)
        {
            return XInput2ListPropertiesReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public XInput2ListPropertiesReplyEnvelope decode(
                int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XInput2ListPropertiesReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public XInput2ListPropertiesReplyEnvelope(RawXInput2ListPropertiesReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves the body without the 8 header bytes: 24 fixed bytes plus 4 per atom, which is
        // the exact amount writeBody emits.
        XByteBuffer buffer = output.need(getSize()-8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
