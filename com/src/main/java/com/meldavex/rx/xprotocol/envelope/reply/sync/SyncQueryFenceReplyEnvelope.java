/*
 * Converts a SYNC QueryFence reply, whose only payload is the triggered flag, between the raw
 * reply object, plain wire bytes and the compressed bit stream. The factory routes the
 * SYNC/QueryFence opcode pair to the static methods, and the instance overrides pass the held
 * response to the same static writers. On the wire the flag takes a full byte followed by padding,
 * while the compressed form codes it as an XBoolean enum value.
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
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncQueryFenceReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This class contains all the logic that translates the QueryFence.Reply
 * reply to and from XP protocol.
 * 
 */
public final class SyncQueryFenceReplyEnvelope extends XReplyEnvelope<RawSyncQueryFenceReply> {

    /**
     * Maps the SYNC/QueryFence opcode pair to this class. create wraps a built reply, and readBody
     * and decode forward to the static methods.
     */
    public static final IReplyFactory<RawSyncQueryFenceReply> factory = new IReplyFactory<RawSyncQueryFenceReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.SYNC;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return SyncOpCode.SyncQueryFence;
        }

        @Override
        public SyncQueryFenceReplyEnvelope create(int serverIndex, RawSyncQueryFenceReply response) {
            return new SyncQueryFenceReplyEnvelope(response, serverIndex);
        }

        @Override
        public SyncQueryFenceReplyEnvelope readBody(int serverIndex, int serverSequenceNumber, byte detail, long sequenceNumber, int length,
            XByteBuffer buffer) {
            return SyncQueryFenceReplyEnvelope.readBody(serverIndex, serverSequenceNumber, sequenceNumber, buffer);
        }

        @Override
        public SyncQueryFenceReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XDecodeBuffer buffer) {
            return SyncQueryFenceReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }

    };

    /**
     * Wraps the triggered value with the given sequence numbers, with no check that it is a
     * boolean value.
     */
    public static SyncQueryFenceReplyEnvelope create(int serverIndex, int serverSequenceNumber, long sequenceNumber, int triggered) {
        RawSyncQueryFenceReply response = new RawSyncQueryFenceReply(serverSequenceNumber, sequenceNumber, triggered);
        return new SyncQueryFenceReplyEnvelope(response, serverIndex);
    }

    /**
     * The 24-byte body is one byte for triggered followed by 23 pad bytes (1+23).
     */
    public static SyncQueryFenceReplyEnvelope readBody(int serverIndex, int serverSequenceNumber, long sequenceNumber, XByteBuffer buffer) {
        int triggered = buffer.getCARD8asInt();
        buffer.skipPAD8(23);
        RawSyncQueryFenceReply response = new RawSyncQueryFenceReply(serverSequenceNumber, sequenceNumber, triggered);
        return new SyncQueryFenceReplyEnvelope(response, serverIndex);
    }

    /**
     * Mirror of readBody, so the buffer must have 24 free bytes.
     */
    public static void writeBody(RawSyncQueryFenceReply response, XByteBuffer buffer) {
        buffer.putCARD8asInt(response.triggered);
        buffer.putPAD8(23);
    }

    /**
     * Only the flag is read from the compressed stream. The sequence numbers come from
     * clientCache.index and the pending request's sequence number.
     */
    public static SyncQueryFenceReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
        XDecodeBuffer buffer) {
        int triggered = buffer.decodeENUMasInt(XBoolean.class);
        RawSyncQueryFenceReply response = new RawSyncQueryFenceReply(clientCache.index, requestCache.sequenceNumber, triggered);
        return new SyncQueryFenceReplyEnvelope(response, serverIndex);
    }

    public static void encode(RawSyncQueryFenceReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
        XEncodeBuffer buffer) {
        // Writes just the flag against the XBoolean enum, which is the counterpart of decode;
        // padding is never sent in compressed form.
        buffer.encodeENUMasInt(response.triggered, XBoolean.class);
    }

    public SyncQueryFenceReplyEnvelope(RawSyncQueryFenceReply response, int serverIndex) {
        super(response, serverIndex);
    }

    /**
     * The total is 32 bytes: the 24-byte body plus 8 bytes ahead of it that this class does not
     * write.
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
