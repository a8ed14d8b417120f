/*
 * Converts the GLX GetTexGenfv reply between the raw X wire bytes (readBody, writeBody), the
 * compressed stream (decode, encode) and the RawGLGetTexGenfvReply held by the envelope. The
 * factory lets a caller reach these methods by the GLX major and GetTexGenfv minor opcode. Every
 * path branches on the count n: exactly one float travels inline as param, and any other count
 * travels as the params list. getSize, readBody and writeBody must agree on that byte layout, and
 * encode and decode must agree on field order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexGenfvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the GLX GetTexGenfv reply.
 */
public final class GLGetTexGenfvReplyEnvelope extends XReplyEnvelope<RawGLGetTexGenfvReply> {

    public static final IReplyFactory<RawGLGetTexGenfvReply> factory = new IReplyFactory<RawGLGetTexGenfvReply>() {

        public OpCode getMajorOpCode() { return OpCode.GLX; }

        public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetTexGenfv; }

        public GLGetTexGenfvReplyEnvelope create(int serverIndex, RawGLGetTexGenfvReply response) {

            return new GLGetTexGenfvReplyEnvelope(response, serverIndex);
        }

        // The detail byte is not passed on; the body is read from the buffer alone.
        public GLGetTexGenfvReplyEnvelope readBody(
                int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {

            return GLGetTexGenfvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        public GLGetTexGenfvReplyEnvelope decode(
                int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer buffer) {

            return GLGetTexGenfvReplyEnvelope.decode(serverIndex, request, client, buffer);
        }
    };

    /**
     * Total reply size in bytes: 16 fixed bytes plus the body. With n == 1 it is 16 + 4 + 12 = 32;
     * with three floats it is 16 + 16 + 12 = 44.
     */
    public static int getSize(RawGLGetTexGenfvReply response) {

        int size = 16;
        // These branches must mirror the put calls in writeBody one for one, or the space reserved
        // in writeBody(OutputBuffer) will not match what is written.
        if (response.single.n == 1) size += 4;
        if (response.single.n == 1) size += 12;
        if (response.single.n != 1) size += 16;
        if (response.single.n != 1) size += 4 * response.single.params.length;
        return size;
    }

    public static GLGetTexGenfvReplyEnvelope create(
            int serverIndex, int clientIndex, long sequenceNumber,
            RawGLXNewSingleFloat single) {

        RawGLGetTexGenfvReply response = new RawGLGetTexGenfvReply(clientIndex, sequenceNumber, single);
        return new GLGetTexGenfvReplyEnvelope(response, serverIndex);
    }

    public static GLGetTexGenfvReplyEnvelope readBody(
            int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {

        buffer.skipPAD8(4);
        final int n = buffer.getCARD32asInt();
        // a single value is sent inline in the header, otherwise the list follows it
        final float param = n == 1 ? buffer.getFLOAT32() : 0;
        if (n == 1) buffer.skipPAD8(12);
        if (n != 1) buffer.skipPAD8(16);
        // Bounds the count before new float[n] is sized from it. For example, n = 5 with length 3
        // throws instead of reading past the reply, and n == 1 never reaches the array.
        if (n != 1 && (n < 0 || n > length)) {
            throw new IllegalArgumentException("GetTexGenfv reply count " + n + " exceeds reply length " + length);
        }
        final float[] params;
        // params stays null on the inline path, so anything reading the reply must check n before
        // using params.
        if (n != 1) buffer.getLISTofFLOAT32(params = new float[n]); else params = null;

        RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);
        RawGLGetTexGenfvReply response = new RawGLGetTexGenfvReply(clientIndex, sequenceNumber, single);
        return new GLGetTexGenfvReplyEnvelope(response, serverIndex);
    }

    /**
     * Writes all but the first 8 bytes of the reply: 4 pad bytes and n, then either the inline
     * value and 12 pad bytes or 16 pad bytes and the list. For n == 1 that is 24 bytes, which is
     * getSize minus 8.
     */
    public static void writeBody(RawGLGetTexGenfvReply response, XByteBuffer buffer) {

        buffer.putPAD8(4);
        buffer.putCARD32asInt(response.single.n);
        if (response.single.n == 1) buffer.putFLOAT32(response.single.param);
        if (response.single.n == 1) buffer.putPAD8(12);
        if (response.single.n != 1) buffer.putPAD8(16);
        if (response.single.n != 1) buffer.putLISTofFLOAT32(response.single.params);
    }

    /**
     * The compressed form holds only n and the values, with no padding. The client index and
     * sequence number come from the client state and the queued request, not from the stream.
     */
    public static GLGetTexGenfvReplyEnvelope decode(
            int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer buffer) {

        final int n = buffer.decodeCARD32asInt();
        final float param = n == 1 ? buffer.decodeFLOAT32() : 0;
        final float[] params = n != 1 ? buffer.decodeLISTofFLOAT32(n) : null;
        RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);

        RawGLGetTexGenfvReply response = new RawGLGetTexGenfvReply(client.index, request.sequenceNumber, single);
        return new GLGetTexGenfvReplyEnvelope(response, serverIndex);
    }

    public static void encode(RawGLGetTexGenfvReply response, SequenceNumberQueueEntry request, final ForwarderClientState client, XEncodeBuffer buffer) {

        buffer.encodeCARD32asInt(response.single.n);
        if (response.single.n == 1) buffer.encodeFLOAT32(response.single.param);
        if (response.single.n != 1) buffer.encodeLISTofFLOAT32(response.single.params);
    }

    public GLGetTexGenfvReplyEnvelope(RawGLGetTexGenfvReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override public int getSize() { return getSize(response); }

    @Override public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly what the static writeBody fills, which is getSize() less the first 8
        // bytes.
        XByteBuffer buffer = out.need(getSize() - 8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry request, ForwarderClientState client, XEncodeBuffer buffer) {

        encode(response, request, client, buffer);
    }
}
