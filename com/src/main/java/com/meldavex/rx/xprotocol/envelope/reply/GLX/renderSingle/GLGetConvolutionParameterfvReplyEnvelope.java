/*
 * Converts the GLX GetConvolutionParameterfv reply between raw bytes, compressed stream form and a
 * RawGLGetConvolutionParameterfvReply wrapped in an envelope. The reply holds a
 * RawGLXNewSingleFloat: a count n, and either one inline float when n is 1 or a list of n floats
 * otherwise. Every method branches on n == 1 in the same way, so getSize, readBody and writeBody
 * must agree on the two layouts, and decode and encode must agree on the shorter compressed one.
 * The static factory links the GLX major opcode and this minor opcode to the class and forwards
 * readBody and decode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import java.nio.BufferUnderflowException;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetConvolutionParameterfvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetConvolutionParameterfvReplyEnvelope extends XReplyEnvelope<RawGLGetConvolutionParameterfvReply> {

    public static final IReplyFactory<RawGLGetConvolutionParameterfvReply> factory = new IReplyFactory<RawGLGetConvolutionParameterfvReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetConvolutionParameterfv;
        }

        @Override
        public GLGetConvolutionParameterfvReplyEnvelope create(int serverIndex,
                RawGLGetConvolutionParameterfvReply reply) {
            return new GLGetConvolutionParameterfvReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GLGetConvolutionParameterfvReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
                long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetConvolutionParameterfvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length,
                    buffer);
        }

        @Override
        public GLGetConvolutionParameterfvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetConvolutionParameterfvReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * Starts from the 8-byte prefix plus 4 pad bytes and the 4-byte n. For n == 1 it adds param
     * and 12 pad, for a fixed 32 bytes. Otherwise it adds 16 pad and 4 bytes per float, so n = 3
     * gives 16 + 16 + 12 = 44 and n = 0 gives 32.
     */
    public static int getSize(RawGLGetConvolutionParameterfvReply reply) {
        int size = 8 + 8;

        if (reply.single.n == 1) {
            size += 4; // param
        }

        if (reply.single.n == 1) {
            size += 12;
        }

        if (reply.single.n != 1) {
            size += 16;
        }

        if (reply.single.n != 1) {
            // Counts params.length while writeBody writes the count n, so n must equal
            // params.length whenever n is not 1.
            size += 4 * reply.single.params.length; // params
        }

        return size;
    }

    public static GLGetConvolutionParameterfvReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
            RawGLXNewSingleFloat single) {
        RawGLGetConvolutionParameterfvReply reply = new RawGLGetConvolutionParameterfvReply(clientIndex, sequenceNumber,
                single);
        return new GLGetConvolutionParameterfvReplyEnvelope(reply, serverIndex);
    }

    public static GLGetConvolutionParameterfvReplyEnvelope readBody(int serverIndex, int clientIndex,
            long sequenceNumber, int length, XByteBuffer buffer) {
        buffer.skipPAD8(4);
        // n is read as a signed int, so a count with its top bit set comes out negative.
        int n = buffer.getCARD32asInt();
        // Rejects a list count that is negative or larger than length, because the reply has only
        // length 4-byte units left for the floats. The check runs before the array is allocated. n
        // == 1 skips the check because its single float sits in the fixed part.
        if (n != 1 && (n < 0 || n > length)) {
            throw new BufferUnderflowException();
        }
        // When n is 1 the value is kept in param and params stays null; otherwise param is 0. In
        // both cases the body after n is 4 + 12 or 16 + 4n bytes.
        float param = (n == 1) ? buffer.getFLOAT32() : 0;
        if (n == 1) {
            buffer.skipPAD8(12);
        }
        if (n != 1) {
            buffer.skipPAD8(16);
        }
        // n == 0 allocates an empty array and reads no floats, leaving only the 16 pad bytes.
        float[] params = (n != 1) ? new float[n] : null;
        if (n != 1) {
            buffer.getLISTofFLOAT32(params);
        }
        RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);
        RawGLGetConvolutionParameterfvReply reply = new RawGLGetConvolutionParameterfvReply(clientIndex, sequenceNumber,
                single);
        return new GLGetConvolutionParameterfvReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes n, then either param and 12 pad bytes or 16 pad bytes and the float list, the same
     * split readBody reads.
     */
    public static void writeBody(RawGLGetConvolutionParameterfvReply response, XByteBuffer buffer) {
        buffer.putPAD8(4);
        buffer.putCARD32asInt(response.single.n);
        if (response.single.n == 1) {
            buffer.putFLOAT32(response.single.param);
        }
        if (response.single.n == 1) {
            buffer.putPAD8(12);
        }
        if (response.single.n != 1) {
            buffer.putPAD8(16);
        }
        if (response.single.n != 1) {
            buffer.putLISTofFLOAT32(response.single.params);
        }
    }

    public static GLGetConvolutionParameterfvReplyEnvelope decode(int serverIndex,
            SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The compressed form has no pad bytes: just n, then either the single float or n floats.
        // The client index and sequence number come from the caches.
        int n = buffer.decodeCARD32asInt();
        float param = (n == 1) ? buffer.decodeFLOAT32() : 0;
        // The list length is taken from the decoded n, so encode must have sent exactly n floats,
        // which holds when n equals params.length.
        float[] params = (n != 1) ? buffer.decodeLISTofFLOAT32(n) : null;

        RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);
        RawGLGetConvolutionParameterfvReply reply = new RawGLGetConvolutionParameterfvReply(clientCache.index,
                requestCache.sequenceNumber, single);
        return new GLGetConvolutionParameterfvReplyEnvelope(reply, serverIndex);
    }

    public static void encode(RawGLGetConvolutionParameterfvReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Mirrors decode's branch on n, writing the inline param for n == 1 and the whole params
        // array otherwise.
        buffer.encodeCARD32asInt(response.single.n);
        if (response.single.n == 1) {
            buffer.encodeFLOAT32(response.single.param);
        }
        if (response.single.n != 1) {
            buffer.encodeLISTofFLOAT32(response.single.params);
        }
    }

    public GLGetConvolutionParameterfvReplyEnvelope(RawGLGetConvolutionParameterfvReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        XByteBuffer buffer = output.need(getSize() - 8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
