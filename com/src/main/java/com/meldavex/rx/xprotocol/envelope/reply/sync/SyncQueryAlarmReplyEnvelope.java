/*
 * Converts a SYNC QueryAlarm reply between three forms: the raw reply object, the plain wire bytes
 * handled by readBody and writeBody, and the bit-level compressed stream handled by decode and
 * encode. The factory routes the SYNC major opcode and the QueryAlarm minor opcode to the static
 * methods. The instance overrides pass the held response to the same static writers. Each reader
 * must visit the fields in the same order as its matching writer, because neither stream carries
 * field tags.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncQueryAlarmReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncAlarmState;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTestType;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncValueType;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This class contains all the logic that translates the QueryAlarm.Reply
 * reply to and from XP protocol.
 * 
 */
public final class SyncQueryAlarmReplyEnvelope extends XReplyEnvelope<RawSyncQueryAlarmReply> {

    /**
     * Maps the SYNC/QueryAlarm opcode pair to this class. create wraps an already built reply,
     * while readBody and decode delegate to the static methods of the same names.
     */
    public static final IReplyFactory<RawSyncQueryAlarmReply> factory = new IReplyFactory<RawSyncQueryAlarmReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.SYNC;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return SyncOpCode.SyncQueryAlarm;
        }

        @Override
        public SyncQueryAlarmReplyEnvelope create(int serverIndex, RawSyncQueryAlarmReply response) {
            return new SyncQueryAlarmReplyEnvelope(response, serverIndex);
        }

        @Override
        public SyncQueryAlarmReplyEnvelope readBody(int serverIndex, int serverSequenceNumber, byte detail, long sequenceNumber, int length,
            XByteBuffer buffer) {
            return SyncQueryAlarmReplyEnvelope.readBody(serverIndex, serverSequenceNumber, sequenceNumber, buffer);
        }

        @Override
        public SyncQueryAlarmReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XDecodeBuffer buffer) {
            return SyncQueryAlarmReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }

    };

    /**
     * Builds an envelope from loose field values and passes them straight into the raw reply, with
     * no range or enum checks.
     */
    public static SyncQueryAlarmReplyEnvelope create(int serverIndex, int serverSequenceNumber, long sequenceNumber, RawCOUNTER counter,
        int valueType, RawINT64 value, int testType, RawINT64 delta, int events, int state) {
        RawSyncQueryAlarmReply response = new RawSyncQueryAlarmReply(serverSequenceNumber, sequenceNumber, counter, valueType, value, testType,
            delta, events, state);
        return new SyncQueryAlarmReplyEnvelope(response, serverIndex);
    }

    /**
     * Reads the 32-byte wire body in this order: counter id, value type, 64-bit value, test type,
     * 64-bit delta, one byte each for events and state, then 2 pad bytes. 4+4+8+4+8+1+1+2 = 32,
     * which matches the space writeBody reserves.
     */
    public static SyncQueryAlarmReplyEnvelope readBody(int serverIndex, int serverSequenceNumber, long sequenceNumber, XByteBuffer buffer) {
        int counterXid = buffer.getCARD32asInt();
        RawCOUNTER counter = new RawCOUNTER(counterXid);
        int valueType = buffer.getCARD32asInt();
        // A 64-bit value travels as a signed high word followed by an unsigned low word, so
        // 0x1_00000005 arrives as hi 1 and lo 5.
        int value_hi = buffer.getINT32();
        int value_lo = buffer.getCARD32asInt();
        RawINT64 value = new RawINT64(value_hi, value_lo);
        int testType = buffer.getCARD32asInt();
        int delta_hi = buffer.getINT32();
        int delta_lo = buffer.getCARD32asInt();
        RawINT64 delta = new RawINT64(delta_hi, delta_lo);
        int events = buffer.getCARD8asInt();
        int state = buffer.getCARD8asInt();
        // Skipping the padding leaves the buffer just past this reply's body.
        buffer.skipPAD8(2);

        RawSyncQueryAlarmReply response = new RawSyncQueryAlarmReply(serverSequenceNumber, sequenceNumber, counter, valueType, value, testType,
            delta, events, state);
        return new SyncQueryAlarmReplyEnvelope(response, serverIndex);
    }

    /**
     * Mirror of readBody, so the caller must supply at least 32 free bytes, as the instance
     * writeBody does.
     */
    public static void writeBody(RawSyncQueryAlarmReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.counter.xid);
        buffer.putCARD32asInt(response.valueType);
        buffer.putINT32(response.value.hiWord);
        buffer.putCARD32asInt(response.value.loWord);
        buffer.putCARD32asInt(response.testType);
        buffer.putINT32(response.delta.hiWord);
        buffer.putCARD32asInt(response.delta.loWord);
        buffer.putCARD8asInt(response.events);
        buffer.putCARD8asInt(response.state);
        buffer.putPAD8(2);
    }

    /**
     * The compressed form carries no padding and no sequence numbers. Enum-typed fields are
     * decoded against their enum classes, and every field is read in exactly the order encode
     * writes it.
     */
    public static SyncQueryAlarmReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
        XDecodeBuffer buffer) {

        int counterXid;
        // A one-bit flag written by encode says whether the counter id needs the full 32 bits or
        // fits in 29.
        if (buffer.readLowOrderNBits(1) == 1) {
            counterXid = buffer.decodeCARD32asInt(32);

        } else {
            counterXid = buffer.decodeCARD32asInt(29);
        }
        RawCOUNTER counter = new RawCOUNTER(counterXid);
        int valueType = buffer.decodeENUMasInt(SyncValueType.class);
        int value_hi = buffer.decodeINT32();
        int value_lo = buffer.decodeCARD32asInt();
        RawINT64 value = new RawINT64(value_hi, value_lo);
        int testType = buffer.decodeENUMasInt(SyncTestType.class);
        int delta_hi = buffer.decodeINT32();
        int delta_lo = buffer.decodeCARD32asInt();
        RawINT64 delta = new RawINT64(delta_hi, delta_lo);
        int events = buffer.decodeENUMasInt(XBoolean.class);
        int state = buffer.decodeENUMasInt(SyncAlarmState.class);
        // Sequence numbers come from the caches, not the stream: clientCache.index fills the first
        // slot and the pending request's sequence number fills the second.
        RawSyncQueryAlarmReply response = new RawSyncQueryAlarmReply(clientCache.index, requestCache.sequenceNumber, counter, valueType, value,
            testType, delta, events, state);
        return new SyncQueryAlarmReplyEnvelope(response, serverIndex);
    }

    public static void encode(RawSyncQueryAlarmReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
        XEncodeBuffer buffer) {

        // Ids with any of the top three bits set cannot fit in 29 bits. For example, 0x00400001
        // masks to 0 and is sent as flag 0 plus 29 bits, while 0xE0000001 needs flag 1 plus 32
        // bits.
        if ((response.counter.xid & 0xE0000000) != 0) {
            // this is a legal extension id that will require more bits to send

            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.counter.xid, 32);

        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.counter.xid, 29);
        }
        buffer.encodeENUMasInt(response.valueType, SyncValueType.class);
        buffer.encodeINT32(response.value.hiWord);
        buffer.encodeCARD32asInt(response.value.loWord);
        buffer.encodeENUMasInt(response.testType, SyncTestType.class);
        buffer.encodeINT32(response.delta.hiWord);
        buffer.encodeCARD32asInt(response.delta.loWord);
        buffer.encodeENUMasInt(response.events, XBoolean.class);
        buffer.encodeENUMasInt(response.state, SyncAlarmState.class);
    }

    public SyncQueryAlarmReplyEnvelope(RawSyncQueryAlarmReply response, int serverIndex) {
        super(response, serverIndex);
    }

    /**
     * The total is 40 bytes: the 32-byte body written below plus 8 bytes ahead of it that this
     * class does not write.
     */
    @Override
    public int getSize() {
        return 40;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves exactly the 32 body bytes before the static writer fills them.
        XByteBuffer xbuff = buffer.need(32);
        writeBody(response, xbuff);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
