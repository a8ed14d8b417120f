/*
 * Converts a SYNC-extension QueryCounter request, whose body is a single counter XID, between
 * three forms: the raw X byte stream (readBody and writeBody), a compact bit stream (decode and
 * encode), and a replay form (translate in the factory). The factory answers opcode lookups and
 * routes reads and decodes to the static methods, which build a RawSyncQueryCounterRequest and
 * wrap it in a new envelope. The instance methods pass the wrapped request to the same static
 * helpers, so a request read through the factory and one built with create are written the same
 * way.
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
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncQueryCounterRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncQueryCounterRequestEnvelope extends XRequestEnvelope<RawSyncQueryCounterRequest>
{
    /**
     * Stateless factory selected by major opcode SYNC and minor opcode SyncQueryCounter; readBody
     * and decode forward to the enclosing class's static methods, while create only wraps a
     * request that already exists.
     */
    public static final IRequestFactory<RawSyncQueryCounterRequest> factory = new IRequestFactory<RawSyncQueryCounterRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.SYNC;
        }

        public Enum getMinorOpCode()
        {
            return SyncOpCode.SyncQueryCounter;
        }

        public boolean hasSequenceNumber()
        {
            return true;
        }

        public boolean isSynchronous()
        {
            return true;
        }

        public SyncQueryCounterRequestEnvelope create(RawSyncQueryCounterRequest request)
        {
            return new SyncQueryCounterRequestEnvelope(request);
        }

        // The body is one CARD32, so only the client index, sequence number and buffer are
        // forwarded.
        public SyncQueryCounterRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte dataByte, int requestSize, XByteBuffer buffer) throws ErrorException
        {
            return SyncQueryCounterRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public SyncQueryCounterRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return SyncQueryCounterRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawSyncQueryCounterRequest translate(RawSyncQueryCounterRequest request, ITranslator translator)
        {
            // Builds a new request instead of changing the recorded one: the counter XID is
            // remapped, and the client index and sequence number come from the translator, not
            // from the input.
            int newXID = translator.translateXID(request.counter.xid);
            RawCOUNTER newCounter = new RawCOUNTER(newXID);
            return new RawSyncQueryCounterRequest(translator.getClientIndex(), translator.getSequenceNumber(), newCounter);
        }

    };

    public static SyncQueryCounterRequestEnvelope create(int clientIndex, long sequenceNumber, RawCOUNTER counter)
    {
        RawSyncQueryCounterRequest request = new RawSyncQueryCounterRequest(clientIndex, sequenceNumber, counter);
        return new SyncQueryCounterRequestEnvelope(request);
    }

    public static SyncQueryCounterRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
    {
        // Consumes exactly the 4 bytes that writeBody produces. The unsigned CARD32 is held in a
        // signed int, so XIDs from 0x80000000 up are negative here; the bit-mask test in encode
        // works on the bit pattern and is unaffected.
        int counterId = buffer.getCARD32asInt();
        RawCOUNTER counter = new RawCOUNTER(counterId);
        RawSyncQueryCounterRequest request = new RawSyncQueryCounterRequest(clientIndex, sequenceNumber, counter);
        return new SyncQueryCounterRequestEnvelope(request);
    }

    public static void writeBody(RawSyncQueryCounterRequest request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.counter.xid);
    }

    public static SyncQueryCounterRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int counterId;

        // The flag bit must be read before the XID because it selects the XID's width: 1 means a
        // full 32-bit XID, and 0 means the top three bits were zero, so only 29 bits were sent.
        boolean flag = buffer.readLowOrderNBits(1) == 1 ? true : false;
        if (flag)
        {
            counterId = buffer.decodeCARD32asInt(32);
        }
        else
        {
            counterId = buffer.decodeCARD32asInt(29);
        }

        RawCOUNTER counter = new RawCOUNTER(counterId);

        // Only the XID travels in the bit stream; the client index is supplied by the forwarder
        // client state.
        RawSyncQueryCounterRequest request = new RawSyncQueryCounterRequest(clientCache.index, sequenceNumber, counter);

        return new SyncQueryCounterRequestEnvelope(request);
    }

    /**
     * Writes one flag bit and then the XID in 29 or 32 bits, the layout that decode reads back.
     * For example, 0x00400001 has bits 31 to 29 clear and costs 1 + 29 = 30 bits, while 0x20000001
     * has bit 29 set and costs 1 + 32 = 33 bits.
     */
    public static void encode(RawSyncQueryCounterRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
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
    }

    public SyncQueryCounterRequestEnvelope(RawSyncQueryCounterRequest request)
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
        // 8 bytes: the 4-byte X request header plus the 4-byte counter XID.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Reserves just the 4 body bytes that the static writeBody fills; if the body layout
        // changes, this count and getSize must change together.
        XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
