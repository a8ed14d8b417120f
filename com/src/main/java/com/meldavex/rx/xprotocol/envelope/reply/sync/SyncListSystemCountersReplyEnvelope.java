/*
 * Converts the SYNC extension's ListSystemCounters reply, a count followed by a variable-length
 * list of system counters, between the plain reply layout, a compressed field stream, and the
 * RawSyncListSystemCountersReply object the envelope wraps. Each entry holds a counter id, a
 * 64-bit resolution split into high and low words, a name length, the name, and padding bytes.
 * readBody and writeBody walk the entries in one field order, and decode and encode follow the
 * same order in the compressed stream, with a one-bit flag choosing the id's width. getSize adds
 * each entry's length to the fixed 32 bytes so writeBody can reserve exactly enough room.
 */
package com.meldavex.rx.xprotocol.envelope.reply.sync;

import java.util.ArrayList;
import java.util.List;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawSYSTEMCOUNTER;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncListSystemCountersReply;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncListSystemCountersReplyEnvelope extends XReplyEnvelope<RawSyncListSystemCountersReply>
{
    /**
     * Adds 14 bytes per counter (4 for the id, 8 for the resolution, 2 for the name length), plus
     * the name's character count and the pad array's length, to the fixed 32. For one counter with
     * a 6-character name and an empty pad array, the result is 32 + 14 + 6 + 0 = 52.
     */
    public static int getSize(RawSyncListSystemCountersReply response)
    {
        int size = 32;
        size += (4 + 8 + 2) * response.counters.length;
        for(RawSYSTEMCOUNTER ctr: response.counters)
        {
            size += ctr.name.length();
            size += ctr.pad.length;
        }
        return size;
    }

    /**
     * nCounters is stored apart from the array. writeBody emits nCounters as the count but loops
     * over the array, so a reader only sees a consistent reply when the two agree.
     */
    public static SyncListSystemCountersReplyEnvelope create(int horizontalServerIndex, int horizontalClientIndex,
            long clientSequenceNumber, int nCounters, RawSYSTEMCOUNTER[] counters)
    {
        final RawSyncListSystemCountersReply response = new RawSyncListSystemCountersReply(horizontalClientIndex,
                clientSequenceNumber, nCounters, counters);
        return new SyncListSystemCountersReplyEnvelope(response, horizontalServerIndex);
    }

    /**
     * length is the size the factory receives, and it is used only to bound the counter count.
     */
    public static SyncListSystemCountersReplyEnvelope readBody(int horizontalServerIndex, int horizontalClientIndex,
            long clientSequenceNumber, int length, XByteBuffer buffer)
    {
        int nCounters = buffer.getINT32();
        buffer.skipPAD8(20);

        // Rejects a negative count, or one larger than length, before allocating anything, so the
        // array below never has more than length slots. For example, a count of 3 with a length of
        // 2 throws IllegalArgumentException.
        if (nCounters < 0 || nCounters > length)
        {
            throw new IllegalArgumentException("Invalid counter count " + nCounters + " for reply length " + length);
        }

        final RawSYSTEMCOUNTER[] counters = new RawSYSTEMCOUNTER[nCounters];
        for (int i = 0; i < counters.length; i++)
        {
            int xid = buffer.getCARD32asInt();
            final RawCOUNTER counter = new RawCOUNTER(xid);
            int hi = buffer.getINT32();
            int lo = buffer.getCARD32asInt();
            RawINT64 resolution = new RawINT64(hi, lo);
            int nameLength = buffer.getCARD16();
            String name = buffer.getSTRING8(nameLength, false);
            // The pad size is whatever XByteBuffer.pad gives for the 2-byte length field plus the
            // name. The bytes are kept so writeBody can reproduce them unchanged.
            byte[] pad = new byte[XByteBuffer.pad(2 + nameLength)];
            buffer.getLISTofINT8(pad);
            counters[i] = new RawSYSTEMCOUNTER(counter, resolution, nameLength, name, pad);
        }

        final RawSyncListSystemCountersReply response = new RawSyncListSystemCountersReply(horizontalClientIndex,
                clientSequenceNumber, nCounters, counters);

        return new SyncListSystemCountersReplyEnvelope(response, horizontalServerIndex);
    }

    public static void writeBody(RawSyncListSystemCountersReply response, XByteBuffer buffer)
    {
        // The count plus 20 padding bytes form the 24-byte fixed part that comes before the
        // entries.
        buffer.putINT32(response.nCounters);
        buffer.putPAD8(20);

        // Iterates over the array's length rather than nCounters, so the entries written follow
        // the array.
        for (int i = 0; i < response.counters.length; i++)
        {
            buffer.putCARD32asInt(response.counters[i].counter.xid);
            buffer.putINT32(response.counters[i].resolution.hiWord);
            buffer.putCARD32asInt(response.counters[i].resolution.loWord);
            buffer.putCARD16(response.counters[i].nameLength);
            buffer.putSTRING8(response.counters[i].name, false);
            buffer.putLISTofINT8(response.counters[i].pad);
        }
    }

    public static SyncListSystemCountersReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
    {
        // Only a negative count is rejected here. Entries are collected in a growing list and
        // copied into an array once all are read.
        final int nCounters = decodeBuffer.decodeINT32();
        if (nCounters < 0)
        {
            throw new IllegalArgumentException("Invalid counter count " + nCounters);
        }
        final List<RawSYSTEMCOUNTER> counterList = new ArrayList<RawSYSTEMCOUNTER>();
        for (int i = 0; i < nCounters; i++)
        {
            // One flag bit tells how the id was written: 1 means 32 bits, 0 means 29 bits,
            // matching the choice encode made.
            int xid = (decodeBuffer.readLowOrderNBits(1)==1)?
                    decodeBuffer.decodeCARD32asInt(32):
                    decodeBuffer.decodeCARD32asInt(29);

            final RawCOUNTER counter = new RawCOUNTER(xid);
            int hi = decodeBuffer.decodeINT32();
            int lo = decodeBuffer.decodeCARD32asInt();
            RawINT64 resolution = new RawINT64(hi, lo);
            int nameLength = decodeBuffer.decodeCARD16();
            String name = decodeBuffer.decodeString(nameLength);
            // The pad length is recomputed from nameLength rather than read from the stream.
            // Encode's pad array must therefore hold exactly XByteBuffer.pad(2 + nameLength)
            // entries, or later fields shift.
            byte[] pad = decodeBuffer.decodeLISTofINT8(XByteBuffer.pad(2 + nameLength));
            counterList.add(new RawSYSTEMCOUNTER(counter, resolution, nameLength, name, pad));
        }
        final RawSYSTEMCOUNTER[] counters = counterList.toArray(new RawSYSTEMCOUNTER[counterList.size()]);

        final RawSyncListSystemCountersReply response = new RawSyncListSystemCountersReply(clientCache.index,
                requestCache.sequenceNumber, nCounters, counters);

        return new SyncListSystemCountersReplyEnvelope(response, serverIndex);
    }

    public static void encode(RawSyncListSystemCountersReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer encodeBuffer)
    {
        encodeBuffer.encodeINT32(response.nCounters);
        for (int i = 0; i < response.counters.length; i++)
        {
            // 7 << 29 masks bits 29 to 31; if any of them is set, the id needs all 32 bits,
            // otherwise 29 suffice. For example, 0x00400001 takes flag 0 and 29 bits, while
            // 0x20000000 has bit 29 set and takes flag 1 and 32 bits. Negative ints always take
            // the 32-bit path.
            if ((response.counters[i].counter.xid & (7 << 29)) != 0)
            {
                encodeBuffer.writeLowOrderNBits(0x01, 1);
                encodeBuffer.encodeCARD32asInt(response.counters[i].counter.xid, 32);
            }
            else
            {
                encodeBuffer.writeLowOrderNBits(0x00, 1);
                encodeBuffer.encodeCARD32asInt(response.counters[i].counter.xid, 29);
            }

            // The remaining fields are written in the same order decode reads them.
            encodeBuffer.encodeINT32(response.counters[i].resolution.hiWord);
            encodeBuffer.encodeCARD32asInt(response.counters[i].resolution.loWord);
            encodeBuffer.encodeCARD16(response.counters[i].nameLength);
            encodeBuffer.encodeString(response.counters[i].name);
            encodeBuffer.encodeLISTofINT8(response.counters[i].pad);
        }
    }

    public SyncListSystemCountersReplyEnvelope(RawSyncListSystemCountersReply response, int horizontalId)
    {
        super(response, horizontalId);
    }

    @Override
    public int getSize()
    {
        return getSize(this.response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // The body is everything past the 8 header bytes; with the 52-byte example from getSize,
        // 44 bytes are reserved.
        int size = getSize() - 8;
        final XByteBuffer xbuffer = buffer.need(size);
        writeBody(this.response, xbuffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer)
    {
        encode(this.response, requestCache, clientCache, encodeBuffer);
    }

    public static final IReplyFactory<RawSyncListSystemCountersReply> factory = new IReplyFactory<RawSyncListSystemCountersReply>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.SYNC;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return SyncOpCode.SyncListSystemCounters;
        }

        @Override
        public SyncListSystemCountersReplyEnvelope create(int horizontalServerIndex, RawSyncListSystemCountersReply reply)
        {
            return new SyncListSystemCountersReplyEnvelope(reply, horizontalServerIndex);
        }

        @Override
        public SyncListSystemCountersReplyEnvelope readBody(int horizontalServerIndex, int horizontalClientIndex,
                byte data, long clientSequenceNumber, int size, XByteBuffer buffer)
        {
            // Passes the reply size on as length so readBody can check the counter count against
            // it.
            return SyncListSystemCountersReplyEnvelope.readBody(horizontalServerIndex, horizontalClientIndex,
                    clientSequenceNumber, size, buffer);
        }

        @Override
        public SyncListSystemCountersReplyEnvelope decode(int horizontalServerId,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
        {
            return SyncListSystemCountersReplyEnvelope.decode(horizontalServerId, requestCache, clientCache, decodeBuffer);
        }
    };

}
