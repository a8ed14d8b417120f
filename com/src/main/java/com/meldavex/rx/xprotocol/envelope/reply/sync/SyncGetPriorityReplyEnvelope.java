/*
 * Converts the SYNC extension's GetPriority reply, which holds a single signed priority, between
 * the plain 32-byte reply layout, a compressed field stream, and the RawSyncGetPriorityReply
 * object the envelope wraps. readBody and writeBody cover the body after the 8-byte header, decode
 * and encode cover the compressed stream, and the instance methods delegate to the static ones
 * using the wrapped reply. The factory at the end offers these steps under the SYNC major opcode
 * and the GetPriority minor opcode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.sync;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncGetPriorityReply;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncGetPriorityReplyEnvelope extends XReplyEnvelope<RawSyncGetPriorityReply>
{
    /**
     * Builds the reply directly from values, for a reply that is not read from any buffer.
     */
    public static SyncGetPriorityReplyEnvelope create(int horizontalServerIndex, int horizontalClientIndex,
            long clientSequenceNumber, int priority)
    {
        final RawSyncGetPriorityReply response = new RawSyncGetPriorityReply(horizontalClientIndex,
                clientSequenceNumber, priority);
        return new SyncGetPriorityReplyEnvelope(response, horizontalServerIndex);
    }

    /**
     * The body is 24 bytes: the priority as a signed 32-bit value, then 20 bytes of padding. The
     * padding is skipped so the buffer is left at the end of the reply.
     */
    public static SyncGetPriorityReplyEnvelope readBody(int horizontalServerIndex, int horizontalClientIndex,
            long clientSequenceNumber, XByteBuffer buffer)
    {
        int priority = buffer.getINT32();
        buffer.skipPAD8(20);

        final RawSyncGetPriorityReply response = new RawSyncGetPriorityReply(horizontalClientIndex,
                clientSequenceNumber, priority);

        return new SyncGetPriorityReplyEnvelope(response, horizontalServerIndex);
    }

    /**
     * Mirrors readBody: 4 bytes of priority plus 20 bytes of padding make up the 24-byte body.
     */
    public static void writeBody(RawSyncGetPriorityReply response, XByteBuffer buffer)
    {
        buffer.putINT32(response.priority);
        buffer.putPAD8(20);
    }

    /**
     * Only the priority travels in compressed form. The client index and sequence number are
     * filled in from the caller's client state and pending-request entry.
     */
    public static SyncGetPriorityReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
    {
        int priority = decodeBuffer.decodeINT32();

        final RawSyncGetPriorityReply response = new RawSyncGetPriorityReply(clientCache.index,
                requestCache.sequenceNumber, priority);

        return new SyncGetPriorityReplyEnvelope(response, serverIndex);
    }

    /**
     * Writes nothing but the priority, the one value decode reads back.
     */
    public static void encode(RawSyncGetPriorityReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer encodeBuffer)
    {
        encodeBuffer.encodeINT32(response.priority);
    }

    public SyncGetPriorityReplyEnvelope(RawSyncGetPriorityReply response, int horizontalId)
    {
        super(response, horizontalId);
    }

    @Override
    public int getSize()
    {
        // 8 header bytes plus the 24-byte body.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // 24 is the getSize total less the 8 header bytes, which are not written here.
        final XByteBuffer xbuffer = buffer.need(24);
        writeBody(this.response, xbuffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer)
    {
        encode(this.response, requestCache, clientCache, encodeBuffer);
    }

    public static final IReplyFactory<RawSyncGetPriorityReply> factory = new IReplyFactory<RawSyncGetPriorityReply>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.SYNC;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return SyncOpCode.SyncGetPriority;
        }

        @Override
        public SyncGetPriorityReplyEnvelope create(int horizontalServerIndex, RawSyncGetPriorityReply reply)
        {
            return new SyncGetPriorityReplyEnvelope(reply, horizontalServerIndex);
        }

        // The data byte and size go unused because the body's length never varies.
        @Override
        public SyncGetPriorityReplyEnvelope readBody(int horizontalServerIndex, int horizontalClientIndex,
                byte data, long clientSequenceNumber, int size, XByteBuffer buffer)
        {
            return SyncGetPriorityReplyEnvelope.readBody(horizontalServerIndex, horizontalClientIndex,
                    clientSequenceNumber, buffer);
        }

        @Override
        public SyncGetPriorityReplyEnvelope decode(int horizontalServerId,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
        {
            return SyncGetPriorityReplyEnvelope.decode(horizontalServerId, requestCache, clientCache, decodeBuffer);
        }
    };

}
