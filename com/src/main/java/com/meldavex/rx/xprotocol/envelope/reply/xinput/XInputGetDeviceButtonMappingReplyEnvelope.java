/*
 * Converts the XInput button-mapping reply between three forms: the raw wire body, the compressed
 * stream, and a RawXInputGetDeviceButtonMappingReply held by an envelope. readBody and writeBody
 * handle the uncompressed layout, which is a count byte, 23 pad bytes and then a byte list. decode
 * and encode handle the compressed layout, which carries only the count and the list. Client index
 * and sequence number are taken from the caches there instead of the stream. The static factory
 * lets a dispatcher find this class by the XINPUT major opcode and the button-mapping minor
 * opcode, and the instance methods forward to the static ones using the wrapped response.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDeviceButtonMappingReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceButtonMappingReplyEnvelope extends XReplyEnvelope<RawXInputGetDeviceButtonMappingReply>
{
    /**
     * The 32 fixed bytes are followed by one byte per map entry plus whatever XByteBuffer.pad
     * returns for that length. The size comes from the array length, not from nelements, so the
     * two must agree for writeBody to fill exactly what getSize promises.
     */
    public static int getSize(RawXInputGetDeviceButtonMappingReply response)
    {
        return 32 + (response.map.length + XByteBuffer.pad(response.map.length));
    }

    public static XInputGetDeviceButtonMappingReplyEnvelope create(int majorOpcode, int clientIndex, long sequenceNumber, int nelements, int[] map)
    {
        RawXInputGetDeviceButtonMappingReply response
                = new RawXInputGetDeviceButtonMappingReply(clientIndex, sequenceNumber, nelements, map);

        return new XInputGetDeviceButtonMappingReplyEnvelope(response, majorOpcode);
    }

    public static XInputGetDeviceButtonMappingReplyEnvelope readBody(int majorOpcode, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
    {
        // The mask turns the signed byte into 0..255, so a wire byte above 127 still gives a
        // positive array size rather than a negative one.
        int nelements = buffer.getINT8asInt() & 0xFF;
        buffer.skipPAD8(3 + 20);

        int[] map = new int[nelements];
        // The same true flag is passed in writeBody, which keeps reading and writing of the list
        // symmetric.
        buffer.getLISTofCARD8asInt(map, true);

        RawXInputGetDeviceButtonMappingReply response
                = new RawXInputGetDeviceButtonMappingReply(clientIndex, sequenceNumber, nelements, map);

        return new XInputGetDeviceButtonMappingReplyEnvelope(response, majorOpcode);
    }

    public static void writeBody(RawXInputGetDeviceButtonMappingReply response, XByteBuffer buffer)
    {
        buffer.putINT8asInt(response.nelements);
        // The count byte plus 23 pad bytes make the 24 fixed body bytes, and 32 minus 24 leaves
        // the 8 bytes that this method does not write.
        buffer.putPAD8(3 + 20);

        buffer.putLISTofCARD8asInt(response.map, true);
    }

    public static XInputGetDeviceButtonMappingReplyEnvelope decode(int majorOpcode, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // The decoded count sizes the list read next, so encode must emit the count before the
        // list and in the same width.
        int nelements = buffer.decodeINT8asInt() & 0xFF;
        int[] map = buffer.decodeLISTofCARD8asInt(nelements);

        RawXInputGetDeviceButtonMappingReply response
                = new RawXInputGetDeviceButtonMappingReply(clientCache.index, requestCache.sequenceNumber, nelements, map);

        return new XInputGetDeviceButtonMappingReplyEnvelope(response, majorOpcode);
    }

    public static void encode(RawXInputGetDeviceButtonMappingReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // Pad bytes are not encoded; decode rebuilds nothing but the count and the list.
        buffer.encodeINT8asInt(response.nelements);
        buffer.encodeLISTofCARD8asInt(response.map);
    }


    /**
     * One shared, stateless instance keyed by major and minor opcode, used to build envelopes from
     * wire, compressed or already-parsed replies.
     */
    public static final IReplyFactory<RawXInputGetDeviceButtonMappingReply> factory
            = new IReplyFactory<RawXInputGetDeviceButtonMappingReply>()
    {

        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return XInputOpCode.XInputGetDeviceButtonMapping;
        }

        @Override
        public XInputGetDeviceButtonMappingReplyEnvelope create(int majorOpcode, RawXInputGetDeviceButtonMappingReply response)
        {
            return new XInputGetDeviceButtonMappingReplyEnvelope(response, majorOpcode);
        }

        @Override
        public XInputGetDeviceButtonMappingReplyEnvelope readBody(int majorOpcode, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer)
        {
            // The detail byte is dropped because this layout reads its count from the body, not
            // from the header.
            return XInputGetDeviceButtonMappingReplyEnvelope.readBody(majorOpcode, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public XInputGetDeviceButtonMappingReplyEnvelope decode(int majorOpcode, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XInputGetDeviceButtonMappingReplyEnvelope.decode(majorOpcode, requestCache, clientCache, buffer);
        }
    };

    public XInputGetDeviceButtonMappingReplyEnvelope(RawXInputGetDeviceButtonMappingReply response, int majorOpcode)
    {
        super(response, majorOpcode);
    }

    @Override
    public int getSize()
    {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Reserves the body only, which is the total size less the 8 header bytes this class does
        // not write; with 5 map entries that is 24 + 5 + padding.
        XByteBuffer xBuffer = buffer.need(getSize() - 8);

        writeBody(response, xBuffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        encode(response, requestCache, clientCache, buffer);
    }
}
