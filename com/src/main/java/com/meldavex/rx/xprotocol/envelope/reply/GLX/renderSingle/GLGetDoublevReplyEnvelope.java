/*
 * Converts the GLX GetDoublev reply between its raw wire layout and the compressed stream, where a
 * count n chooses between one inline 8-byte double and a trailing list of doubles. The factory is
 * registered under the GLX major opcode and this minor opcode. It routes wire input to readBody
 * and compressed input to decode, and both wrap a RawGLXNewSingleDouble in a new envelope.
 * writeBody produces the layout readBody expects, in a buffer sized by getSize, while encode
 * writes only what decode reads, in matching order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleDouble;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetDoublevReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetDoublevReplyEnvelope extends XReplyEnvelope<RawGLGetDoublevReply> {
    /**
     * readBody does not use the detail byte here; length is forwarded so the list count can be
     * checked against it.
     */
    public static final IReplyFactory<RawGLGetDoublevReply> factory = new IReplyFactory<RawGLGetDoublevReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetDoublev;
        }

        @Override
        public GLGetDoublevReplyEnvelope create(int serverIndex, RawGLGetDoublevReply reply) {
            return new GLGetDoublevReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GLGetDoublevReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetDoublevReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLGetDoublevReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetDoublevReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };
    /**
     * Because the single double takes 8 bytes, the n == 1 case pads with 8 rather than 12 and
     * still totals 16 + 8 + 8 = 32. For n != 1 each element adds 8, so n == 2 gives 16 + 16 + 16 =
     * 48 and a 40-byte body.
     */
    public static int getSize(RawGLGetDoublevReply reply) {
        int size = 16;
        if (reply.single.n == 1) {
            size += 8;
        }
        if (reply.single.n == 1) {
            size += 8;
        }
        if (reply.single.n != 1) {
            size += 16;
        }
        if (reply.single.n != 1) {
            size += 8 * reply.single.params.length;
        }
        return size;
    }
    public static GLGetDoublevReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleDouble single) {
        RawGLGetDoublevReply reply = new RawGLGetDoublevReply(clientIndex, sequenceNumber, single);
        return new GLGetDoublevReplyEnvelope(reply, serverIndex);
    }
    public static GLGetDoublevReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // These 4 pad bytes match the putPAD8(4) that writeBody emits before the count.
        buffer.skipPAD8(4);
        // A single value is carried in the header; otherwise the list follows it.
        int n = buffer.getCARD32asInt();
        // Reading the double only when n == 1 keeps the buffer position aligned with writeBody;
        // otherwise param is 0.0.
        double param = n==1 ? buffer.getFLOAT64() : 0.0;
        if (n == 1) {
            buffer.skipPAD8(8);
        }
        if (n != 1) {
            buffer.skipPAD8(16);
        }
        double[] params;
        if (n != 1) {
            // Each double occupies 8 bytes, twice the 4 of an int list entry, so the count is
            // bounded by length / 2. Negative values come from wire counts above 2^31 - 1 and are
            // printed unsigned. The check runs before the array is allocated. n == 0 yields an
            // empty array rather than null.
            if (n < 0 || n > length / 2) {
                throw new IllegalArgumentException("GLX reply list count " + (n & 0xFFFFFFFFL) + " exceeds reply length " + length);
            }
            params = new double[n];
            buffer.getLISTofFLOAT64(params);
        } else {
            params = null;
        }
        RawGLXNewSingleDouble single = new RawGLXNewSingleDouble(n, param, params);
        RawGLGetDoublevReply reply = new RawGLGetDoublevReply(clientIndex, sequenceNumber, single);
        return new GLGetDoublevReplyEnvelope(reply, serverIndex);
    }
    /**
     * Mirrors readBody byte for byte. For n == 1 the body is 4 pad, count, 8-byte value and 8 pad,
     * 24 bytes in all, which equals getSize() - 8.
     */
    public static void writeBody(RawGLGetDoublevReply response, XByteBuffer buffer) {
        buffer.putPAD8(4);
        buffer.putCARD32asInt(response.single.n);
        if (response.single.n==1) {
            buffer.putFLOAT64(response.single.param);
        }
        if (response.single.n==1) {
            buffer.putPAD8(8);
        }
        if (response.single.n != 1) {
            buffer.putPAD8(16);
        }
        if (response.single.n != 1) {
            buffer.putLISTofFLOAT64(response.single.params);
        }
    }
    /**
     * No padding is present in the compressed stream. The client index and sequence number are
     * taken from the caches, so they must be the entries for this reply.
     */
    public static GLGetDoublevReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int n = buffer.decodeCARD32asInt();
        double param = n==1 ? buffer.decodeFLOAT64() : 0.0;
        double[] params = n != 1 ? buffer.decodeLISTofFLOAT64(n) : null;
        RawGLXNewSingleDouble single = new RawGLXNewSingleDouble(n, param, params);
        RawGLGetDoublevReply reply = new RawGLGetDoublevReply(clientCache.index, requestCache.sequenceNumber, single);
        return new GLGetDoublevReplyEnvelope(reply, serverIndex);
    }
    /**
     * Writes the count, then either the single double or the list, in the order decode reads them.
     */
    public static void encode(RawGLGetDoublevReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(response.single.n);
        if (response.single.n==1) {
            buffer.encodeFLOAT64(response.single.param);
        }
        if (response.single.n != 1) {
            buffer.encodeLISTofFLOAT64(response.single.params);
        }
    }

    public GLGetDoublevReplyEnvelope(RawGLGetDoublevReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Requests only the body; 8 of the bytes counted by getSize are not written by
        // writeBody(response, buffer).
        XByteBuffer buffer = output.need(this.getSize()-8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
