/*
 * Carries the reply to the GLX single request GetObjectParameterfvARB as float data and converts
 * it between three forms: the raw X wire layout (readBody/writeBody), a compact stream without
 * padding (decode/encode), and the RawGLGetObjectParameterfvARBReply value held by the envelope.
 * The static factory ties the GLX major opcode and this minor opcode to the static readers. In
 * every form the element count n picks the shape: n == 1 carries one value inline, and any other n
 * carries a list of n floats after the fixed part. getSize, writeBody and readBody must agree byte
 * for byte on that layout.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetObjectParameterfvARBReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetObjectParameterfvReplyEnvelope extends XReplyEnvelope<RawGLGetObjectParameterfvARBReply> {
    /**
     * Lookup object for replies matched to the GLX major opcode and this minor opcode; its
     * readBody drops the data2 byte, which this reply never reads.
     */
    static public final IReplyFactory<RawGLGetObjectParameterfvARBReply> factory = new IReplyFactory<RawGLGetObjectParameterfvARBReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetObjectParameterfvARB;
        }

        @Override
        public GLGetObjectParameterfvReplyEnvelope create(int serverIndex, RawGLGetObjectParameterfvARBReply response) {
            return new GLGetObjectParameterfvReplyEnvelope(response, serverIndex);
        }

        @Override
        public GLGetObjectParameterfvReplyEnvelope readBody(int serverIndex, int clientIndex, byte data2, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetObjectParameterfvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLGetObjectParameterfvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientState, XDecodeBuffer buffer) {
            return GLGetObjectParameterfvReplyEnvelope.decode(serverIndex, requestCache, clientState, buffer);
        }
    };

    /**
     * Total reply size in bytes: 16 fixed, then for n == 1 a 4-byte value plus 12 pad bytes (32 in
     * all), otherwise 16 pad bytes plus 4 per list element, e.g. n = 3 gives 16 + 16 + 12 = 44 and
     * n = 0 gives 32; for n != 1, params must be non-null.
     */
    public static int getSize(RawGLGetObjectParameterfvARBReply response) {
        int size = 8 * 2;

        if(response.single.n == 1) {
            size += 4 * 1;
        }
        if(response.single.n == 1) {
            size += 12 * 1; // alignment
        }
        if(response.single.n != 1) {
            size += 16 * 1; //alignment
        }
        if(response.single.n != 1) {
            size += 4 * response.single.params.length;
        }

        return size;
    }

    static public GLGetObjectParameterfvReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleFloat single) {
        RawGLGetObjectParameterfvARBReply response = new RawGLGetObjectParameterfvARBReply(clientIndex, sequenceNumber, single);
        return new GLGetObjectParameterfvReplyEnvelope(response, serverIndex);
    }

    static public GLGetObjectParameterfvReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // Skips 4 bytes, then reads the count, in the same order writeBody writes them.
        buffer.skipPAD8(4);
        int n = buffer.getCARD32asInt();
        // A negative count, or a list count above the length argument, is refused before an array
        // of that size is allocated; n == 1 is exempt because its value sits inline.
        if(n < 0 || (n != 1 && n > length)) {
            throw new IllegalArgumentException("invalid element count " + n + " for reply length " + length);
        }
        // In the other case param stays 0 and params null, so users of RawGLXNewSingleFloat must
        // branch on n just as this method does.
        float param;
        if(n == 1) {
            param = buffer.getFLOAT32();
        } else {
            param = 0;
        }
        if(n == 1) {
            buffer.skipPAD8(12);
        }
        // Both branches take 16 bytes after the count (4 value + 12 pad, or 16 pad), so any list
        // always starts at the same offset.
        if(n != 1) {
            buffer.skipPAD8(16);
        }
        float[] params;
        if(n != 1) {
            params = new float[n];
            buffer.getLISTofFLOAT32(params);
        } else {
            params = null;
        }
        RawGLXNewSingleFloat rawGLXNewSingleFloat = new RawGLXNewSingleFloat(n, param, params);

        RawGLGetObjectParameterfvARBReply response = new RawGLGetObjectParameterfvARBReply(clientIndex, sequenceNumber, rawGLXNewSingleFloat);
        return new GLGetObjectParameterfvReplyEnvelope(response, serverIndex);
    }

    static public void writeBody(RawGLGetObjectParameterfvARBReply response, XByteBuffer buffer) {
        // Writes exactly getSize(response) - 8 bytes, e.g. 24 when n == 1: 4 pad, 4 count, 4
        // value, 12 pad.
        buffer.putPAD8(4);
        buffer.putCARD32asInt(response.single.n);
        if(response.single.n == 1) {
            buffer.putFLOAT32(response.single.param);
        }
        if(response.single.n == 1) {
            buffer.putPAD8(12);
        }
        if(response.single.n != 1) {
            buffer.putPAD8(16);
        }
        if(response.single.n != 1) {
            buffer.putLISTofFLOAT32(response.single.params);
        }
    }

    /**
     * Compact form with no padding: count, then either the single value or n list elements; the
     * client index and sequence number come from clientState and the cache entry, not from the
     * stream.
     */
    static public GLGetObjectParameterfvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry cache, ForwarderClientState clientState, XDecodeBuffer buffer) {
        int n = buffer.decodeCARD32asInt();
        float param;
        if(n == 1) {
            param = buffer.decodeFLOAT32();
        } else {
            param = 0;
        }
        float[] params;
        if(n != 1) {
            params = buffer.decodeLISTofFLOAT32(n);
        } else {
            params = null;
        }
        RawGLXNewSingleFloat rawGLXNewSingleFloat = new RawGLXNewSingleFloat(n, param, params);

        RawGLGetObjectParameterfvARBReply response = new RawGLGetObjectParameterfvARBReply(clientState.index, cache.sequenceNumber, rawGLXNewSingleFloat);
        return new GLGetObjectParameterfvReplyEnvelope(response, serverIndex);
    }

    static public void encode(RawGLGetObjectParameterfvARBReply response, SequenceNumberQueueEntry cache, ForwarderClientState clientState, XEncodeBuffer buffer) {
        // Must emit fields in the order decode reads them, or every later value in the stream is
        // misread.
        buffer.encodeCARD32asInt(response.single.n);
        if(response.single.n == 1) {
            buffer.encodeFLOAT32(response.single.param);
        }
        if(response.single.n != 1) {
            buffer.encodeLISTofFLOAT32(response.single.params);
        }
    }

    public GLGetObjectParameterfvReplyEnvelope(RawGLGetObjectParameterfvARBReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves only the body, which is 8 bytes shorter than getSize, and writes it there.
        XByteBuffer byteBuffer = buffer.need(getSize() - 8);
        writeBody(response, byteBuffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry cache, ForwarderClientState clientState, XEncodeBuffer buffer) {
        encode(response, cache, clientState, buffer);
    }
}
