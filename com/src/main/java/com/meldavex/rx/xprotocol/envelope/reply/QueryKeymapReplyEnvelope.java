/*
 * Builds, parses, writes and compresses the reply that carries a 32-byte list of key states,
 * wrapping it in a RawQueryKeymapReply tied to a server index. readBody and writeBody handle the
 * raw byte form, while decode and encode handle the compressed stream and must read exactly what
 * the other side writes. Client index and sequence number are never part of the body: the raw path
 * gets them from the caller, and the compressed path takes them from the request and client
 * caches. The shared factory lets generic reply handling reach these static methods by opcode.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryKeymapReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class QueryKeymapReplyEnvelope extends XReplyEnvelope<RawQueryKeymapReply> {

    public static QueryKeymapReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, byte[] keysDown) {
        RawQueryKeymapReply response = new RawQueryKeymapReply(clientIndex, sequenceNumber, keysDown);
        return new QueryKeymapReplyEnvelope(response, serverIndex);
    }

    /**
     * Reads a fixed 32-byte body; the caller passes in client index and sequence number taken from
     * the header it has already parsed.
     */
    public static QueryKeymapReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
        byte[] keysDown = new byte[32];
        buffer.getLISTofINT8(keysDown, true);

        RawQueryKeymapReply response = new RawQueryKeymapReply(clientIndex, sequenceNumber, keysDown);
        return new QueryKeymapReplyEnvelope(response, serverIndex);
    }
    
    public static void writeBody(RawQueryKeymapReply response, XByteBuffer buffer) {
        buffer.putLISTofINT8(response.keysDown, true);
    }

    public static QueryKeymapReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Only the 32 list bytes pass through the stream, so encode must write exactly 32 entries,
        // no more and no fewer.
        byte[] keysDown = buffer.decodeLISTofINT8(32);
        RawQueryKeymapReply response = new RawQueryKeymapReply(clientCache.index, requestCache.sequenceNumber, keysDown);
        return new QueryKeymapReplyEnvelope(response, serverIndex);
    }

    public static void encode(RawQueryKeymapReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeLISTofINT8(response.keysDown);
    }

    /**
     * Stateless, so one shared instance serves every reply of this type, and each method only
     * forwards to the static code above.
     */
    public static final IReplyFactory<RawQueryKeymapReply> factory = new IReplyFactory<RawQueryKeymapReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.QUERY_KEYMAP;
        }

        @Override
        public Enum getMinorOpCode() {
            // Returns null: this reply is identified by its major opcode alone.
            return null;
        }

        @Override
        public QueryKeymapReplyEnvelope create(int serverIndex, RawQueryKeymapReply response) {
            return new QueryKeymapReplyEnvelope(response, serverIndex);
        }

        @Override
        public QueryKeymapReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return QueryKeymapReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }

        @Override
        public QueryKeymapReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return QueryKeymapReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }

    };

    public QueryKeymapReplyEnvelope(RawQueryKeymapReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        // 40 is the 8-byte reply header plus the 32-byte key list.
        return 40;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the 32 bytes that the static writeBody puts, so this number and that
        // method must change together.
        XByteBuffer buffer = out.need(32);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
