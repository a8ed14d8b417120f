/*
 * Converts the reply to the XC-MISC GetXidRange request, a 32-bit starting xid and a 32-bit count,
 * between a raw reply object, the plain X byte stream and the compressed stream. The factory,
 * keyed by the XC_MISC and GetXidRange opcodes, sends plain reads to readBody and compressed reads
 * to decode. The instance writeBody and encode pass the wrapped response to the static writers.
 * Because the two fields take 8 bytes, the plain body is padded with 16 bytes rather than 20 to
 * keep the same 24-byte body as the version replies.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xcmisc;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.xcmisc.RawXcMiscGetXidRangeReply;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XcMiscGetXidRangeReplyEnvelope extends XReplyEnvelope<RawXcMiscGetXidRangeReply> {
    /**
     * Factory for this reply; detail and body length are dropped because the body has a fixed
     * size.
     */
    public static final IReplyFactory<RawXcMiscGetXidRangeReply> factory = new IReplyFactory<RawXcMiscGetXidRangeReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XC_MISC;
        }

        @Override
        public Enum getMinorOpCode() {
            return XcMiscOpCode.XcMiscGetXidRange;
        }

        @Override
        public XcMiscGetXidRangeReplyEnvelope create(int serverIndex,
                RawXcMiscGetXidRangeReply t) {
            return new XcMiscGetXidRangeReplyEnvelope(t, serverIndex);
        }

        @Override
        public XcMiscGetXidRangeReplyEnvelope readBody(int serverIndex,
                int clientIndex, byte detail, long sequenceNumber,
                int bodyLength, XByteBuffer inBuffer) {
            return XcMiscGetXidRangeReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, inBuffer);
        }
        @Override
        public XcMiscGetXidRangeReplyEnvelope decode(int serverIndex,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return XcMiscGetXidRangeReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * Wraps caller-supplied values with no buffer access; the client index and sequence number
     * stay in the raw reply.
     */
    public static XcMiscGetXidRangeReplyEnvelope create(int serverIndex, int clientIndex,
            long sequenceNumber, int xid, int count) {
        RawXcMiscGetXidRangeReply response = new RawXcMiscGetXidRangeReply(clientIndex, sequenceNumber, xid, count);
        return new XcMiscGetXidRangeReplyEnvelope(response, serverIndex);
    }

    public static XcMiscGetXidRangeReplyEnvelope readBody(int serverIndex, int clientIndex,
            long sequenceNumber, XByteBuffer inBuffer) {
        int xid = inBuffer.getCARD32asInt();
        int count = inBuffer.getCARD32asInt();
        // The 8 field bytes plus these 16 pad bytes consume the 24-byte body, so the next read
        // starts after this reply.
        inBuffer.skipPAD8(16);
        RawXcMiscGetXidRangeReply response = new RawXcMiscGetXidRangeReply(clientIndex, sequenceNumber, xid, count);
        return new XcMiscGetXidRangeReplyEnvelope(response, serverIndex);
    }

    /**
     * Must keep the xid, count and pad order that readBody expects.
     */
    public static void writeBody(RawXcMiscGetXidRangeReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.xid);
        buffer.putCARD32asInt(response.count);

        buffer.putPAD8(16);
    }

    /**
     * Compressed decode
     */
    public static XcMiscGetXidRangeReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XDecodeBuffer buffer) {
        // Reads xid before count as encode writes them; the client index and sequence number come
        // from the caches, not the stream.
        int xid = buffer.decodeCARD32asInt();
        int count = buffer.decodeCARD32asInt();
        RawXcMiscGetXidRangeReply response = new RawXcMiscGetXidRangeReply(clientCache.index, requestCache.sequenceNumber, xid, count);
        return new XcMiscGetXidRangeReplyEnvelope(response, serverIndex);
    }

    /**
     * Compressed encode
     */
    public static void encode(RawXcMiscGetXidRangeReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer buffer) {
        // Only the two values travel compressed; writeBody adds the padding back, and neither
        // cache is consulted.
        buffer.encodeCARD32asInt(response.xid);
        buffer.encodeCARD32asInt(response.count);
    }


    public XcMiscGetXidRangeReplyEnvelope(RawXcMiscGetXidRangeReply reply,
            int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        // A fixed 32 bytes: 24 from writeBody plus 8 not written by this class.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outBuffer) {
        // Xid/count 8
        // 16 pad bytes
        XByteBuffer buffer = outBuffer.need(24);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
