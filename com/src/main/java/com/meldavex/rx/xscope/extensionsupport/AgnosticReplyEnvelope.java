/*
 * Holds an extension reply as its raw bytes so it can be read from a stream and written back
 * unchanged. readBody sizes the payload from the reply's length field, stores the bytes in a
 * RawAgnosticReply and wraps it, and writeBody copies the payload back out. Compressed encoding
 * throws UnsupportedOperationException.
 */
package com.meldavex.rx.xscope.extensionsupport;

import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public class AgnosticReplyEnvelope extends XReplyEnvelope<RawAgnosticReply> {

    public AgnosticReplyEnvelope(RawAgnosticReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        // The fixed 32 bytes plus the extra length in 4-byte words, so a length field of 2 gives
        // 32 + 8 = 40.
        return 32 + (response.length << 2);
    }

    public static AgnosticReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, OpCode opCode, Enum minorOpcode, XByteBuffer buffer) {
        // rest of the 32-byte reply after its 8-byte header, plus the extra length in 4-byte units
        if (length < 0 || length > ((Integer.MAX_VALUE - 24) >> 2))
            throw new IllegalArgumentException("invalid reply length: " + length);
        // The bound keeps length * 4 + 24 within an int. A length of 0 still yields 24 bytes,
        // which is the rest of the fixed 32-byte reply.
        final byte[] payload = new byte[(length << 2) + 24];

        buffer.get(payload);

        final RawAgnosticReply reply = new RawAgnosticReply(clientIndex, sequenceNumber, opCode, minorOpcode, length, payload);

        return new AgnosticReplyEnvelope(reply, serverIndex);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        final XByteBuffer buffer = output.need(response.payload.length);

        buffer.put(response.payload);
    }

    @Override
    public void encode(@Nullable SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        throw new UnsupportedOperationException();
    }
}
