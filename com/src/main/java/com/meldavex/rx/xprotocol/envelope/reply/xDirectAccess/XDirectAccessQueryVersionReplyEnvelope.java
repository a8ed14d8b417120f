/*
 * Converts the reply to an XDirectAccess QueryVersion request, a 16-bit major and a 16-bit minor
 * version, between a raw reply object, the plain X byte stream and the compressed stream. The
 * static factory is selected by major and minor opcode and hands reads to the static readBody and
 * decode, each of which wraps a new raw reply in an envelope. The instance writeBody and encode go
 * the other way by passing the wrapped response to the static writers. The plain form carries 20
 * pad bytes after the versions; the compressed form carries only the two versions.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xDirectAccess;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.xDirectAccess.RawXDirectAccessQueryVersionReply;
import com.meldavex.rx.xserver.extensions.xDirectAccess.protocol.XDirectAccessOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XDirectAccessQueryVersionReplyEnvelope extends XReplyEnvelope<RawXDirectAccessQueryVersionReply> {
    /**
     * Factory for this reply; its readBody drops the detail byte and the body length because this
     * body always has the same fixed layout.
     */
    public static final IReplyFactory<RawXDirectAccessQueryVersionReply> factory = new IReplyFactory<RawXDirectAccessQueryVersionReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XDIRECTACCESS;
        }

        @Override
        public Enum getMinorOpCode() {
            return XDirectAccessOpCode.QueryVersion;
        }

        @Override
        public XDirectAccessQueryVersionReplyEnvelope create(int serverIndex,
                RawXDirectAccessQueryVersionReply t) {
            return new XDirectAccessQueryVersionReplyEnvelope(t, serverIndex);
        }

        @Override
        public XDirectAccessQueryVersionReplyEnvelope readBody(int serverIndex,
                int clientIndex, byte detail, long sequenceNumber,
                int bodyLength, XByteBuffer inBuffer) {
            return XDirectAccessQueryVersionReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, inBuffer);
        }
        @Override
        public XDirectAccessQueryVersionReplyEnvelope decode(int serverIndex,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return XDirectAccessQueryVersionReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * Builds the envelope from given values without reading any buffer; the client index and
     * sequence number go into the raw reply, and the server index goes into the envelope.
     */
    public static XDirectAccessQueryVersionReplyEnvelope create(int serverIndex,
            int clientIndex, long sequenceNumber, int major, int minor) {
        RawXDirectAccessQueryVersionReply response = new RawXDirectAccessQueryVersionReply(clientIndex, sequenceNumber, major, minor);
        return new XDirectAccessQueryVersionReplyEnvelope(response, serverIndex);
    }

    public static XDirectAccessQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer inBuffer) {
        int major = inBuffer.getCARD16();
        int minor = inBuffer.getCARD16();
        // Moves past the rest of the fixed body, so the next read starts after this reply: 4
        // version bytes plus 20 pad bytes make 24.
        inBuffer.skipPAD8(20);
        RawXDirectAccessQueryVersionReply response = new RawXDirectAccessQueryVersionReply(clientIndex, sequenceNumber, major, minor);
        return new XDirectAccessQueryVersionReplyEnvelope(response, serverIndex);
    }

    /**
     * Must write exactly what readBody consumes, in the same order, or a reader of this stream
     * would be misaligned.
     */
    public static void writeBody(RawXDirectAccessQueryVersionReply response, XByteBuffer buffer) {
        buffer.putCARD16(response.major);
        buffer.putCARD16(response.minor);

        buffer.putPAD8(20);
    }

    /**
     * Compressed decode
     */
    public static XDirectAccessQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XDecodeBuffer buffer) {
        // Reads the versions in the same order encode wrote them; the client index and sequence
        // number come from the two caches instead of the compressed stream.
        int major = buffer.decodeCARD16();
        int minor = buffer.decodeCARD16();
        RawXDirectAccessQueryVersionReply response = new RawXDirectAccessQueryVersionReply(clientCache.index, requestCache.sequenceNumber, major, minor);
        return new XDirectAccessQueryVersionReplyEnvelope(response, serverIndex);
    }

    /**
     * Compressed encode
     */
    public static void encode(RawXDirectAccessQueryVersionReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer buffer) {
        // Padding is not encoded because writeBody rebuilds it, and neither cache is used for this
        // reply.
        buffer.encodeCARD16(response.major);
        buffer.encodeCARD16(response.minor);
    }


    public XDirectAccessQueryVersionReplyEnvelope(RawXDirectAccessQueryVersionReply reply,
            int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        // Size of the whole reply in bytes: the 24 body bytes written by writeBody plus 8 bytes
        // that this class does not write.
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
