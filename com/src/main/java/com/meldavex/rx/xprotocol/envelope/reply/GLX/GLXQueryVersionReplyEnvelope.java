/*
 * Converts a GLX QueryVersion reply between raw X11 wire bytes (readBody/writeBody), the
 * compressed stream (decode/encode), and a RawGLXQueryVersionReply held by the envelope. The
 * static factory ties it to the GLX major and QueryVersion minor opcodes. The reply has a fixed
 * 32-byte size: an 8-byte header, a major and a minor version as CARD32 values, and 16 padding
 * bytes. Only the two version numbers go through the compressed stream, and decode rebuilds the
 * client index and sequence number from the caches.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXQueryVersionReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXQueryVersionReplyEnvelope extends XReplyEnvelope<RawGLXQueryVersionReply> {

    /**
     * readBody here ignores both replyLength and originalData because this reply has no
     * variable-length part to size.
     */
    public final static IReplyFactory<RawGLXQueryVersionReply> factory = new IReplyFactory<RawGLXQueryVersionReply>() {

        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_QueryVersion;
        }

        public GLXQueryVersionReplyEnvelope create(int serverIndex, RawGLXQueryVersionReply response) {
            return new GLXQueryVersionReplyEnvelope(response, serverIndex);
        }

        @Override
        public GLXQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, byte originalData, long sequenceNumber, int replyLength, XByteBuffer buffer) {
            return GLXQueryVersionReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }

        public GLXQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLXQueryVersionReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * The min argument becomes the reply's minor version.
     */
    public static GLXQueryVersionReplyEnvelope create(int serverIndex, int targetIndex, long sequenceNumber, int major, int min) {
        RawGLXQueryVersionReply response = new RawGLXQueryVersionReply(targetIndex, sequenceNumber, major, min);
        return new GLXQueryVersionReplyEnvelope(response, serverIndex);
    }

    /**
     * Reads the 24 body bytes that follow the 8-byte header: major, minor, then 16 padding bytes.
     * The order must match writeBody, or major and minor would swap places on a round trip.
     */
    public static GLXQueryVersionReplyEnvelope readBody(int serverIndex, int targetIndex, long sequenceNumber, XByteBuffer buffer) {

        int major = buffer.getCARD32asInt();
        int min = buffer.getCARD32asInt();
        buffer.skipPAD8(16);

        RawGLXQueryVersionReply response = new RawGLXQueryVersionReply(targetIndex, sequenceNumber, major, min);
        return new GLXQueryVersionReplyEnvelope(response, serverIndex);
    }

    /**
     * Emits exactly 24 bytes, which is what the instance writeBody reserves.
     */
    public static void writeBody(RawGLXQueryVersionReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.major);
        buffer.putCARD32asInt(response.minor);
        buffer.putPAD8(16);
    }

    /**
     * Reads the two values in the order encode writes them; the caches supply the target index and
     * sequence number instead.
     */
    public static GLXQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        int major = buffer.decodeCARD32asInt();
        int minor = buffer.decodeCARD32asInt();

        RawGLXQueryVersionReply response = new RawGLXQueryVersionReply(clientCache.index, requestCache.sequenceNumber, major, minor);
        return new GLXQueryVersionReplyEnvelope(response, serverIndex);
    }

    public static void encode(RawGLXQueryVersionReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(response.major);
        buffer.encodeCARD32asInt(response.minor);
    }

    public GLXQueryVersionReplyEnvelope(RawGLXQueryVersionReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        // The size is fixed at 32 bytes whatever the version values are, since nothing in the
        // reply varies in length.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves 32 - 8 = 24 bytes: the body only, since the 8 header bytes are not written
        // here.
        XByteBuffer fixed = buffer.need(32 - 8);

        writeBody(response, fixed);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
