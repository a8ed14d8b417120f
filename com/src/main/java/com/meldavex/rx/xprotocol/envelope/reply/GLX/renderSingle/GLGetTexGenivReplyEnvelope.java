/*
 * Moves the GLX GetTexGeniv reply between three forms: the X wire bytes (readBody, writeBody), the
 * compressed stream (decode, encode) and the RawGLGetTexGenivReply the envelope wraps. The factory
 * exposes them under the GLX major and GetTexGeniv minor opcode. Each path splits on n from
 * RawGLXNewSingleInteger: a count of one carries a single INT32 in param, and every other count
 * carries the params array. The wire readers and writers and getSize share one layout, while the
 * compressed pair only has to keep the same field order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexGenivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the GLX GetTexGeniv reply.
 */
public final class GLGetTexGenivReplyEnvelope extends XReplyEnvelope<RawGLGetTexGenivReply> {

    public static final IReplyFactory<RawGLGetTexGenivReply> factory = new IReplyFactory<RawGLGetTexGenivReply>() {

        public OpCode getMajorOpCode() { return OpCode.GLX; }

        public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetTexGeniv; }

        public GLGetTexGenivReplyEnvelope create(int serverIndex, RawGLGetTexGenivReply response) {

            return new GLGetTexGenivReplyEnvelope(response, serverIndex);
        }

        // Only the index, sequence number, length and buffer reach the static reader; detail is
        // dropped.
        public GLGetTexGenivReplyEnvelope readBody(
                int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {

            return GLGetTexGenivReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        public GLGetTexGenivReplyEnvelope decode(
                int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer buffer) {

            return GLGetTexGenivReplyEnvelope.decode(serverIndex, request, client, buffer);
        }
    };

    /**
     * Sums the 16 fixed bytes and the body. A count of one gives 16 + 4 + 12 = 32, and a list of
     * two ints gives 16 + 16 + 8 = 40.
     */
    public static int getSize(RawGLGetTexGenivReply response) {

        int size = 16;
        if (response.single.n == 1) size += 4;
        if (response.single.n == 1) size += 12;
        // The n != 1 branches dereference params, so a reply built with a count other than one
        // needs a params array.
        if (response.single.n != 1) size += 16;
        if (response.single.n != 1) size += 4 * response.single.params.length;
        return size;
    }

    public static GLGetTexGenivReplyEnvelope create(
            int serverIndex, int clientIndex, long sequenceNumber,
            RawGLXNewSingleInteger single) {

        RawGLGetTexGenivReply response = new RawGLGetTexGenivReply(clientIndex, sequenceNumber, single);
        return new GLGetTexGenivReplyEnvelope(response, serverIndex);
    }

    /**
     * length is the value handed in by the caller, and here it only serves to bound the list
     * count.
     */
    public static GLGetTexGenivReplyEnvelope readBody(
            int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {

        buffer.skipPAD8(4);
        final int n = buffer.getCARD32asInt();
        // a single value is sent inline in the header, otherwise the list follows it
        final int param = n == 1 ? buffer.getINT32() : 0;
        if (n == 1) buffer.skipPAD8(12);
        if (n != 1) buffer.skipPAD8(16);
        // Stops a negative or oversized count from sizing the int array. For example, n = 10
        // against length 4 throws before any list bytes are read.
        if (n != 1 && (n < 0 || n > length)) {
            throw new IllegalArgumentException("GetTexGeniv reply count " + n + " exceeds reply length " + length);
        }
        final int[] params;
        // Leaves params null when the inline value was taken, which matches what decode produces
        // for the same count.
        if (n != 1) buffer.getLISTofINT32(params = new int[n]); else params = null;

        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
        RawGLGetTexGenivReply response = new RawGLGetTexGenivReply(clientIndex, sequenceNumber, single);
        return new GLGetTexGenivReplyEnvelope(response, serverIndex);
    }

    /**
     * Fills everything after the first 8 reply bytes in the order readBody skips and reads them. A
     * count of one yields 4 + 4 + 4 + 12 = 24 bytes.
     */
    public static void writeBody(RawGLGetTexGenivReply response, XByteBuffer buffer) {

        buffer.putPAD8(4);
        buffer.putCARD32asInt(response.single.n);
        if (response.single.n == 1) buffer.putINT32(response.single.param);
        if (response.single.n == 1) buffer.putPAD8(12);
        if (response.single.n != 1) buffer.putPAD8(16);
        if (response.single.n != 1) buffer.putLISTofINT32(response.single.params);
    }

    /**
     * No padding or length appears in the compressed stream, only n followed by either one int or
     * n ints. The client and the queued request supply the index and sequence number.
     */
    public static GLGetTexGenivReplyEnvelope decode(
            int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer buffer) {

        final int n = buffer.decodeCARD32asInt();
        final int param = n == 1 ? buffer.decodeINT32() : 0;
        final int[] params = n != 1 ? buffer.decodeLISTofINT32(n) : null;
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);

        RawGLGetTexGenivReply response = new RawGLGetTexGenivReply(client.index, request.sequenceNumber, single);
        return new GLGetTexGenivReplyEnvelope(response, serverIndex);
    }

    /**
     * Writes n first because decode needs it to pick between the inline value and the list.
     */
    public static void encode(RawGLGetTexGenivReply response, SequenceNumberQueueEntry request, final ForwarderClientState client, XEncodeBuffer buffer) {

        buffer.encodeCARD32asInt(response.single.n);
        if (response.single.n == 1) buffer.encodeINT32(response.single.param);
        if (response.single.n != 1) buffer.encodeLISTofINT32(response.single.params);
    }

    public GLGetTexGenivReplyEnvelope(RawGLGetTexGenivReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override public int getSize() { return getSize(response); }

    @Override public void writeBody(OutputBuffer<XByteBuffer> out) {
        // The static writeBody omits the first 8 reply bytes, so only getSize() - 8 bytes are
        // requested.
        XByteBuffer buffer = out.need(getSize() - 8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry request, ForwarderClientState client, XEncodeBuffer buffer) {

        encode(response, request, client, buffer);
    }
}
