/*
 * Converts the XInput device-control reply, which carries a device resolution state, between the
 * raw wire body, the compressed stream and a RawXInputGetDeviceControlReply wrapped in an
 * envelope. The body is a status byte and 23 pad bytes, then an 8-byte control header (type,
 * length, valuator count), then three CARD32 lists of resolutions, minimums and maximums. readBody
 * checks the valuator count against the reply length before allocating arrays. decode and encode
 * drop the padding and rebuild client index and sequence number from the caches. The static
 * factory registers the class under XINPUT and the device-control minor opcode, and the instance
 * methods forward to the static ones.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDeviceResolutionState;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDeviceControlReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceControlReplyEnvelope extends XReplyEnvelope<RawXInputGetDeviceControlReply>
{
    public static int getSize(RawXInputGetDeviceControlReply response)
    {
        // The 8 counts the control header; each of the three lists adds 4 bytes per entry. With 2
        // valuators: 32 + 8 + 8 + 8 + 8 = 64.
        return 32 + 8 + response.state.resolutions.length * 4 + response.state.mins.length * 4 + response.state.maxes.length * 4;
    }

    public static XInputGetDeviceControlReplyEnvelope create(int majorOpcode, int clientIndex, long sequenceNumber, int status, RawDeviceResolutionState state)
    {
        RawXInputGetDeviceControlReply response
                = new RawXInputGetDeviceControlReply(clientIndex, sequenceNumber, status, state);

        return new XInputGetDeviceControlReplyEnvelope(response, majorOpcode);
    }

    public static XInputGetDeviceControlReplyEnvelope readBody(int majorOpcode, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
    {
        int status = buffer.getCARD8asInt();
        buffer.skipPAD8(3 + 20);

        // This reads the state's own type and length fields; length1 is kept apart from the reply
        // length parameter.
        int controlType = buffer.getINT16asInt();
        int length1 = buffer.getINT16asInt();
        int nvaluators = buffer.getINT32();

        // The reply length counts 4-byte units and is treated as unsigned, and the control header
        // plus three 4-byte values per valuator must fit inside it. With length 8 (32 bytes), 2
        // valuators need 8 + 24 = 32 and pass, while 3 need 44 and throw. Working in long stops 12
        // * nvaluators from overflowing, and the check runs before any array is allocated.
        if (nvaluators < 0 || 8L + 12L * nvaluators > 4L * (length & 0xFFFFFFFFL))
        {
            throw new IllegalArgumentException("Invalid valuator count " + nvaluators + " for reply length " + (length & 0xFFFFFFFFL));
        }

        // All three lists have nvaluators entries and are read in the order resolutions, mins,
        // maxes, which writeBody and encode repeat.
        int[] resolutions = new int[nvaluators];
        buffer.getLISTofCARD32asInt(resolutions);

        int[] mins = new int[nvaluators];
        buffer.getLISTofCARD32asInt(mins);

        int[] maxes = new int[nvaluators];
        buffer.getLISTofCARD32asInt(maxes);

        RawDeviceResolutionState state = new RawDeviceResolutionState(controlType, length1, nvaluators, resolutions, mins, maxes);

        RawXInputGetDeviceControlReply response
                = new RawXInputGetDeviceControlReply(clientIndex, sequenceNumber, status, state);

        return new XInputGetDeviceControlReplyEnvelope(response, majorOpcode);
    }

    public static void writeBody(RawXInputGetDeviceControlReply response, XByteBuffer buffer)
    {
        buffer.putCARD8asInt(response.status);
        buffer.putPAD8(3 + 20);

        // The state's fields are written back in read order, so a round trip through readBody and
        // writeBody keeps the byte layout.
        buffer.putINT16asInt(response.state.controlType);
        buffer.putINT16asInt(response.state.length);
        // nvaluators is written as stored, while getSize uses the array lengths, so the count and
        // the arrays must agree.
        buffer.putINT32(response.state.nvaluators);

        buffer.putLISTofCARD32asInt(response.state.resolutions);
        buffer.putLISTofCARD32asInt(response.state.mins);
        buffer.putLISTofCARD32asInt(response.state.maxes);
    }

    public static XInputGetDeviceControlReplyEnvelope decode(int majorOpcode, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // Unlike readBody, no pad bytes are skipped here because encode never writes them.
        int status = buffer.decodeCARD8asInt();

        int controlType = buffer.decodeINT16asInt();
        int length = buffer.decodeINT16asInt();
        // The decoded count sets the length of each of the three lists that follow, so encode must
        // write it first.
        int nvaluators = buffer.decodeINT32();

        int[] resolutions = buffer.decodeLISTofCARD32asInt(nvaluators);
        int[] mins = buffer.decodeLISTofCARD32asInt(nvaluators);
        int[] maxes = buffer.decodeLISTofCARD32asInt(nvaluators);

        RawDeviceResolutionState state = new RawDeviceResolutionState(controlType, length, nvaluators, resolutions, mins, maxes);

        RawXInputGetDeviceControlReply response
                = new RawXInputGetDeviceControlReply(clientCache.index, requestCache.sequenceNumber, status, state);

        return new XInputGetDeviceControlReplyEnvelope(response, majorOpcode);
    }

    public static void encode(RawXInputGetDeviceControlReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD8asInt(response.status);

        buffer.encodeINT16asInt(response.state.controlType);
        buffer.encodeINT16asInt(response.state.length);
        // The encode order must match decode field by field: status, type, length, count, then the
        // three lists.
        buffer.encodeINT32(response.state.nvaluators);

        buffer.encodeLISTofCARD32asInt(response.state.resolutions);
        buffer.encodeLISTofCARD32asInt(response.state.mins);
        buffer.encodeLISTofCARD32asInt(response.state.maxes);
    }


    /**
     * One shared, stateless instance looked up by opcodes that builds envelopes from the wire, the
     * compressed stream or a parsed reply.
     */
    public static final IReplyFactory<RawXInputGetDeviceControlReply> factory
            = new IReplyFactory<RawXInputGetDeviceControlReply>()
    {

        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return XInputOpCode.XInputGetDeviceControl;
        }

        @Override
        public XInputGetDeviceControlReplyEnvelope create(int majorOpcode, RawXInputGetDeviceControlReply response)
        {
            return new XInputGetDeviceControlReplyEnvelope(response, majorOpcode);
        }

        @Override
        public XInputGetDeviceControlReplyEnvelope readBody(int majorOpcode, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer)
        {
            // The reply length is passed through for the bounds check, while the detail byte is
            // dropped because this layout does not use it.
            return XInputGetDeviceControlReplyEnvelope.readBody(majorOpcode, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public XInputGetDeviceControlReplyEnvelope decode(int majorOpcode, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XInputGetDeviceControlReplyEnvelope.decode(majorOpcode, requestCache, clientCache, buffer);
        }
    };

    public XInputGetDeviceControlReplyEnvelope(RawXInputGetDeviceControlReply response, int majorOpcode)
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
        // Only the body is reserved: the total size less the 8 header bytes. With 2 valuators that
        // is 64 - 8 = 56 bytes.
        XByteBuffer xBuffer = buffer.need(getSize() - 8);

        writeBody(response, xBuffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        encode(response, requestCache, clientCache, buffer);
    }
}
