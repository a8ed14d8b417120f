/*
 * Converts the XInput2 GetSelectedEvents reply between its X11 wire layout and the compressed
 * forwarding stream, and sizes it for output. readBody and writeBody handle the wire body after
 * the 8-byte header: a mask count, 22 pad bytes, then for each device a device id, a mask length
 * in 4-byte units and the mask bytes. decode and encode carry the same fields without padding, and
 * take the client index and sequence number from the caches rather than the stream. The static
 * factory routes replies with the XINPUT major and XInput2GetSelectedEvents minor opcode to these
 * methods. The instance methods delegate to the static ones, passing the stored response.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_EVENT_MASK;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2GetSelectedEventsReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2GetSelectedEventsReplyEnvelope extends XReplyEnvelope<RawXInput2GetSelectedEventsReply> {
    /**
     * Wire size in bytes is 32 fixed bytes, then for each mask 4 bytes for device id and length,
     * plus the mask bytes, plus XByteBuffer.pad of their length. For example, one mask holding 4
     * bytes gives 32 + 4 + 4 + pad(4).
     */
    public static int getSize(RawXInput2GetSelectedEventsReply reply) {
        int size = 32;
        size += 4* reply.eventMasks.length;
        for (RawXI_EVENT_MASK element : reply.eventMasks) {
            size += element.mask.mask.length;
            size += XByteBuffer.pad(element.mask.mask.length);
        }
        return size;
    }

    public static XInput2GetSelectedEventsReplyEnvelope create(
            int serverIndex, int clientIndex, long sequenceNumber, int numMasks, RawXI_EVENT_MASK[] eventMasks)
    {
        RawXInput2GetSelectedEventsReply reply = new RawXInput2GetSelectedEventsReply(clientIndex, sequenceNumber, numMasks, eventMasks);
        return new XInput2GetSelectedEventsReplyEnvelope(reply, serverIndex);
    }

    public static XInput2GetSelectedEventsReplyEnvelope readBody(
            int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
    {
        int numMasks = buffer.getCARD16();
        // The two skips consume the 22 bytes after the count, so the 8-byte header, the count and
        // the padding make up the 32-byte fixed part.
        buffer.skipPAD8(2);
        // PAD[20]
        buffer.skipPAD8(20);

        RawXI_EVENT_MASK[] eventMasks = new RawXI_EVENT_MASK[numMasks];
        for (int i = 0; i < eventMasks.length; i++) {
            int deviceIdValue = buffer.getCARD16();
            RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceIdValue);
            int maskLen = buffer.getCARD16();

            int pMaskLen = maskLen;
            // maskLen counts 4-byte units, so a maskLen of 2 reads 8 mask bytes; the same value is
            // stored both as the set's length and as the element's maskLen.
            byte[] maskBytes = new byte[4 * pMaskLen];
            buffer.getLISTofINT8(maskBytes, true);
            RawSETofNUMBER_MASK mask = new RawSETofNUMBER_MASK(pMaskLen, maskBytes);

            eventMasks[i] = new RawXI_EVENT_MASK(deviceID, maskLen, mask);
        }

        RawXInput2GetSelectedEventsReply reply = new RawXInput2GetSelectedEventsReply(clientIndex, sequenceNumber, numMasks, eventMasks);
        return new XInput2GetSelectedEventsReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawXInput2GetSelectedEventsReply response, XByteBuffer buffer) {
        // The count written is numMasks while the loop walks eventMasks, so the two must agree for
        // a reader to parse the list back.
        buffer.putCARD16(response.numMasks);
        buffer.putPAD8(2);
        // PAD[20]
        buffer.putPAD8(20);
        for (int i = 0; i < response.eventMasks.length; i++) {
            buffer.putCARD16(response.eventMasks[i].deviceID.deviceID);
            buffer.putCARD16(response.eventMasks[i].maskLen);
            // Writes the mask array as stored, so its length must be 4 * maskLen to match what
            // readBody expects.
            buffer.putLISTofINT8(response.eventMasks[i].mask.mask, true);
        }

    }

    public static XInput2GetSelectedEventsReplyEnvelope decode(
            int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // Reads fields in exactly the order encode writes them, so any change here needs the same
        // change there.
        int numMasks = buffer.decodeCARD16();
        RawXI_EVENT_MASK[] eventMasks = new RawXI_EVENT_MASK[numMasks];
        for (int i = 0; i < eventMasks.length; i++) {
            int deviceIdValue = buffer.decodeCARD16();
            RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceIdValue);
            int maskLen = buffer.decodeCARD16();

            int pMaskLen = maskLen;
            // The compressed stream has no padding, so only the 4 * maskLen mask bytes are read.
            byte[] maskBytes = buffer.decodeLISTofINT8(4 * pMaskLen);
            RawSETofNUMBER_MASK mask = new RawSETofNUMBER_MASK(pMaskLen, maskBytes);

            eventMasks[i] = new RawXI_EVENT_MASK(deviceID, maskLen, mask);
        }

        // Client index and sequence number come from the caches, not the stream, because encode
        // never writes them.
        RawXInput2GetSelectedEventsReply reply = new RawXInput2GetSelectedEventsReply(clientCache.index, requestCache.sequenceNumber, numMasks, eventMasks);
        return new XInput2GetSelectedEventsReplyEnvelope(reply, serverIndex);
    }

    public static void encode(
            RawXInput2GetSelectedEventsReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD16(response.numMasks);
        for (int i = 0; i < response.eventMasks.length; i++) {
            buffer.encodeCARD16(response.eventMasks[i].deviceID.deviceID);
            buffer.encodeCARD16(response.eventMasks[i].maskLen);
            buffer.encodeLISTofINT8(response.eventMasks[i].mask.mask);
        }

    }

    public static final IReplyFactory<RawXInput2GetSelectedEventsReply> factory = new IReplyFactory<RawXInput2GetSelectedEventsReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInput2GetSelectedEvents;
        }

        @Override
        public XInput2GetSelectedEventsReplyEnvelope create(int serverIndex, RawXInput2GetSelectedEventsReply reply) {
            return new XInput2GetSelectedEventsReplyEnvelope(reply, serverIndex);
        }

        @Override
        public XInput2GetSelectedEventsReplyEnvelope readBody(
                int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer)
        {
            return XInput2GetSelectedEventsReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public XInput2GetSelectedEventsReplyEnvelope decode(
                int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XInput2GetSelectedEventsReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public XInput2GetSelectedEventsReplyEnvelope(RawXInput2GetSelectedEventsReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Requests getSize() minus 8 bytes, which matches the 24 fixed body bytes plus the mask
        // records that writeBody emits; the 8 header bytes are not written here.
        XByteBuffer buffer = output.need(getSize()-8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
