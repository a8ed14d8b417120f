/*
 * Converts the reply to the XC-MISC GetVersion request, a 16-bit major and a 16-bit minor version,
 * between a raw reply object, the plain X byte stream and the compressed stream. The static
 * factory registers under the XC_MISC major opcode and the GetVersion minor opcode, and sends
 * plain reads to readBody and compressed reads to decode. Both wrap a new raw reply in an
 * envelope. The instance writeBody and encode pass the wrapped response to the matching static
 * writers, so each plain or compressed read has a writer that keeps the same field order.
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
import com.meldavex.rx.xserver.clientconnector.reply.xcmisc.RawXcMiscGetVersionReply;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XcMiscGetVersionReplyEnvelope extends XReplyEnvelope<RawXcMiscGetVersionReply> {
    /**
     * Factory for this reply; the detail byte and the body length it receives are ignored, since
     * the layout of this body never varies.
     */
    public static final IReplyFactory<RawXcMiscGetVersionReply> factory = new IReplyFactory<RawXcMiscGetVersionReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XC_MISC;
        }

        @Override
        public Enum getMinorOpCode() {
            return XcMiscOpCode.XcMiscGetVersion;
        }

        @Override
        public XcMiscGetVersionReplyEnvelope create(int serverIndex,
                RawXcMiscGetVersionReply t) {
            return new XcMiscGetVersionReplyEnvelope(t, serverIndex);
        }

        @Override
        public XcMiscGetVersionReplyEnvelope readBody(int serverIndex,
                int clientIndex, byte detail, long sequenceNumber,
                int bodyLength, XByteBuffer inBuffer) {
            return XcMiscGetVersionReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, inBuffer);
        }
        @Override
        public XcMiscGetVersionReplyEnvelope decode(int serverIndex,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return XcMiscGetVersionReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * Wraps caller-supplied values directly, with no buffer involved.
     */
    public static XcMiscGetVersionReplyEnvelope create(int serverIndex, int clientIndex,
            long sequenceNumber, int major, int minor) {
        RawXcMiscGetVersionReply response = new RawXcMiscGetVersionReply(clientIndex, sequenceNumber, major, minor);
        return new XcMiscGetVersionReplyEnvelope(response, serverIndex);
    }

    public static XcMiscGetVersionReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer inBuffer) {
        int major = inBuffer.getCARD16();
        int minor = inBuffer.getCARD16();
        // The 4 version bytes plus these 20 pad bytes make up the whole 24-byte fixed body, which
        // leaves the buffer positioned after the reply.
        inBuffer.skipPAD8(20);
        RawXcMiscGetVersionReply response = new RawXcMiscGetVersionReply(clientIndex, sequenceNumber, major, minor);
        return new XcMiscGetVersionReplyEnvelope(response, serverIndex);
    }

    /**
     * Mirror of readBody: major, minor, then 20 pad bytes.
     */
    public static void writeBody(RawXcMiscGetVersionReply response, XByteBuffer buffer) {
        buffer.putCARD16(response.major);
        buffer.putCARD16(response.minor);

        buffer.putPAD8(20);
    }

    /**
     * Compressed decode
     */
    public static XcMiscGetVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XDecodeBuffer buffer) {
        // Only the versions are in the compressed stream; the client index comes from clientCache
        // and the sequence number from requestCache.
        int major = buffer.decodeCARD16();
        int minor = buffer.decodeCARD16();
        RawXcMiscGetVersionReply response = new RawXcMiscGetVersionReply(clientCache.index, requestCache.sequenceNumber, major, minor);
        return new XcMiscGetVersionReplyEnvelope(response, serverIndex);
    }

    /**
     * Compressed encode
     */
    public static void encode(RawXcMiscGetVersionReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer buffer) {
        // Writes major then minor, the order decode expects; the caches are unused here.
        buffer.encodeCARD16(response.major);
        buffer.encodeCARD16(response.minor);
    }


    public XcMiscGetVersionReplyEnvelope(RawXcMiscGetVersionReply reply,
            int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        // The whole reply is 32 bytes, of which writeBody supplies 24.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outBuffer) {
        // Major/minor 4
        // 20 pad bytes
        XByteBuffer buffer = outBuffer.need(24);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
