/*
 * Converts the SYNC extension's CreateFence request between its raw form and three other forms:
 * the plain X wire body (readBody/writeBody), a bit-packed compressed stream that works with
 * per-client caches (decode/encode), and a replay form whose resource ids are remapped by a
 * translator. Dispatching code can look up the static factory by major and minor opcode. The
 * factory's methods delegate to the static helpers here, and the instance methods apply the same
 * helpers to the wrapped request. Each reader must consume fields in exactly the order its
 * matching writer produces them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncCreateFenceRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncCreateFenceRequestEnvelope extends XRequestEnvelope<RawSyncCreateFenceRequest>
{
    /**
     * Factory keyed by the SYNC major opcode and the CreateFence minor opcode. Its readBody
     * ignores detail and remainingLength because the body has a fixed 12-byte layout.
     */
    public static final IRequestFactory<RawSyncCreateFenceRequest> factory = new IRequestFactory<RawSyncCreateFenceRequest>() {
        public OpCode getMajorOpCode() {
            return OpCode.SYNC;
        }

        public Enum getMinorOpCode() {
            return SyncOpCode.SyncCreateFence;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        public SyncCreateFenceRequestEnvelope create(RawSyncCreateFenceRequest request) {
            return new SyncCreateFenceRequestEnvelope(request);
        }

        public SyncCreateFenceRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
            int remainingLength, XByteBuffer in) throws ErrorException
        {
            return SyncCreateFenceRequestEnvelope.readBody(clientIndex,sequenceNumber,in);
        }

        public SyncCreateFenceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberCache,
             ForwarderClientState clientCache, XDecodeBuffer in)
        {
            return SyncCreateFenceRequestEnvelope.decode(sequenceNumber,sequenceNumberCache,clientCache,in);
        }

        public RawSyncCreateFenceRequest translate(RawSyncCreateFenceRequest request, ITranslator in)
        {
            // Both ids are remapped by the translator, so the replayed request names the resources
            // as they exist in the replay session. triggered is copied unchanged, and the client
            // index and sequence number come from the translator rather than from the source
            // request.
            int drawableId = in.translateXID(request.drawableId.xid);
            RawDRAWABLE drawableIdRaw = new RawDRAWABLE(drawableId);
            int fenceId = in.translateXID(request.fenceId.xid);
            RawFENCE fenceIdRaw = new RawFENCE(fenceId);
            return new RawSyncCreateFenceRequest(in.getClientIndex(),in.getSequenceNumber(),drawableIdRaw,fenceIdRaw,request.triggered);
        }
    };

    public static SyncCreateFenceRequestEnvelope create(int clientIndex, long sequenceNumber, RawDRAWABLE drawableId, RawFENCE fenceId, int triggered)
    {
         RawSyncCreateFenceRequest newRequest = new RawSyncCreateFenceRequest(clientIndex,sequenceNumber,drawableId,fenceId,triggered);
         return new SyncCreateFenceRequestEnvelope(newRequest);
    }

    public static SyncCreateFenceRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in)
        throws ErrorException
    {
         // Fields are read in wire order: drawable, fence, the triggered byte, then three pad
         // bytes. This mirrors writeBody exactly, for a 12-byte body.
         int drawableId = in.getCARD32asInt();
         RawDRAWABLE drawableIdRaw = new RawDRAWABLE(drawableId);

         int fenceId = in.getCARD32asInt();
         RawFENCE fenceIdRaw = new RawFENCE(fenceId);

         int triggered = in.getCARD8asInt();
         in.skipPAD8(3); // skip padding
         RawSyncCreateFenceRequest request = new RawSyncCreateFenceRequest(clientIndex,sequenceNumber,drawableIdRaw,fenceIdRaw,triggered);
         return new SyncCreateFenceRequestEnvelope(request);
    }

    public static void writeBody(RawSyncCreateFenceRequest in, XByteBuffer out)
    {
        out.putCARD32asInt(in.drawableId.xid);
        out.putCARD32asInt(in.fenceId.xid);
        out.putCARD8asInt(in.triggered);
        out.putPAD8(3); // write padding
    }

    public static SyncCreateFenceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberCache,
         ForwarderClientState clientCache, XDecodeBuffer in)
    {
        int drawableId;

        // The width flag written by encode comes first: 1 means the full 32-bit value follows, 0
        // means only the low 29 bits. The drawable is decoded through the per-client drawable
        // cache, so the encoder's and decoder's caches must see the same sequence of ids to stay
        // in step.
        if( 1 == in.readLowOrderNBits(1) )
        {
            drawableId = in.decodeCARD32asInt(clientCache.requestCache.drawableCache,32);
        }
        else
        {
            drawableId = in.decodeCARD32asInt(clientCache.requestCache.drawableCache,29);
        }
        RawDRAWABLE drawableIdRaw = new RawDRAWABLE(drawableId);

        int fenceId;

        // Fence ids use the same flag scheme as the drawable but are coded without a cache.
        if( 1 == in.readLowOrderNBits(1) )
        {
            fenceId = in.decodeCARD32asInt(32);
        }
        else
        {
            fenceId = in.decodeCARD32asInt(29);
        }
        RawFENCE fenceIdRaw = new RawFENCE(fenceId);

        // In the compressed stream triggered is coded as an XBoolean enum value, whereas the wire
        // body carries it as a plain byte.
        int triggered = in.decodeENUMasInt(XBoolean.class);
        // The client index comes from the forwarder client state, not from a parameter as in
        // readBody.
        RawSyncCreateFenceRequest request = new RawSyncCreateFenceRequest(clientCache.index,sequenceNumber,drawableIdRaw,fenceIdRaw,triggered);
        return new SyncCreateFenceRequestEnvelope(request);
    }

    public static void encode(RawSyncCreateFenceRequest in, ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceNumberCache, XEncodeBuffer out)
    {
        // a one-bit flag tells whether the id needs all 32 bits or fits in 29
        if( 0 != (in.drawableId.xid & 0xE0000000) )
        {
            // Example: xid 0x20000005 has bit 29 set, so masking with 0xE0000000 gives a nonzero
            // result and a 1 flag plus all 32 bits are sent. xid 0x00400005 masks to zero, so it
            // costs a 0 flag plus 29 bits.
            out.writeLowOrderNBits(1,1);
            out.encodeCARD32asInt(in.drawableId.xid,clientCache.requestCache.drawableCache,32);
        }
        else
        {
            out.writeLowOrderNBits(0,1);
            out.encodeCARD32asInt(in.drawableId.xid,clientCache.requestCache.drawableCache,29);
        }

        // The fence id gets the same test. The bit order must match decode exactly: drawable flag
        // and value, fence flag and value, then triggered.
        if( 0 != (in.fenceId.xid & 0xE0000000) )
        {
            out.writeLowOrderNBits(1,1);
            out.encodeCARD32asInt(in.fenceId.xid,32);
        }
        else
        {
            out.writeLowOrderNBits(0,1);
            out.encodeCARD32asInt(in.fenceId.xid,29);
        }

        out.encodeENUMasInt(in.triggered,XBoolean.class);
    }

    public SyncCreateFenceRequestEnvelope(RawSyncCreateFenceRequest request) {
        super(request);
    }

    /**
     * Total request length in bytes: the 4-byte X request header plus the 12-byte body.
     */
    public int getSize() {
        return 16;
    }

    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the 12 body bytes that the static writeBody then fills.
        XByteBuffer buffer = out.need(12);
        writeBody(this.request,buffer);

    }

    /**
     * Applies the static encoder to the wrapped request, so that decode on the other side reads
     * back the same fields in the same order.
     */
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceNumberCache, XEncodeBuffer buffer) {
        encode(this.request, clientCache, sequenceNumberCache, buffer);
    }
}
