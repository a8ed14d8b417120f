/*
 * Converts the XInput don't-propagate-list reply between the raw wire body, the compressed stream
 * and a RawXInputGetDeviceDontPropagateListReply held by an envelope. The wire body is a 16-bit
 * event count, 22 pad bytes and one CARD32 per event. The compressed form keeps only the count and
 * the list. decode takes the client index and sequence number from the caches. The static factory
 * lets a dispatcher find this class by the XINPUT major opcode and this minor opcode, and the
 * instance methods call the static helpers on the wrapped response.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDeviceDontPropagateListReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceDontPropagateListReplyEnvelope extends XReplyEnvelope<RawXInputGetDeviceDontPropagateListReply>
{
    public static int getSize(RawXInputGetDeviceDontPropagateListReply response)
    {
        // Each event class is 4 bytes after the 32 fixed bytes; 3 entries give 32 + 12 = 44.
        return 32 + 4 * response.dontPropagateList.length;
    }

    public static XInputGetDeviceDontPropagateListReplyEnvelope create(int majorOpcode, int clientIndex, long sequenceNumber, int nevents, int[] dontPropagateList)
    {
        RawXInputGetDeviceDontPropagateListReply response
                = new RawXInputGetDeviceDontPropagateListReply(clientIndex, sequenceNumber, nevents, dontPropagateList);

        return new XInputGetDeviceDontPropagateListReplyEnvelope(response, majorOpcode);
    }

    public static XInputGetDeviceDontPropagateListReplyEnvelope readBody(int majorOpcode, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
    {
        int nevents = buffer.getINT16asInt();
        // Two count bytes plus 22 pad bytes fill the 24 fixed body bytes, so the list starts right
        // after them.
        buffer.skipPAD8(2 + 20);

        // The 16-bit count alone sets the list size, and nothing here compares it with the reply
        // length.
        int[] dontPropagateList = new int[nevents];
        buffer.getLISTofCARD32asInt(dontPropagateList);

        RawXInputGetDeviceDontPropagateListReply response
                = new RawXInputGetDeviceDontPropagateListReply(clientIndex, sequenceNumber, nevents, dontPropagateList);

        return new XInputGetDeviceDontPropagateListReplyEnvelope(response, majorOpcode);
    }

    public static void writeBody(RawXInputGetDeviceDontPropagateListReply response, XByteBuffer buffer)
    {
        // The count comes from nevents but the list written is the whole array, so the two must
        // match for the output to equal getSize.
        buffer.putINT16asInt(response.nevents);
        buffer.putPAD8(2 + 20);

        buffer.putLISTofCARD32asInt(response.dontPropagateList);
    }

    public static XInputGetDeviceDontPropagateListReplyEnvelope decode(int majorOpcode, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // The count sizes the list that is decoded next, so encode has to write it first and in
        // the same 16-bit form.
        int nevents = buffer.decodeINT16asInt();
        int[] dontPropagateList = buffer.decodeLISTofCARD32asInt(nevents);

        RawXInputGetDeviceDontPropagateListReply response
                = new RawXInputGetDeviceDontPropagateListReply(clientCache.index, requestCache.sequenceNumber, nevents, dontPropagateList);

        return new XInputGetDeviceDontPropagateListReplyEnvelope(response, majorOpcode);
    }

    public static void encode(RawXInputGetDeviceDontPropagateListReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // No pad bytes go into the compressed stream; decode expects only the count and then the
        // list.
        buffer.encodeINT16asInt(response.nevents);

        buffer.encodeLISTofCARD32asInt(response.dontPropagateList);
    }


    /**
     * A shared, stateless instance keyed by major and minor opcode that builds envelopes from the
     * wire, the compressed stream or a parsed reply.
     */
    public static final IReplyFactory<RawXInputGetDeviceDontPropagateListReply> factory
            = new IReplyFactory<RawXInputGetDeviceDontPropagateListReply>()
    {

        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return XInputOpCode.XInputGetDeviceDontPropagateList;
        }

        @Override
        public XInputGetDeviceDontPropagateListReplyEnvelope create(int majorOpcode, RawXInputGetDeviceDontPropagateListReply response)
        {
            return new XInputGetDeviceDontPropagateListReplyEnvelope(response, majorOpcode);
        }

        @Override
        public XInputGetDeviceDontPropagateListReplyEnvelope readBody(int majorOpcode, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer)
        {
            // The detail byte and the reply length go unused because the count is read from the
            // body.
            return XInputGetDeviceDontPropagateListReplyEnvelope.readBody(majorOpcode, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public XInputGetDeviceDontPropagateListReplyEnvelope decode(int majorOpcode, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XInputGetDeviceDontPropagateListReplyEnvelope.decode(majorOpcode, requestCache, clientCache, buffer);
        }
    };

    public XInputGetDeviceDontPropagateListReplyEnvelope(RawXInputGetDeviceDontPropagateListReply response, int majorOpcode)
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
        // Only the body is reserved: total size minus the 8 header bytes. With 3 entries that is
        // 44 - 8 = 36 bytes.
        XByteBuffer xBuffer = buffer.need(getSize() - 8);

        writeBody(response, xBuffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        encode(response, requestCache, clientCache, buffer);
    }
}
