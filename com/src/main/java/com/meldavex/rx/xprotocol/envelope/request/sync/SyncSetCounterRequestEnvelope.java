/*
 * Converts a SYNC-extension SetCounter request, made of a counter XID and a 64-bit value split
 * into a signed high word and an unsigned low word, between X wire bytes, a compact bit stream,
 * and a translated replay copy. Readers (readBody, decode and the factory's create and translate)
 * build a RawSyncSetCounterRequest and wrap it in a new envelope. The instance writeBody and
 * encode forward the wrapped request to the static writers, and each static reader consumes fields
 * in the order its matching writer emits them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncSetCounterRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncSetCounterRequestEnvelope extends XRequestEnvelope<RawSyncSetCounterRequest>
{
    /**
     * Stateless factory for opcode SYNC and minor opcode SyncSetCounter; readBody and decode
     * forward to the enclosing class's static methods.
     */
    public static final IRequestFactory<RawSyncSetCounterRequest> factory = new IRequestFactory<RawSyncSetCounterRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.SYNC;
        }

        public Enum getMinorOpCode()
        {
            return SyncOpCode.SyncSetCounter;
        }

        public boolean hasSequenceNumber()
        {
            return true;
        }

        public boolean isSynchronous()
        {
            // Returns false, and the envelope class has no isSynchronous override, so its
            // instances take the inherited answer.
            return false;
        }

        public SyncSetCounterRequestEnvelope create(RawSyncSetCounterRequest request)
        {
            return new SyncSetCounterRequestEnvelope(request);
        }

        public SyncSetCounterRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte dataByte, int requestSize, XByteBuffer buffer) throws ErrorException
        {
            return SyncSetCounterRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public SyncSetCounterRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return SyncSetCounterRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawSyncSetCounterRequest translate(RawSyncSetCounterRequest request, ITranslator translator)
        {
            // Only the counter XID is remapped. The same RawINT64 object is passed to the new
            // request, so the value is carried over unchanged, and the client index and sequence
            // number are taken from the translator.
            int newXID = translator.translateXID(request.counter.xid);
            RawCOUNTER newCounter = new RawCOUNTER(newXID);
            return new RawSyncSetCounterRequest(translator.getClientIndex(), translator.getSequenceNumber(), newCounter, request.value);
        }

    };

    public static SyncSetCounterRequestEnvelope create(int clientIndex, long sequenceNumber, RawCOUNTER counterId, RawINT64 value)
    {
        RawSyncSetCounterRequest request = new RawSyncSetCounterRequest(clientIndex, sequenceNumber, counterId, value);
        return new SyncSetCounterRequestEnvelope(request);
    }

    public static SyncSetCounterRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
    {
        // Reads 12 bytes in wire order: the counter XID, then the high word, then the low word.
        // The order must match writeBody exactly.
        int counterIdXid = buffer.getCARD32asInt();
        RawCOUNTER counterId = new RawCOUNTER(counterIdXid);
        // The high word is read as a signed INT32 and the low word as a CARD32. For example, a
        // value of -2 arrives as hi = -1 and lo = 0xFFFFFFFE, which is also -2 in a Java int.
        int hi = buffer.getINT32();
        int lo = buffer.getCARD32asInt();
        RawINT64 value = new RawINT64(hi, lo);
        RawSyncSetCounterRequest request = new RawSyncSetCounterRequest(clientIndex, sequenceNumber, counterId, value);
        return new SyncSetCounterRequestEnvelope(request);
    }

    public static void writeBody(RawSyncSetCounterRequest request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.counter.xid);
        // The high word goes before the low word, the same order in which readBody reads them.
        buffer.putINT32(request.value.hiWord);
        buffer.putCARD32asInt(request.value.loWord);
    }

    public static SyncSetCounterRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int counterXID;

        // The flag bit picks a 32-bit or 29-bit XID and must be read first, because the width of
        // the XID, and so the position of the value words after it, depends on it.
        boolean flag = buffer.readLowOrderNBits(1) == 1 ? true : false;
        if (flag)
        {
            counterXID = buffer.decodeCARD32asInt(32);
        }
        else
        {
            counterXID = buffer.decodeCARD32asInt(29);
        }

        RawCOUNTER counterId = new RawCOUNTER(counterXID);
        // The value words follow the XID in the bit stream, high before low, matching the order in
        // encode; no width is passed, unlike the XID.
        int hi = buffer.decodeINT32();
        int lo = buffer.decodeCARD32asInt();
        RawINT64 value = new RawINT64(hi, lo);

        RawSyncSetCounterRequest request = new RawSyncSetCounterRequest(clientCache.index, sequenceNumber, counterId, value);
        return new SyncSetCounterRequestEnvelope(request);
    }

    /**
     * The XID uses the flagged 29-bit or 32-bit form: 0x00200005 costs 30 bits, and 0xA0000000
     * costs 33. Both value words are then written, in the order decode reads them.
     */
    public static void encode(RawSyncSetCounterRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // XIDs with any of the top three bits set need the full 32 bits
        boolean flag = (request.counter.xid & 0b11100000_00000000_00000000_00000000) != 0;
        if (flag)
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.counter.xid, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.counter.xid, 29);
        }

        buffer.encodeINT32(request.value.hiWord);
        buffer.encodeCARD32asInt(request.value.loWord);
    }

    public SyncSetCounterRequestEnvelope(RawSyncSetCounterRequest request)
    {
        super(request);
    }

    @Override
    public int getSize()
    {
        // 16 bytes: the 4-byte X request header, the 4-byte counter XID, and the 8-byte value.
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Reserves the 12 body bytes (XID, high word, low word) that the static writeBody fills;
        // this count and getSize must change together.
        XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
