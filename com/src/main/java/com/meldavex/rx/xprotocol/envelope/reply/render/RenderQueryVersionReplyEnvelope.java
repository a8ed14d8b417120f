/*
 * Converts a Render QueryVersion reply, which carries only a major and a minor version number,
 * between its in-memory form and both the uncompressed and compressed byte forms. The factory
 * binds readBody and decode to the RENDER major opcode and the QueryVersion minor opcode, ignoring
 * the detail byte it is handed. The instance methods delegate to the static writeBody and encode.
 * The reply always has a fixed size of 32 bytes.
 */
package com.meldavex.rx.xprotocol.envelope.reply.render;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryVersionReply;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RenderQueryVersionReplyEnvelope extends XReplyEnvelope<RawRenderQueryVersionReply> {
    public static final IReplyFactory<RawRenderQueryVersionReply> factory = new IReplyFactory<RawRenderQueryVersionReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RENDER;
        }

        @Override
        public Enum getMinorOpCode() {
            return RenderOpCode.QueryVersion;
        }

        @Override
        public RenderQueryVersionReplyEnvelope create(int server, RawRenderQueryVersionReply response) {
            return new RenderQueryVersionReplyEnvelope(response, server);
        }

        @Override
        public RenderQueryVersionReplyEnvelope readBody(int server, int clientId, byte detail, long sequenceNumber, int length, XByteBuffer buf) {
            // The length argument is not passed on because this reply's size is fixed.
            return RenderQueryVersionReplyEnvelope.readBody(server, clientId, sequenceNumber, buf);
        }

        @Override
        public RenderQueryVersionReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XDecodeBuffer buf) {
            return RenderQueryVersionReplyEnvelope.decode(server, request, clientCache, buf);
        }
    };

    public static RenderQueryVersionReplyEnvelope create(int server, int clientId, long sequenceNumber, int major, int minor) {
        RawRenderQueryVersionReply response = new RawRenderQueryVersionReply(clientId, sequenceNumber, major, minor);
        return new RenderQueryVersionReplyEnvelope(response, server);
    }

    /**
     * Reading starts after the first 8 header bytes; the two 4-byte version numbers plus 16 pad
     * bytes make up the remaining 24 bytes.
     */
    public static RenderQueryVersionReplyEnvelope readBody(int server, int clientId, long sequenceNumber, XByteBuffer buf) {
        int major = buf.getCARD32asInt();
        int minor = buf.getCARD32asInt();
        buf.skipPAD8(16);

        RawRenderQueryVersionReply response = new RawRenderQueryVersionReply(clientId, sequenceNumber, major, minor);
        return new RenderQueryVersionReplyEnvelope(response, server);
    }

    /**
     * Mirrors readBody field for field. The 4 + 4 + 16 bytes written here match the 24 bytes the
     * instance writeBody requests.
     */
    public static void writeBody(RawRenderQueryVersionReply response, XByteBuffer buf) {
        buf.putCARD32asInt(response.major);
        buf.putCARD32asInt(response.minor);
        buf.putPAD8(16);
    }

    /**
     * The compressed form holds only the two version numbers, with no pad bytes. The client id and
     * sequence number are taken from clientCache.index and the pending request.
     */
    public static RenderQueryVersionReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XDecodeBuffer buf) {
        int major = buf.decodeCARD32asInt();
        int minor = buf.decodeCARD32asInt();

        RawRenderQueryVersionReply reply = new RawRenderQueryVersionReply(clientCache.index, request.sequenceNumber, major, minor);
        return new RenderQueryVersionReplyEnvelope(reply, server);
    }

    /**
     * The order must match decode: major first, then minor. The request and clientCache arguments
     * are not used.
     */
    public static void encode(RawRenderQueryVersionReply response, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer buf) {
        buf.encodeCARD32asInt(response.major);
        buf.encodeCARD32asInt(response.minor);
    }

    public RenderQueryVersionReplyEnvelope(RawRenderQueryVersionReply response, int server) {
        super(response, server);
    }

    @Override
    public int getSize() {
        // The reply has no variable part, so its size is always 32 bytes whatever the version
        // values are.
        return 32;
    }


    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // 24 is getSize() minus the first 8 header bytes, which are not written here.
        XByteBuffer buf = output.need(24);
        writeBody(response, buf);
    }

    @Override
    public void encode(SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer buf) {
        encode(response, request, clientCache, buf);
    }
}
