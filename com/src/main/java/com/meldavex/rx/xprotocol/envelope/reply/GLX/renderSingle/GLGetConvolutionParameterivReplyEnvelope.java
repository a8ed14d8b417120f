/*
 * Converts the GLX GetConvolutionParameteriv reply between its raw wire layout and the compressed
 * stream, where a count n chooses between one inline integer and a trailing integer list. The
 * factory is keyed by the GLX major opcode and this minor opcode. It sends wire reads to readBody
 * and compressed reads to decode, and each of these builds a RawGLXNewSingleInteger inside a new
 * envelope. Going the other way, writeBody lays out exactly the bytes readBody consumes, in a
 * buffer sized from getSize, while encode emits only the fields decode reads back, in the same
 * order.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetConvolutionParameterivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetConvolutionParameterivReplyEnvelope extends XReplyEnvelope<RawGLGetConvolutionParameterivReply> {
    /**
     * readBody ignores the detail byte for this reply; length is passed on so that the list count
     * can be bounded before any allocation.
     */
    public static final IReplyFactory<RawGLGetConvolutionParameterivReply> factory = new IReplyFactory<RawGLGetConvolutionParameterivReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetConvolutionParameteriv;
        }

        @Override
        public GLGetConvolutionParameterivReplyEnvelope create(int serverIndex, RawGLGetConvolutionParameterivReply reply) {
            return new GLGetConvolutionParameterivReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GLGetConvolutionParameterivReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetConvolutionParameterivReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLGetConvolutionParameterivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetConvolutionParameterivReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };
    /**
     * Starts at 16 and adds the part that depends on n, so that getSize minus 8 equals the body
     * writeBody produces. With n == 1 the result is always 32. With n == 3 it is 16 + 16 + 4 * 3 =
     * 44, which gives a 36-byte body of 4 pad, 4 count, 16 pad and 12 list bytes. params is read
     * only when n != 1, and readBody always supplies an array in that case.
     */
    public static int getSize(RawGLGetConvolutionParameterivReply reply) {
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
    public static GLGetConvolutionParameterivReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleInteger single) {
        RawGLGetConvolutionParameterivReply reply = new RawGLGetConvolutionParameterivReply(clientIndex, sequenceNumber, single);
        return new GLGetConvolutionParameterivReplyEnvelope(reply, serverIndex);
    }
    public static GLGetConvolutionParameterivReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // These 4 pad bytes match the putPAD8(4) that writeBody emits before the count.
        buffer.skipPAD8(4);
        // A single value is carried in the header; otherwise the list follows it.
        int n = buffer.getCARD32asInt();
        // param is read only when n == 1, which keeps the stream position in step with writeBody;
        // in every other case param stays 0.
        int param = n==1 ? buffer.getINT32() : 0;
        if (n == 1) {
            buffer.skipPAD8(12);
        }
        if (n != 1) {
            buffer.skipPAD8(16);
        }
        int[] params;
        if (n != 1) {
            // The count is read as a signed int, so a wire value above 2^31 - 1 arrives negative
            // and the message prints it unsigned: 0x80000000 is shown as 2147483648. Such a count,
            // or one larger than length, is rejected before the array is allocated. n == 0 passes
            // the check and yields an empty array rather than null.
            if (n < 0 || n > length) {
                throw new IllegalArgumentException("GLX reply list count " + (n & 0xFFFFFFFFL) + " exceeds reply length " + length);
            }
            params = new int[n];
            buffer.getLISTofINT32(params);
        } else {
            params = null;
        }
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
        RawGLGetConvolutionParameterivReply reply = new RawGLGetConvolutionParameterivReply(clientIndex, sequenceNumber, single);
        return new GLGetConvolutionParameterivReplyEnvelope(reply, serverIndex);
    }
    /**
     * Must stay the exact inverse of readBody. For n == 1 the body is 4 pad, count, value and 12
     * pad, 24 bytes in all, which matches getSize() - 8.
     */
    public static void writeBody(RawGLGetConvolutionParameterivReply response, XByteBuffer buffer) {
        buffer.putPAD8(4);
        buffer.putCARD32asInt(response.single.n);
        if (response.single.n==1) {
            buffer.putINT32(response.single.param);
        }
        if (response.single.n==1) {
            buffer.putPAD8(12);
        }
        if (response.single.n != 1) {
            buffer.putPAD8(16);
        }
        if (response.single.n != 1) {
            buffer.putLISTofINT32(response.single.params);
        }
    }
    /**
     * The compressed form carries no padding. The client index and sequence number come from the
     * caches and not from the stream, so the caller must pass the entries that belong to this
     * reply.
     */
    public static GLGetConvolutionParameterivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int n = buffer.decodeCARD32asInt();
        int param = n==1 ? buffer.decodeINT32() : 0;
        int[] params = n != 1 ? buffer.decodeLISTofINT32(n) : null;
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
        RawGLGetConvolutionParameterivReply reply = new RawGLGetConvolutionParameterivReply(clientCache.index, requestCache.sequenceNumber, single);
        return new GLGetConvolutionParameterivReplyEnvelope(reply, serverIndex);
    }
    /**
     * Writes only the count, then either the value or the list; any change here must be mirrored
     * in decode.
     */
    public static void encode(RawGLGetConvolutionParameterivReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(response.single.n);
        if (response.single.n==1) {
            buffer.encodeINT32(response.single.param);
        }
        if (response.single.n != 1) {
            buffer.encodeLISTofINT32(response.single.params);
        }
    }

    public GLGetConvolutionParameterivReplyEnvelope(RawGLGetConvolutionParameterivReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // getSize counts 8 bytes that writeBody(response, buffer) does not write, so only the
        // remainder is requested.
        XByteBuffer buffer = output.need(this.getSize()-8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
