/*
 * Builds reply envelopes for one major and minor opcode pair without knowing the reply's layout.
 * readBody hands the header fields and the stored opcodes to AgnosticReplyEnvelope.readBody, and
 * the detail byte is ignored. create and decode throw UnsupportedOperationException, so only
 * replies read from a byte buffer are handled.
 */
package com.meldavex.rx.xscope.extensionsupport;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.protocol.OpCode;

public class AgnosticReplyFactory implements IReplyFactory<RawAgnosticReply> {
    private final OpCode opCode;
    private final Enum minorOpCode;

    public AgnosticReplyFactory(OpCode opCode, Enum minorOpCode) {
        this.opCode = opCode;
        this.minorOpCode = minorOpCode;
    }

    @Override
    public OpCode getMajorOpCode() {
        return opCode;
    }

    @Override
    public Enum getMinorOpCode() {
        return minorOpCode;
    }

    @Override
    public XReplyEnvelope<RawAgnosticReply> create(int serverIndex, RawAgnosticReply reply) {
        throw new UnsupportedOperationException();
    }

    @Override
    public XReplyEnvelope<RawAgnosticReply> readBody(final int serverIndex, final int clientIndex, byte detail, long sequenceNumber, final int length, final XByteBuffer buffer) {
        // The opcodes come from the factory rather than from the reply bytes, so each reply is
        // tagged with the pair the factory was built with.
        return AgnosticReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, opCode, minorOpCode, buffer);
    }

    @Override
    public XReplyEnvelope<RawAgnosticReply> decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        throw new UnsupportedOperationException();
    }
}
