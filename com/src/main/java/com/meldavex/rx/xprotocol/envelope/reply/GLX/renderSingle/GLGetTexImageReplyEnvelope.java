/*
 * Converts the GLX GetTexImage reply, made of width, height, depth and a raw image byte array,
 * between the X wire bytes (readBody, writeBody), the compressed stream (decode, encode) and the
 * RawGLGetTexImageReply the envelope holds. The factory ties the GLX major and GetTexImage minor
 * opcode to these methods. The image size is never sent separately: readBody and decode both size
 * it from a reply length in 4-byte units, and encode recomputes that length from getSize.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexImageReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the GLX GetTexImage reply.
 */
public final class GLGetTexImageReplyEnvelope extends XReplyEnvelope<RawGLGetTexImageReply> {

    public static final IReplyFactory<RawGLGetTexImageReply> factory = new IReplyFactory<RawGLGetTexImageReply>() {

        public OpCode getMajorOpCode() { return OpCode.GLX; }

        public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetTexImage; }

        public GLGetTexImageReplyEnvelope create(int serverIndex, RawGLGetTexImageReply response) {

            return new GLGetTexImageReplyEnvelope(response, serverIndex);
        }

        public GLGetTexImageReplyEnvelope readBody(
                int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {

            return GLGetTexImageReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        public GLGetTexImageReplyEnvelope decode(
                int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer buffer) {

            return GLGetTexImageReplyEnvelope.decode(serverIndex, request, client, buffer);
        }
    };

    /**
     * The 32 fixed bytes plus the image and the pad bytes XByteBuffer.pad gives for its length.
     * Both encode and writeBody(OutputBuffer) derive their counts from this total.
     */
    public static int getSize(RawGLGetTexImageReply response) {

        int size = 32;
        size += response.image.length;
        size += XByteBuffer.pad(response.image.length);
        return size;
    }

    public static GLGetTexImageReplyEnvelope create(
            int serverIndex, int clientIndex, long sequenceNumber,
            int width, int height, int depth, byte[] image) {

        RawGLGetTexImageReply response = new RawGLGetTexImageReply(clientIndex, sequenceNumber, width, height, depth, image);
        return new GLGetTexImageReplyEnvelope(response, serverIndex);
    }

    public static GLGetTexImageReplyEnvelope readBody(
            int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {

        // Skips 8 bytes before the three dimensions and 4 after them, matching the 24 bytes
        // writeBody emits before the image.
        buffer.skipPAD8(8);
        final int width = buffer.getINT32();
        final int height = buffer.getINT32();
        final int depth = buffer.getINT32();
        buffer.skipPAD8(4);
        // the reply length is counted in 4-byte units
        final byte[] image = new byte[length << 2];
        buffer.getLISTofCARD8asByte(image, true);

        RawGLGetTexImageReply response = new RawGLGetTexImageReply(clientIndex, sequenceNumber, width, height, depth, image);
        return new GLGetTexImageReplyEnvelope(response, serverIndex);
    }

    /**
     * Writes all but the first 8 reply bytes, in the same order readBody consumes them.
     */
    public static void writeBody(RawGLGetTexImageReply response, XByteBuffer buffer) {

        buffer.putPAD8(8);
        buffer.putINT32(response.width);
        buffer.putINT32(response.height);
        buffer.putINT32(response.depth);
        buffer.putPAD8(4);
        buffer.putLISTofCARD8asByte(response.image, true);
    }

    public static GLGetTexImageReplyEnvelope decode(
            int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer buffer) {

        // The length comes first in the compressed stream because the image size is derived from
        // it. The wire path gets length from its caller instead.
        final int length = buffer.decodeLength();
        final int width = buffer.decodeINT32();
        final int height = buffer.decodeINT32();
        final int depth = buffer.decodeINT32();
        final byte[] image = buffer.decodeLISTofCARD8asByte(length << 2);

        RawGLGetTexImageReply response = new RawGLGetTexImageReply(client.index, request.sequenceNumber, width, height, depth, image);
        return new GLGetTexImageReplyEnvelope(response, serverIndex);
    }

    public static void encode(RawGLGetTexImageReply response, SequenceNumberQueueEntry request, final ForwarderClientState client, XEncodeBuffer buffer) {

        // Turns the byte size back into 4-byte units. For example, a getSize of 48 gives (48 - 32)
        // >> 2 = 4, so decode reads 4 << 2 = 16 image bytes.
        final int length = (getSize(response) - 32) >> 2;
        buffer.encodeLength(length);
        buffer.encodeINT32(response.width);
        buffer.encodeINT32(response.height);
        buffer.encodeINT32(response.depth);
        buffer.encodeLISTofCARD8asByte(response.image);
    }

    public GLGetTexImageReplyEnvelope(RawGLGetTexImageReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override public int getSize() { return getSize(response); }

    @Override public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Requests getSize() - 8 bytes, the amount the static writeBody fills after the first 8
        // reply bytes.
        XByteBuffer buffer = out.need(getSize() - 8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry request, ForwarderClientState client, XEncodeBuffer buffer) {

        encode(response, request, client, buffer);
    }
}
