/*
 * Converts the reply to the XC-MISC GetXidList request, a count followed by that many 32-bit ids,
 * between a raw reply object, the plain X byte stream and the compressed stream. Unlike the
 * fixed-size replies, its size grows with the id list, so the factory passes bodyLength on to
 * readBody, which checks the count against it before allocating. Plain writes produce the count,
 * 20 pad bytes and the ids. Compressed encoding sends only the count and the list, and decode
 * rebuilds the client index and sequence number from the caches.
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
import com.meldavex.rx.xserver.clientconnector.reply.xcmisc.RawXcMiscGetXidListReply;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XcMiscGetXidListReplyEnvelope extends XReplyEnvelope<RawXcMiscGetXidListReply> {
    /**
     * Factory for this reply; unlike the fixed-size replies, bodyLength is forwarded because the
     * list length depends on it.
     */
    public static final IReplyFactory<RawXcMiscGetXidListReply> factory = new IReplyFactory<RawXcMiscGetXidListReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XC_MISC;
        }

        @Override
        public Enum getMinorOpCode() {
            return XcMiscOpCode.XcMiscGetXidList;
        }

        @Override
        public XcMiscGetXidListReplyEnvelope create(int serverIndex,
                RawXcMiscGetXidListReply t) {
            return new XcMiscGetXidListReplyEnvelope(t, serverIndex);
        }

        @Override
        public XcMiscGetXidListReplyEnvelope readBody(int serverIndex,
                int clientIndex, byte detail, long sequenceNumber,
                int bodyLength, XByteBuffer inBuffer) {
            return XcMiscGetXidListReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, bodyLength, inBuffer);
        }
        @Override
        public XcMiscGetXidListReplyEnvelope decode(int serverIndex,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return XcMiscGetXidListReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * Counts 32 fixed bytes plus 4 per id, taken from ids.length; for example 3 ids give 32 + 12 =
     * 44.
     */
    public static int getSize(RawXcMiscGetXidListReply reply) {
        int size = 4+4+24;
        size += 4 * reply.ids.length;
        return size;
    }
    /**
     * The count and the array are passed separately; readBody, by contrast, always sets the count
     * to the length of the array it allocates.
     */
    public static XcMiscGetXidListReplyEnvelope create(int serverIndex, int clientIndex,
            long sequenceNumber, int xidCount, int[] xids) {
        RawXcMiscGetXidListReply response = new RawXcMiscGetXidListReply(clientIndex, sequenceNumber, xidCount, xids);
        return new XcMiscGetXidListReplyEnvelope(response, serverIndex);
    }

    public static XcMiscGetXidListReplyEnvelope readBody(int serverIndex, int clientIndex,
            long sequenceNumber, int bodyLengthBytes, XByteBuffer inBuffer) {
        // The count is checked before the pad is skipped and the array is allocated, so a bad
        // count is rejected before any large allocation happens.
        int xidCount = inBuffer.getCARD32asInt();
        // Rejects a negative count or one needing more than bodyLengthBytes bytes at 4 per id;
        // with a body length of 40 at most 10 ids pass, and 11 throws.
        if (xidCount < 0 || xidCount > bodyLengthBytes / 4) {
            throw new IllegalArgumentException("XID count " + xidCount
                    + " does not fit reply body length " + bodyLengthBytes);
        }
        inBuffer.skipPAD8(20);
        int[] xids = new int[xidCount];
        // Fills exactly xidCount ids, the length of the array just allocated.
        inBuffer.getLISTofCARD32asInt(xids);
        RawXcMiscGetXidListReply response = new RawXcMiscGetXidListReply(clientIndex, sequenceNumber, xidCount, xids);
        return new XcMiscGetXidListReplyEnvelope(response, serverIndex);
    }

    /**
     * Count, pad and ids in the order readBody reads them; the count written is n while the list
     * written is the whole ids array.
     */
    public static void writeBody(RawXcMiscGetXidListReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.n);
        buffer.putPAD8(20);
        buffer.putLISTofCARD32asInt(response.ids);
    }

    /**
     * Compressed decode
     */
    public static XcMiscGetXidListReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XDecodeBuffer buffer) {
        // The count must be read first because it tells decodeLISTofCARD32asInt how many ids to
        // decode.
        int xidCount = buffer.decodeCARD32asInt();
        int[] ids = buffer.decodeLISTofCARD32asInt(xidCount);
        RawXcMiscGetXidListReply response = new RawXcMiscGetXidListReply(clientCache.index, requestCache.sequenceNumber, xidCount, ids);
        return new XcMiscGetXidListReplyEnvelope(response, serverIndex);
    }

    /**
     * Compressed encode
     */
    public static void encode(RawXcMiscGetXidListReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer buffer) {
        // Count before list, matching decode; no padding is encoded and the caches are not used.
        buffer.encodeCARD32asInt(response.n);
        buffer.encodeLISTofCARD32asInt(response.ids);
    }


    public XcMiscGetXidListReplyEnvelope(RawXcMiscGetXidListReply reply,
            int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outBuffer) {
        // Count 4
        // 20 pad bytes, then 4 bytes per id
        XByteBuffer buffer = outBuffer.need(getSize() - 8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
