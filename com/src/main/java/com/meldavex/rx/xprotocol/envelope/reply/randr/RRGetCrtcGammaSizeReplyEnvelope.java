/*
 * Converts the RandR GetCrtcGammaSize reply, whose only value is a single size, between its raw
 * form, the plain reply and the compressed stream. The plain body is a 16-bit card followed by 22
 * pad bytes, and the compressed form carries just that card. On the compressed path, the client
 * index and sequence number come from the request and client caches rather than from the stream.
 * The static factory binds the class to its RandR opcode pair, so replies of that kind reach
 * readBody or decode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcGammaSizeReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRGetCrtcGammaSizeReplyEnvelope extends XReplyEnvelope<RawRRGetCrtcGammaSizeReply> {

    /**
     * Each method forwards to the static member of the same name. The detail byte and total size
     * are not passed on, because the body has a fixed layout.
     */
    public static final IReplyFactory<RawRRGetCrtcGammaSizeReply> factory = new IReplyFactory<RawRRGetCrtcGammaSizeReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.RANDR;
        }

        public Enum getMinorOpCode() {
            return RandROpCode.RRGetCrtcGammaSize;
        }

        public RRGetCrtcGammaSizeReplyEnvelope create(int serverIndex, RawRRGetCrtcGammaSizeReply reply) {
            return new RRGetCrtcGammaSizeReplyEnvelope(reply, serverIndex);
        }

        public RRGetCrtcGammaSizeReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long sequenceNumber, int totalSize, XByteBuffer buffer) {
            return RRGetCrtcGammaSizeReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }

        public RRGetCrtcGammaSizeReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return RRGetCrtcGammaSizeReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public static RRGetCrtcGammaSizeReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int size) {
        RawRRGetCrtcGammaSizeReply reply = new RawRRGetCrtcGammaSizeReply(clientIndex, sequenceNumber, size);
        return new RRGetCrtcGammaSizeReplyEnvelope(reply, serverIndex);
    }

    /**
     * Reads 2 + 22 = 24 body bytes. The 16-bit value ranges from 0 to 65535.
     */
    public static RRGetCrtcGammaSizeReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
        int size = buffer.getCARD16();
        buffer.skipPAD8(22);
        
        RawRRGetCrtcGammaSizeReply reply = new RawRRGetCrtcGammaSizeReply(clientIndex, sequenceNumber, size);
        return new RRGetCrtcGammaSizeReplyEnvelope(reply, serverIndex);
    }

    /**
     * Mirrors readBody. The card and its 22 pad bytes must stay in this order, so that readBody
     * consumes exactly 24 bytes.
     */
    public static void writeBody(RawRRGetCrtcGammaSizeReply response, XByteBuffer buffer) {
        buffer.putCARD16(response.size);
        buffer.putPAD8(22);
    }

    /**
     * Only the 16-bit value is in the stream. The request entry supplies the sequence number and
     * the client state supplies the client index.
     */
    public static RRGetCrtcGammaSizeReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int size = buffer.decodeCARD16();
        
        RawRRGetCrtcGammaSizeReply reply = new RawRRGetCrtcGammaSizeReply(clientCache.index, requestCache.sequenceNumber, size);
        return new RRGetCrtcGammaSizeReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes the one field that decode reads back. Any field added here must be decoded in the
     * same order.
     */
    public static void encode(RawRRGetCrtcGammaSizeReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD16(response.size);
    }

    public RRGetCrtcGammaSizeReplyEnvelope(RawRRGetCrtcGammaSizeReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    /**
     * Fixed size: 24 body bytes plus 8 bytes that this class does not write.
     */
    public int getSize() {
        return 32;
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Matches the 24 bytes that the static writeBody puts out.
        XByteBuffer outputBuffer = buffer.need(24);
        writeBody(response, outputBuffer);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
