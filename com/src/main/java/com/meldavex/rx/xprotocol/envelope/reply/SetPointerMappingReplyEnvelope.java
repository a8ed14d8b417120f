/*
 * Converts a SetPointerMapping reply between its X11 byte layout and the packed forwarder form and
 * wraps it as a reply envelope; factory exposes the static readers under opcode
 * SET_POINTER_MAPPING. The only data is the status. It travels in the header's detail byte,
 * leaving a body of 24 padding bytes, while encode and decode carry it as a MappingStatus enum
 * value.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.RawSetPointerMappingReply;
import com.meldavex.rx.xserver.dix.structures.MappingStatus;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SetPointerMappingReplyEnvelope extends XReplyEnvelope<RawSetPointerMappingReply> {

    public static final IReplyFactory<RawSetPointerMappingReply> factory = new IReplyFactory<RawSetPointerMappingReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.SET_POINTER_MAPPING;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public SetPointerMappingReplyEnvelope create(int serverIndex, RawSetPointerMappingReply reply) {
            return new SetPointerMappingReplyEnvelope(reply, serverIndex);
        }

        @Override
        public SetPointerMappingReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            // detail is passed on because it holds the status; length is dropped, since the body
            // is always 24 bytes.
            return SetPointerMappingReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, buffer);
        }

        @Override
        public SetPointerMappingReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return SetPointerMappingReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public static SetPointerMappingReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, byte status) {
        RawSetPointerMappingReply reply = new RawSetPointerMappingReply(clientIndex, sequenceNumber, status);
        return new SetPointerMappingReplyEnvelope(reply, serverIndex);
    }

    /**
     * Takes the status straight from the header's detail byte and skips the 24 padding bytes, so
     * the buffer is left just past this reply.
     */
    public static SetPointerMappingReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, XByteBuffer buffer) {
        byte status = detail;
        buffer.skipPAD8(24);
        RawSetPointerMappingReply reply = new RawSetPointerMappingReply(clientIndex, sequenceNumber, status);
        return new SetPointerMappingReplyEnvelope(reply, serverIndex);
    }

    /**
     * Emits only the 24 padding bytes; the status is not part of the body, since it goes in the
     * header's detail byte.
     */
    public static void writeBody(RawSetPointerMappingReply response, XByteBuffer buffer) {
        buffer.putPAD8(24);
    }

    /**
     * Decodes the status as a MappingStatus byte, the inverse of encode. Client index and sequence
     * number are rebuilt from clientCache and requestCache rather than read from the stream.
     */
    public static SetPointerMappingReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        byte status = buffer.decodeENUMasByte(MappingStatus.class);
        RawSetPointerMappingReply reply = new RawSetPointerMappingReply(clientCache.index, requestCache.sequenceNumber, status);
        return new SetPointerMappingReplyEnvelope(reply, serverIndex);
    }

    /**
     * Only the status is written; requestCache and clientCache are not read, because the receiver
     * rebuilds those fields from its own state.
     */
    public static void encode(RawSetPointerMappingReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeENUMasByte(response.status, MappingStatus.class);
    }

    public SetPointerMappingReplyEnvelope(RawSetPointerMappingReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        // A fixed 32 bytes: the 8-byte header plus 24 bytes of padding.
        return 8 + 24;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves the 24 body bytes, matching what the static writeBody writes.
        XByteBuffer buffer = output.need(24);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
