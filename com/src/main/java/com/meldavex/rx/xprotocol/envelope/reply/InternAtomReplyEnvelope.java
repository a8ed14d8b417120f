/*
 * Carries an InternAtom reply, a single atom value, between the raw X wire form, a compressed
 * stream and a RawInternAtomReply wrapped by the envelope. The 24-byte wire body holds the 32-bit
 * atom followed by 20 bytes of padding. The factory's readBody discards the detail byte, and this
 * class never reads it. encode and decode send only the atom value through a named int cache, and
 * decode takes the client index and sequence number from the caches it is given. The instance
 * overrides forward to the static methods with the stored response.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.RawInternAtomReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class InternAtomReplyEnvelope extends XReplyEnvelope<RawInternAtomReply> {
    public static final IReplyFactory<RawInternAtomReply> factory = new IReplyFactory<RawInternAtomReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.INTERN_ATOM;
        }

        @Override
        public Enum getMinorOpCode() {
            // No minor opcode is reported for this reply type.
            return null;
        }

        @Override
        public InternAtomReplyEnvelope create(
                int serverIndex,
                RawInternAtomReply reply) {
            return new InternAtomReplyEnvelope(reply, serverIndex);
        }

        @Override
        public InternAtomReplyEnvelope readBody(
                int serverIndex,
                int clientIndex,
                byte detail,
                long sequenceNumber,
                int length,
                XByteBuffer buffer) {
            // detail and length are both dropped because the static readBody takes neither.
            return InternAtomReplyEnvelope.readBody(
                    serverIndex,
                    clientIndex,
                    sequenceNumber,
                    buffer);
        }

        @Override
        public InternAtomReplyEnvelope decode(
                int serverIndex,
                SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return InternAtomReplyEnvelope.decode(serverIndex,
                    requestCache,
                    clientCache,
                    buffer);
        }


    };

    public static InternAtomReplyEnvelope create(
            int serverIndex,
            int clientIndex,
            long sequenceNumber,
            RawATOM atom) {
        RawInternAtomReply reply = new RawInternAtomReply(clientIndex, sequenceNumber, atom);
        InternAtomReplyEnvelope envelope = new InternAtomReplyEnvelope(reply, serverIndex);
        return envelope;
    }


    public static InternAtomReplyEnvelope readBody(
            int serverIndex,
            int clientIndex,
            long sequenceNumber,
            XByteBuffer buffer) {
        // The atom occupies the first 4 body bytes; with the 20 padding bytes that makes 24.
        int value = buffer.getCARD32asInt();
        RawATOM atom = new RawATOM(value);
        // skip unused
        buffer.skipPAD8(20);
        RawInternAtomReply reply = new RawInternAtomReply(clientIndex, sequenceNumber, atom);
        InternAtomReplyEnvelope envelope = new InternAtomReplyEnvelope(reply, serverIndex);
        return envelope;
    }

    public static void writeBody(RawInternAtomReply response, XByteBuffer buffer) {
        // response.atom is dereferenced here, so a reply whose atom is null throws a
        // NullPointerException.
        buffer.putCARD32asInt(response.atom.value);
        buffer.putPAD8(20);
    }

    public static InternAtomReplyEnvelope decode(
            int serverIndex,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer) {
        // The cache key and the extra numeric arguments must match encode's call exactly, so that
        // both sides consult the same cache in the same way.
        int value = buffer.decodeCARD32asInt(
                clientCache.responseCache.getIntCache("RawInternAtomReply.atom.value", 0, 7), 32, 7);
        RawATOM atom = new RawATOM(value);
        // The client index and sequence number come from the caches, because encode sends only the
        // atom value.
        RawInternAtomReply reply = new RawInternAtomReply(clientCache.index, requestCache.sequenceNumber, atom);
        InternAtomReplyEnvelope envelope = new InternAtomReplyEnvelope(reply, serverIndex);
        return envelope;
    }

    public static void encode(RawInternAtomReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Mirror of decode's read: the same cache key, arguments and widths, and the only field
        // written.
        buffer.encodeCARD32asInt(response.atom.value,
                clientCache.responseCache.getIntCache("RawInternAtomReply.atom.value", 0, 7), 32, 7);
    }

    public InternAtomReplyEnvelope(RawInternAtomReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        // 32 bytes: an 8-byte header plus the 24 body bytes.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves the 24 bytes that writeBody fills: 4 for the atom and 20 of padding.
        XByteBuffer buffer = out.need(24);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
