/*
 * Converts the GLX GetFloatv reply between its raw wire layout and the compressed stream, where a
 * count n chooses between one inline 4-byte float and a trailing float list. The factory is
 * registered under the GLX major opcode and this minor opcode, with wire input sent to readBody
 * and compressed input to decode. Each of these wraps a RawGLXNewSingleFloat in a new envelope.
 * writeBody reproduces the layout readBody parses, inside a buffer sized from getSize, and encode
 * writes the count and values in the order decode reads them.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetFloatvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetFloatvReplyEnvelope extends XReplyEnvelope<RawGLGetFloatvReply> {
    /**
     * readBody ignores the detail byte; length is passed on so the float list count can be
     * bounded.
     */
    public static final IReplyFactory<RawGLGetFloatvReply> factory = new IReplyFactory<RawGLGetFloatvReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetFloatv;
        }

        @Override
        public GLGetFloatvReplyEnvelope create(int serverIndex, RawGLGetFloatvReply reply) {
            return new GLGetFloatvReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GLGetFloatvReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetFloatvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLGetFloatvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetFloatvReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };
    /**
     * Gives 16 + 4 + 12 = 32 when n == 1. Otherwise it gives 32 plus 4 bytes per float, so n == 4
     * yields 48 and a 40-byte body. params is dereferenced only when n != 1, and readBody always
     * supplies an array in that case.
     */
    public static int getSize(RawGLGetFloatvReply reply) {
        int size = 16;
        if (reply.single.n == 1) {
            size += 4;
        }
        if (reply.single.n == 1) {
            size += 12;
        }
        if (reply.single.n != 1) {
            size += 16;
        }
        if (reply.single.n != 1) {
            size += 4 * reply.single.params.length;
        }
        return size;
    }
    public static GLGetFloatvReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleFloat single) {
        RawGLGetFloatvReply reply = new RawGLGetFloatvReply(clientIndex, sequenceNumber, single);
        return new GLGetFloatvReplyEnvelope(reply, serverIndex);
    }
    public static GLGetFloatvReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // These 4 pad bytes match the putPAD8(4) that writeBody emits before the count.
        buffer.skipPAD8(4);
        // A single value is carried in the header; otherwise the list follows it.
        int n = buffer.getCARD32asInt();
        // The float is read only when n == 1 so that the stream position matches writeBody;
        // otherwise param is 0.0F.
        float param = n==1 ? buffer.getFLOAT32() : 0.0F;
        if (n == 1) {
            buffer.skipPAD8(12);
        }
        if (n != 1) {
            buffer.skipPAD8(16);
        }
        float[] params;
        if (n != 1) {
            // Floats are 4 bytes each, so the count is bounded by length itself, not by a fraction
            // of it. Wire counts above 2^31 - 1 read as negative and are printed unsigned. The
            // check runs before the array is allocated, and n == 0 yields an empty array rather
            // than null.
            if (n < 0 || n > length) {
                throw new IllegalArgumentException("GLX reply list count " + (n & 0xFFFFFFFFL) + " exceeds reply length " + length);
            }
            params = new float[n];
            buffer.getLISTofFLOAT32(params);
        } else {
            params = null;
        }
        RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);
        RawGLGetFloatvReply reply = new RawGLGetFloatvReply(clientIndex, sequenceNumber, single);
        return new GLGetFloatvReplyEnvelope(reply, serverIndex);
    }
    /**
     * The exact inverse of readBody. For n == 1 the body is 4 pad, count, float and 12 pad, 24
     * bytes in all, which matches getSize() - 8.
     */
    public static void writeBody(RawGLGetFloatvReply response, XByteBuffer buffer) {
        buffer.putPAD8(4);
        buffer.putCARD32asInt(response.single.n);
        if (response.single.n==1) {
            buffer.putFLOAT32(response.single.param);
        }
        if (response.single.n==1) {
            buffer.putPAD8(12);
        }
        if (response.single.n != 1) {
            buffer.putPAD8(16);
        }
        if (response.single.n != 1) {
            buffer.putLISTofFLOAT32(response.single.params);
        }
    }
    /**
     * The compressed stream holds no padding. The client index and sequence number come from the
     * caches, so the caller must pass the entries that belong to this reply.
     */
    public static GLGetFloatvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int n = buffer.decodeCARD32asInt();
        float param = n==1 ? buffer.decodeFLOAT32() : 0.0f;
        float[] params = n != 1 ? buffer.decodeLISTofFLOAT32(n) : null;
        RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);
        RawGLGetFloatvReply reply = new RawGLGetFloatvReply(clientCache.index, requestCache.sequenceNumber, single);
        return new GLGetFloatvReplyEnvelope(reply, serverIndex);
    }
    /**
     * Emits the count followed by either the float or the list; decode depends on this exact
     * order.
     */
    public static void encode(RawGLGetFloatvReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(response.single.n);
        if (response.single.n==1) {
            buffer.encodeFLOAT32(response.single.param);
        }
        if (response.single.n != 1) {
            buffer.encodeLISTofFLOAT32(response.single.params);
        }
    }

    public GLGetFloatvReplyEnvelope(RawGLGetFloatvReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Requests the body only, since 8 bytes counted in getSize are not written by
        // writeBody(response, buffer).
        XByteBuffer buffer = output.need(this.getSize()-8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
