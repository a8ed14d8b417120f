/*
 * Converts the SYNC extension's DestroyFence request, a single fence id, between its raw form and
 * three other forms. These are the 4-byte X wire body, a bit-packed compressed stream, and a
 * replay form with the id remapped by a translator. The static factory is identified by the SYNC
 * major opcode and the DestroyFence minor opcode, and hands reads and decodes to the static
 * helpers. The instance methods apply the static writeBody and encode to the wrapped request.
 * Compressed ids carry a one-bit flag choosing a 29-bit or 32-bit value.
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
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncDestroyFenceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncDestroyFenceRequestEnvelope extends XRequestEnvelope<RawSyncDestroyFenceRequest>
{
    /**
     * The factory's readBody ignores detail and remainingLength, since the body is always one
     * 4-byte fence id.
     */
    public static final IRequestFactory<RawSyncDestroyFenceRequest> factory = new IRequestFactory<RawSyncDestroyFenceRequest>() {
        public OpCode getMajorOpCode() {
            return OpCode.SYNC;
        }

        public Enum getMinorOpCode() {
            return SyncOpCode.SyncDestroyFence;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        public SyncDestroyFenceRequestEnvelope create(RawSyncDestroyFenceRequest request) {
            return new SyncDestroyFenceRequestEnvelope(request);
        }

        public SyncDestroyFenceRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
            int remainingLength, XByteBuffer in) throws ErrorException
        {
            return SyncDestroyFenceRequestEnvelope.readBody(clientIndex,sequenceNumber,in);
        }

        public SyncDestroyFenceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberCache,
             ForwarderClientState clientCache, XDecodeBuffer in)
        {
            return SyncDestroyFenceRequestEnvelope.decode(sequenceNumber,sequenceNumberCache,clientCache,in);
        }

        public RawSyncDestroyFenceRequest translate(RawSyncDestroyFenceRequest request, ITranslator in)
        {
            // The fence id is remapped through the translator. The new request takes the
            // translator's client index and sequence number instead of those of the original
            // request.
            int fenceId = in.translateXID(request.fenceId.xid);
            RawFENCE fenceIdRaw = new RawFENCE(fenceId);
            return new RawSyncDestroyFenceRequest(in.getClientIndex(),in.getSequenceNumber(),fenceIdRaw);
        }
    };

    public static SyncDestroyFenceRequestEnvelope create(int clientIndex, long sequenceNumber, RawFENCE fence)
    {
         RawSyncDestroyFenceRequest newRequest = new RawSyncDestroyFenceRequest(clientIndex,sequenceNumber,fence);
         return new SyncDestroyFenceRequestEnvelope(newRequest);
    }

    public static SyncDestroyFenceRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in)
        throws ErrorException
    {
         // Reads the one CARD32 fence id, which makes up the whole body.
         int fenceId = in.getCARD32asInt();
         RawFENCE fenceIdRaw = new RawFENCE(fenceId);
         RawSyncDestroyFenceRequest request = new RawSyncDestroyFenceRequest(clientIndex,sequenceNumber,fenceIdRaw);
         return new SyncDestroyFenceRequestEnvelope(request);
    }

    public static void writeBody(RawSyncDestroyFenceRequest in, XByteBuffer out)
    {
        out.putCARD32asInt(in.fenceId.xid);
    }

    public static SyncDestroyFenceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberCache,
         ForwarderClientState clientCache, XDecodeBuffer in)
    {
        int fenceId;

        // The width flag precedes the value, matching the order encode writes them. Fence ids here
        // are decoded without a cache, unlike the drawable in CreateFence.
        if( 1 == in.readLowOrderNBits(1) )
        {
            fenceId = in.decodeCARD32asInt(32);
        }
        else
        {
            fenceId = in.decodeCARD32asInt(29);
        }
        RawFENCE fenceIdRaw = new RawFENCE(fenceId);

        // The client index is read from the forwarder client state.
        RawSyncDestroyFenceRequest request = new RawSyncDestroyFenceRequest(clientCache.index,sequenceNumber,fenceIdRaw);
        return new SyncDestroyFenceRequestEnvelope(request);
    }

    public static void encode(RawSyncDestroyFenceRequest in, ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceNumberCache, XEncodeBuffer out)
    {
        // a one-bit flag tells whether the id needs all 32 bits or fits in 29
        if( 0 != (in.fenceId.xid & 0xE0000000) )
        {
            // Example: fence 0x60000002 has bits 29 and 30 set, so it is sent as a 1 flag plus 32
            // bits. Fence 0x00800002 masks to zero and is sent as a 0 flag plus 29 bits.
            out.writeLowOrderNBits(1,1);
            out.encodeCARD32asInt(in.fenceId.xid,32);
        }
        else
        {
            out.writeLowOrderNBits(0,1);
            out.encodeCARD32asInt(in.fenceId.xid,29);
        }
    }

    public SyncDestroyFenceRequestEnvelope(RawSyncDestroyFenceRequest request) {
        super(request);
    }

    /**
     * 8 bytes: the 4-byte request header plus the 4-byte fence id.
     */
    public int getSize() {
        return 8;
    }

    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the 4 bytes that the static writeBody writes.
        XByteBuffer buffer = out.need(4);
        writeBody(this.request,buffer);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceNumberCache, XEncodeBuffer buffer) {
        encode(this.request, clientCache, sequenceNumberCache, buffer);
    }
}
