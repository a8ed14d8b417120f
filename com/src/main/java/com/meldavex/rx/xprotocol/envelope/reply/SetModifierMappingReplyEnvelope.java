/*
 * Converts a SetModifierMapping reply between its X11 byte layout and the packed forwarder form
 * and wraps it as a reply envelope; factory exposes the static readers under opcode
 * SET_MODIFIER_MAPPING. The status byte is the only data. On the wire it sits in the header's
 * detail byte, so readBody takes it from detail and the body is 24 padding bytes. encode and
 * decode carry it as a value of RawSetModifierMappingReply.Status.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawSetModifierMappingReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SetModifierMappingReplyEnvelope extends XReplyEnvelope<RawSetModifierMappingReply> {

    public static final IReplyFactory<RawSetModifierMappingReply> factory = new IReplyFactory<RawSetModifierMappingReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.SET_MODIFIER_MAPPING;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public SetModifierMappingReplyEnvelope create(int serverIndex, RawSetModifierMappingReply reply) {
            return new SetModifierMappingReplyEnvelope(reply, serverIndex);
        }

        @Override
        public SetModifierMappingReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            // Unlike QueryTree, this reply passes detail through, because the status is taken from
            // it; length is not passed, since the body size is fixed.
            return SetModifierMappingReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, buffer);
        }

        @Override
        public SetModifierMappingReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return SetModifierMappingReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public static SetModifierMappingReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, byte status) {
        RawSetModifierMappingReply reply = new RawSetModifierMappingReply(clientIndex, sequenceNumber, status);
        return new SetModifierMappingReplyEnvelope(reply, serverIndex);
    }

    /**
     * The status is copied from detail unchanged. The body holds only 24 padding bytes, which are
     * skipped so the buffer ends up past the whole reply.
     */
    public static SetModifierMappingReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, XByteBuffer buffer) {
        byte status = detail;
        buffer.skipPAD8(24);
        RawSetModifierMappingReply reply = new RawSetModifierMappingReply(clientIndex, sequenceNumber, status);
        return new SetModifierMappingReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes only padding; response.status is not written here, because it belongs in the header's
     * detail byte.
     */
    public static void writeBody(RawSetModifierMappingReply response, XByteBuffer buffer) {
        buffer.putPAD8(24);
    }
    
    /**
     * Decodes only the status, as an enum byte. Client index and sequence number come from
     * clientCache and requestCache, which is why encode writes nothing but the status.
     */
    public static SetModifierMappingReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        byte status = buffer.decodeENUMasByte(RawSetModifierMappingReply.Status.class);
        RawSetModifierMappingReply reply = new RawSetModifierMappingReply(clientCache.index, requestCache.sequenceNumber, status);
        return new SetModifierMappingReplyEnvelope(reply, serverIndex);
    }
    
    public static void encode(RawSetModifierMappingReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeENUMasByte(response.status, RawSetModifierMappingReply.Status.class);
    }
    
    public SetModifierMappingReplyEnvelope(RawSetModifierMappingReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        // The 8 header bytes plus the 24-byte body, 32 in all whatever the status.
        return 8 + 24;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the 24 padding bytes that the static writeBody emits.
        XByteBuffer buffer = output.need(24);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
