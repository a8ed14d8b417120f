/*
 * Moves a SYNC-extension QueryFence request, whose only body field is a fence XID, between the X
 * wire bytes, a compact bit stream, and a replay form with a remapped XID. Each read path
 * (readBody from wire bytes, decode from the bit stream, and the factory's create and translate)
 * ends by wrapping a RawSyncQueryFenceRequest in a fresh envelope. The instance writeBody and
 * encode send the wrapped request to the static writers, so a single layout is defined for each
 * format.
 */
package com.meldavex.rx.xprotocol.envelope.request.sync;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncQueryFenceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncQueryFenceRequestEnvelope extends XRequestEnvelope<RawSyncQueryFenceRequest>
{
    /**
     * Factory for major opcode SYNC and minor opcode SyncQueryFence. It holds no state, so one
     * shared instance serves every client.
     */
    public static final IRequestFactory<RawSyncQueryFenceRequest> factory = new IRequestFactory<RawSyncQueryFenceRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.SYNC;
        }

        public Enum getMinorOpCode()
        {
            return SyncOpCode.SyncQueryFence;
        }

        public boolean hasSequenceNumber()
        {
            return true;
        }

        public boolean isSynchronous()
        {
            // True, the same answer the envelope's own isSynchronous override gives.
            return true;
        }

        public SyncQueryFenceRequestEnvelope create(RawSyncQueryFenceRequest request)
        {
            return new SyncQueryFenceRequestEnvelope(request);
        }

        public SyncQueryFenceRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte dataByte, int requestSize, XByteBuffer buffer) throws ErrorException
        {
            return SyncQueryFenceRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public SyncQueryFenceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return SyncQueryFenceRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawSyncQueryFenceRequest translate(RawSyncQueryFenceRequest request, ITranslator translator)
        {
            // The result is a separate request: the fence XID passes through the translator, and
            // the client index and sequence number are replaced by the translator's values.
            int newXID = translator.translateXID(request.fenceId.xid);
            RawFENCE newFenceId = new RawFENCE(newXID);
            return new RawSyncQueryFenceRequest(translator.getClientIndex(), translator.getSequenceNumber(), newFenceId);
        }

    };

    public static SyncQueryFenceRequestEnvelope create(int clientIndex, long sequenceNumber, RawFENCE fenceId)
    {
        RawSyncQueryFenceRequest request = new RawSyncQueryFenceRequest(clientIndex, sequenceNumber, fenceId);
        return new SyncQueryFenceRequestEnvelope(request);
    }

    public static SyncQueryFenceRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
    {
        // Reads the 4 bytes that writeBody emits: one CARD32 fence XID, held in a signed int.
        int fenceIdXid = buffer.getCARD32asInt();
        RawFENCE fenceId = new RawFENCE(fenceIdXid);
        RawSyncQueryFenceRequest request = new RawSyncQueryFenceRequest(clientIndex, sequenceNumber, fenceId);
        return new SyncQueryFenceRequestEnvelope(request);
    }

    public static void writeBody(RawSyncQueryFenceRequest request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.fenceId.xid);
    }

    public static SyncQueryFenceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int fenceXID;

        // The single flag bit comes first and decides whether 32 or 29 XID bits follow; reading it
        // in any other order would misalign every later field.
        boolean flag = buffer.readLowOrderNBits(1) == 1 ? true : false;
        if (flag)
        {
            fenceXID = buffer.decodeCARD32asInt(32);
        }
        else
        {
            fenceXID = buffer.decodeCARD32asInt(29);
        }

        RawFENCE fenceId = new RawFENCE(fenceXID);

        // The bit stream carries no client index; it is taken from clientCache.index.
        RawSyncQueryFenceRequest request = new RawSyncQueryFenceRequest(clientCache.index, sequenceNumber, fenceId);
        return new SyncQueryFenceRequestEnvelope(request);
    }

    /**
     * The mask is 0xE0000000. An XID such as 0x1FFFFFFF fits in 29 bits and takes 30 bits with its
     * flag, while 0x80000000 (negative as an int) still has a top bit set, so it takes the 33-bit
     * form.
     */
    public static void encode(RawSyncQueryFenceRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // XIDs with any of the top three bits set need the full 32 bits
        boolean flag = (request.fenceId.xid & 0b11100000_00000000_00000000_00000000) != 0;
        if (flag)
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.fenceId.xid, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.fenceId.xid, 29);
        }
    }

    public SyncQueryFenceRequestEnvelope(RawSyncQueryFenceRequest request)
    {
        super(request);
    }

    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    @Override
    public int getSize()
    {
        // 4 header bytes plus the 4-byte fence XID.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // The 4 reserved bytes must match what the static writeBody writes and what getSize
        // counts.
        XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
