/*
 * Converts a SYNC QueryCounter reply, whose only payload is a 64-bit counter value, between the
 * raw reply object, plain wire bytes and the compressed bit stream. The factory routes the
 * SYNC/QueryCounter opcode pair to the static methods, and the instance overrides pass the held
 * response to the same static writers. Both the readBody/writeBody pair and the decode/encode pair
 * must handle the signed high word before the unsigned low word.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncQueryCounterReply;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This class contains all the logic that translates the QueryCounter.Reply
 * reply to and from XP protocol.
 * 
 */
public final class SyncQueryCounterReplyEnvelope extends XReplyEnvelope<RawSyncQueryCounterReply> {

    /**
     * Maps the SYNC/QueryCounter opcode pair to this class. Its readBody and decode simply forward
     * to the static methods below.
     */
    public static final IReplyFactory<RawSyncQueryCounterReply> factory = new IReplyFactory<RawSyncQueryCounterReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.SYNC;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return SyncOpCode.SyncQueryCounter;
        }

        @Override
        public SyncQueryCounterReplyEnvelope create(int serverIndex, RawSyncQueryCounterReply response) {
            return new SyncQueryCounterReplyEnvelope(response, serverIndex);
        }

        @Override
        public SyncQueryCounterReplyEnvelope readBody(int serverIndex, int serverSequenceNumber, byte detail, long sequenceNumber, int length,
            XByteBuffer buffer) {
            return SyncQueryCounterReplyEnvelope.readBody(serverIndex, serverSequenceNumber, sequenceNumber, buffer);
        }

        @Override
        public SyncQueryCounterReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XDecodeBuffer buffer) {
            return SyncQueryCounterReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }

    };

    /**
     * Wraps a caller-built value with the given sequence numbers, with no checks.
     */
    public static SyncQueryCounterReplyEnvelope create(int serverIndex, int serverSequenceNumber, long sequenceNumber, RawINT64 value) {
        RawSyncQueryCounterReply response = new RawSyncQueryCounterReply(serverSequenceNumber, sequenceNumber, value);
        return new SyncQueryCounterReplyEnvelope(response, serverIndex);
    }

    /**
     * The 24-byte body is a high word, a low word, then 16 pad bytes (4+4+16). A counter value of
     * 0x2_00000003 arrives as hi 2 and lo 3.
     */
    public static SyncQueryCounterReplyEnvelope readBody(int serverIndex, int serverSequenceNumber, long sequenceNumber, XByteBuffer buffer) {
        int value_hi = buffer.getINT32();
        int value_lo = buffer.getCARD32asInt();
        RawINT64 value = new RawINT64(value_hi, value_lo);
        // Skipping the trailing pad leaves the buffer just past this reply's body.
        buffer.skipPAD8(16);
        RawSyncQueryCounterReply response = new RawSyncQueryCounterReply(serverSequenceNumber, sequenceNumber, value);
        return new SyncQueryCounterReplyEnvelope(response, serverIndex);
    }

    /**
     * Mirror of readBody, so it needs 24 free bytes in the buffer.
     */
    public static void writeBody(RawSyncQueryCounterReply response, XByteBuffer buffer) {
        buffer.putINT32(response.value.hiWord);
        buffer.putCARD32asInt(response.value.loWord);
        buffer.putPAD8(16);
    }

    /**
     * Only the two value words travel in compressed form. The padding is dropped, and the sequence
     * numbers are filled from clientCache.index and requestCache.sequenceNumber instead of the
     * stream.
     */
    public static SyncQueryCounterReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
        XDecodeBuffer buffer) {
        int value_hi = buffer.decodeINT32();
        int value_lo = buffer.decodeCARD32asInt();
        RawINT64 value = new RawINT64(value_hi, value_lo);
        RawSyncQueryCounterReply response = new RawSyncQueryCounterReply(clientCache.index, requestCache.sequenceNumber, value);
        return new SyncQueryCounterReplyEnvelope(response, serverIndex);
    }

    public static void encode(RawSyncQueryCounterReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
        XEncodeBuffer buffer) {
        buffer.encodeINT32(response.value.hiWord);
        buffer.encodeCARD32asInt(response.value.loWord);
    }

    public SyncQueryCounterReplyEnvelope(RawSyncQueryCounterReply response, int serverIndex) {
        super(response, serverIndex);
    }

    /**
     * The total is 32 bytes: the 24-byte body plus 8 leading bytes not written by this class.
     */
    @Override
    public int getSize() {
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves exactly the 24 body bytes that the static writer fills.
        XByteBuffer xbuff = buffer.need(24);
        writeBody(response, xbuff);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
