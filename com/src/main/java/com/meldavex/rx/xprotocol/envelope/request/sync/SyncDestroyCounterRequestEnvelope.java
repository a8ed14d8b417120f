/*
 * Converts the SYNC extension's DestroyCounter request, which carries just a counter id, between
 * its raw form and three other forms. These are the X wire body read and written as one CARD32, a
 * compressed bit stream, and a replay form in which the id has been remapped. The static factory,
 * found by the SYNC major opcode and the DestroyCounter minor opcode, routes reads and decodes to
 * the static helpers. The instance methods route writes and encodes back through the same helpers
 * for the wrapped request. The compressed form is a one-bit width flag followed by the id in 29 or
 * 32 bits.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncDestroyCounterRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncDestroyCounterRequestEnvelope extends XRequestEnvelope<RawSyncDestroyCounterRequest>
{
    /**
     * Its readBody passes only the client index, sequence number and buffer on, because a fixed
     * 4-byte body needs neither detail nor remainingLength.
     */
    public static final IRequestFactory<RawSyncDestroyCounterRequest> factory = new IRequestFactory<RawSyncDestroyCounterRequest>() {
        public OpCode getMajorOpCode() {
            return OpCode.SYNC;
        }

        public Enum getMinorOpCode() {
            return SyncOpCode.SyncDestroyCounter;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        public SyncDestroyCounterRequestEnvelope create(RawSyncDestroyCounterRequest request) {
            return new SyncDestroyCounterRequestEnvelope(request);
        }

        public SyncDestroyCounterRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
            int remainingLength, XByteBuffer in) throws ErrorException
        {
            return SyncDestroyCounterRequestEnvelope.readBody(clientIndex,sequenceNumber,in);
        }

        public SyncDestroyCounterRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberCache,
             ForwarderClientState clientCache, XDecodeBuffer in)
        {
            return SyncDestroyCounterRequestEnvelope.decode(sequenceNumber,sequenceNumberCache,clientCache,in);
        }

        public RawSyncDestroyCounterRequest translate(RawSyncDestroyCounterRequest request, ITranslator in)
        {
            // The counter id is remapped through the translator. The client index and sequence
            // number of the result come from the translator, not from the incoming request.
            int counterId = in.translateXID(request.counter.xid);
            RawCOUNTER counterRaw = new RawCOUNTER(counterId);
            return new RawSyncDestroyCounterRequest(in.getClientIndex(),in.getSequenceNumber(),counterRaw);
        }
    };

    public static SyncDestroyCounterRequestEnvelope create(int clientIndex, long sequenceNumber, RawCOUNTER counter)
    {
         RawSyncDestroyCounterRequest newRequest = new RawSyncDestroyCounterRequest(clientIndex,sequenceNumber,counter);
         return new SyncDestroyCounterRequestEnvelope(newRequest);
    }

    public static SyncDestroyCounterRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in)
        throws ErrorException
    {
         // The body is exactly one CARD32, with no padding after it.
         int counterId = in.getCARD32asInt();
         RawCOUNTER counterRaw = new RawCOUNTER(counterId);
         RawSyncDestroyCounterRequest request = new RawSyncDestroyCounterRequest(clientIndex,sequenceNumber,counterRaw);
         return new SyncDestroyCounterRequestEnvelope(request);
    }

    public static void writeBody(RawSyncDestroyCounterRequest in, XByteBuffer out)
    {
        out.putCARD32asInt(in.counter.xid);
    }

    public static SyncDestroyCounterRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberCache,
         ForwarderClientState clientCache, XDecodeBuffer in)
    {
        int counterId;

        // Reads the flag bit first and then the id at the width it selects. This must stay in step
        // with encode, which writes the flag before the value.
        if( 1 == in.readLowOrderNBits(1) )
        {
            counterId = in.decodeCARD32asInt(32);
        }
        else
        {
            counterId = in.decodeCARD32asInt(29);
        }
        RawCOUNTER counterIdRaw = new RawCOUNTER(counterId);

        // The client index is taken from the forwarder client state instead of a parameter.
        RawSyncDestroyCounterRequest request = new RawSyncDestroyCounterRequest(clientCache.index,sequenceNumber,counterIdRaw);
        return new SyncDestroyCounterRequestEnvelope(request);
    }

    public static void encode(RawSyncDestroyCounterRequest in, ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceNumberCache, XEncodeBuffer out)
    {
        // a one-bit flag tells whether the id needs all 32 bits or fits in 29
        if( 0 != (in.counter.xid & 0xE0000000) )
        {
            // Example: counter 0x80000001 has bit 31 set, so it needs a 1 flag and 32 bits.
            // Counter 0x01200001 leaves the top three bits clear, so a 0 flag and 29 bits are
            // enough.
            out.writeLowOrderNBits(1,1);
            out.encodeCARD32asInt(in.counter.xid,32);
        }
        else
        {
            // Zero also takes this branch, because 0 masked with 0xE0000000 is 0.
            out.writeLowOrderNBits(0,1);
            out.encodeCARD32asInt(in.counter.xid,29);
        }
    }

    public SyncDestroyCounterRequestEnvelope(RawSyncDestroyCounterRequest request) {
        super(request);
    }

    /**
     * 8 bytes: the 4-byte request header plus the 4-byte counter id.
     */
    public int getSize() {
        return 8;
    }

    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves the 4 body bytes before the static writer fills them.
        XByteBuffer buffer = out.need(4);
        writeBody(this.request,buffer);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceNumberCache, XEncodeBuffer buffer) {
        encode(this.request, clientCache, sequenceNumberCache, buffer);
    }
}
