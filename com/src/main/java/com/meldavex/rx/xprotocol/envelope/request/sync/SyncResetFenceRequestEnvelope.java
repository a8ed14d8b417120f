/*
 * Handles the SYNC-extension ResetFence request, whose body is one fence XID, in three forms: raw
 * X bytes, a compact bit stream, and a translated replay copy. The factory maps the opcode pair to
 * this class and forwards reads and decodes to the static methods, each of which wraps a new
 * RawSyncResetFenceRequest in an envelope. Instance writeBody and encode reuse the static writers
 * on the wrapped request, so writing an envelope and calling the static helper directly yield the
 * same output.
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
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncResetFenceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncResetFenceRequestEnvelope extends XRequestEnvelope<RawSyncResetFenceRequest>
{
    /**
     * Shared factory keyed by opcode SYNC and minor opcode SyncResetFence; every read path it
     * offers produces a new envelope.
     */
    public static final IRequestFactory<RawSyncResetFenceRequest> factory = new IRequestFactory<RawSyncResetFenceRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.SYNC;
        }

        public Enum getMinorOpCode()
        {
            return SyncOpCode.SyncResetFence;
        }

        public boolean hasSequenceNumber()
        {
            return true;
        }

        public boolean isSynchronous()
        {
            // Returns false, unlike the factories for the two query requests; this envelope class
            // does not override isSynchronous, so its instances take the inherited answer.
            return false;
        }

        public SyncResetFenceRequestEnvelope create(RawSyncResetFenceRequest request)
        {
            return new SyncResetFenceRequestEnvelope(request);
        }

        public SyncResetFenceRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte dataByte, int requestSize, XByteBuffer buffer) throws ErrorException
        {
            return SyncResetFenceRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public SyncResetFenceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return SyncResetFenceRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawSyncResetFenceRequest translate(RawSyncResetFenceRequest request, ITranslator translator)
        {
            // The fence XID is remapped, while the client index and sequence number come from the
            // translator rather than the recorded request.
            int newXID = translator.translateXID(request.fenceId.xid);
            RawFENCE newFenceId = new RawFENCE(newXID);
            return new RawSyncResetFenceRequest(translator.getClientIndex(), translator.getSequenceNumber(), newFenceId);
        }

    };

    public static SyncResetFenceRequestEnvelope create(int clientIndex, long sequenceNumber, RawFENCE fenceId)
    {
        RawSyncResetFenceRequest request = new RawSyncResetFenceRequest(clientIndex, sequenceNumber, fenceId);
        return new SyncResetFenceRequestEnvelope(request);
    }

    public static SyncResetFenceRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
    {
        // Consumes one CARD32, the same 4 bytes that writeBody emits.
        int fenceIdXid = buffer.getCARD32asInt();
        RawFENCE fenceId = new RawFENCE(fenceIdXid);
        RawSyncResetFenceRequest request = new RawSyncResetFenceRequest(clientIndex, sequenceNumber, fenceId);
        return new SyncResetFenceRequestEnvelope(request);
    }

    public static void writeBody(RawSyncResetFenceRequest request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.fenceId.xid);
    }

    public static SyncResetFenceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int fenceXID;

        // The flag bit comes first: 1 selects a 32-bit XID, and 0 selects 29 bits, which is only
        // valid because encode checked that bits 31 to 29 were zero.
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

        // The client index comes from the forwarder client state; only the XID comes from the bit
        // stream.
        RawSyncResetFenceRequest request = new RawSyncResetFenceRequest(clientCache.index, sequenceNumber, fenceId);
        return new SyncResetFenceRequestEnvelope(request);
    }

    /**
     * Mirrors decode bit for bit. For example, 0x00C00002 clears the 0xE0000000 mask and is sent
     * as 0 plus 29 bits, 30 in all, while 0x40000000 sets bit 30 and is sent as 1 plus 32 bits, 33
     * in all.
     */
    public static void encode(RawSyncResetFenceRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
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

    public SyncResetFenceRequestEnvelope(RawSyncResetFenceRequest request)
    {
        super(request);
    }

    @Override
    public int getSize()
    {
        // The 4-byte X request header plus the 4-byte fence XID.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // The reservation of 4 bytes has to equal what the static writeBody puts, and getSize has
        // to stay 4 bytes larger.
        XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
