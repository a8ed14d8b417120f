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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetQueryObjectuivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the GLX GetQueryObjectuiv single reply. With n equal to 1 the one value is inline
 * and the reply is 32 bytes; for any other n, 16 pad bytes follow the count and n 32-bit values
 * trail, for 32 + 4n bytes.
 */
public final class GLGetQueryObjectuivReplyEnvelope extends XReplyEnvelope<RawGLGetQueryObjectuivReply> {

    /**
     * Factory pairing the GLX major opcode with the GetQueryObjectuiv minor opcode; readBody and
     * decode hand off to the static methods here.
     */
    public static final
    IReplyFactory<RawGLGetQueryObjectuivReply> factory = new IReplyFactory<RawGLGetQueryObjectuivReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetQueryObjectuiv;
        }

        @Override
        public GLGetQueryObjectuivReplyEnvelope create(int server, RawGLGetQueryObjectuivReply response) {
            return new GLGetQueryObjectuivReplyEnvelope(response, server);
        }

        @Override
        public GLGetQueryObjectuivReplyEnvelope readBody(int server, int client, byte data, long sequenceNumber, int size, XByteBuffer xbb) {
            // size is passed through as length so readBody can bound the list count.
            return GLGetQueryObjectuivReplyEnvelope.readBody(server, client, sequenceNumber, size, xbb);
        }

        @Override
        public GLGetQueryObjectuivReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer xdb) {
            return GLGetQueryObjectuivReplyEnvelope.decode(server, request, client, xdb);
        }
    };

    /**
     * Gets size of a GLGetQueryObjectuivReplyEnvelope
     *
     * @param reply GLGetQueryObjectuivReplyEnvelope
     * @return size
     */
    public static int getSize(RawGLGetQueryObjectuivReply reply) {

        // header             8
        // padding            4      unused
        // card32             4      n
        int size = (8 + 4 + 4);

        // condition
        // if (n == 1)
        //  int32             4      param
        if (reply.single.n == 1)
            size += (4);

        // condition
        // if (n == 1)
        //  padding          12      unused
        if (reply.single.n == 1)
            size += (12);

        // condition
        // if (n != 1)
        //  padding          16      unused
        if (reply.single.n != 1)
            size += (16);

        // condition
        // if (n != 1)
        //  LISTofINT32       4
        if (reply.single.n != 1)
            size += (4 * reply.single.params.length);

        // Example: n = 1 totals 32; n = 2 totals 8 + 4 + 4 + 16 + 8 = 40. The list term reads
        // params.length, so params must be non-null with n entries whenever n is not 1.
        return size;
    }

    /**
     * Creates a GLGetQueryObjectuivReplyEnvelope
     *
     * @param server         server connection index
     * @param client         client connection index
     * @param sequenceNumber sequenceNumber
     * @param single         RawGLXNewSingleInteger
     * @return GLGetQueryObjectuivReplyEnvelope
     */
    public static GLGetQueryObjectuivReplyEnvelope create(int server, int client, long sequenceNumber, RawGLXNewSingleInteger single) {
        // single is taken as given; getSize and writeBody expect params to hold n entries whenever
        // n is not 1.
        RawGLGetQueryObjectuivReply reply = new RawGLGetQueryObjectuivReply(client, sequenceNumber, single);
        return new GLGetQueryObjectuivReplyEnvelope(reply, server);
    }

    /**
     * Reads body of GLGetQueryObjectuivReplyEnvelope
     *
     * @param server         server connection index
     * @param client         client connection index
     * @param sequenceNumber sequenceNumber
     * @param length         length
     * @param in             XByteBuffer
     * @return GLGetQueryObjectuivReplyEnvelope
     */
    public static GLGetQueryObjectuivReplyEnvelope readBody(int server, int client, long sequenceNumber, int length, XByteBuffer in) {

        // padding            4      unused
        in.skipPAD8(4);

        // card32             4      n
        int n = in.getCARD32asInt();

        // condition
        // if (n == 1)
        //  int32             4      param
        int param = 0;
        // For any n other than 1, param is left at 0.
        if (n == 1)
            param = in.getINT32();

        // condition
        // if (n == 1)
        //  padding          12      unused
        if (n == 1)
            in.skipPAD8(12);

        // condition
        // if (n != 1)
        //  padding          16      unused
        if (n != 1)
            in.skipPAD8(16);

        // condition
        // if (n != 1)
        //  LISTofINT32       4
        int[] params = null;
        // n of 0 lands here too and produces an empty array after the 16 pad bytes.
        if (n != 1) {
            // The count comes from the reply, so negative values and counts above the reply length
            // are refused before the array is allocated.
            if (n < 0 || n > length)
                throw new IllegalArgumentException("list length " + n + " exceeds reply length " + length);
            params = new int[n];
            in.getLISTofINT32(params);
        }

        // When n is 1 params is null and param holds the value; otherwise param is 0 and params
        // holds the values.
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
        RawGLGetQueryObjectuivReply reply = new RawGLGetQueryObjectuivReply(client, sequenceNumber, single);
        return new GLGetQueryObjectuivReplyEnvelope(reply, server);
    }

    /**
     * Writes body of GLGetQueryObjectuivReplyEnvelope
     *
     * @param reply GLGetQueryObjectuivReplyEnvelope
     * @param out   XByteBuffer
     */
    public static void writeBody(RawGLGetQueryObjectuivReply reply, XByteBuffer out) {

        // padding            4      unused
        out.putPAD8(4);

        // card32             4      n
        out.putCARD32asInt(reply.single.n);

        // condition
        // if (n == 1)
        //  int32             4      param
        if (reply.single.n == 1)
            out.putINT32(reply.single.param);

        // condition
        // if (n == 1)
        //  padding          12      unused
        if (reply.single.n == 1)
            out.putPAD8(12);

        // condition
        // if (n != 1)
        //  padding          16      unused
        if (reply.single.n != 1)
            out.putPAD8(16);

        // condition
        // if (n != 1)
        //  LISTofINT32       4
        if (reply.single.n != 1)
            out.putLISTofINT32(reply.single.params);
    }

    /**
     * Decodes an body of GLGetQueryObjectuivReplyEnvelope
     *
     * @param server  server connection index
     * @param request an SequenceNumberQueueEntry
     * @param client  a ForwarderClientState
     * @param in      XDecodeBuffer
     * @return GLGetQueryObjectuivReplyEnvelope
     */
    public static GLGetQueryObjectuivReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer in) {

        // card32             4      n
        int n = in.decodeCARD32asInt();

        // condition
        // if (n == 1)
        //  int32             4      param
        int param = 0;
        // Only n and the values are encoded, in the order encode writes them; the pad bytes never
        // reach the compressed stream.
        if (n == 1)
            param = in.decodeINT32();

        // condition
        // if (n != 1)
        //  LISTofINT32       4
        int[] params = null;
        // The list length is n itself, mirroring encode, which writes params immediately after n.
        if (n != 1)
            params = in.decodeLISTofINT32(n);

        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
        // Client index and sequence number are taken from the client state and the queued request
        // rather than the stream.
        RawGLGetQueryObjectuivReply reply = new RawGLGetQueryObjectuivReply(client.index, request.sequenceNumber, single);
        return new GLGetQueryObjectuivReplyEnvelope(reply, server);
    }

    /**
     * Encodes an reply
     *
     * @param reply   GLGetQueryObjectuivReplyEnvelope
     * @param request an SequenceNumberQueueEntry
     * @param client  a ForwarderClientState
     * @param out     an XEncodeBuffer
     */
    public static void encode(RawGLGetQueryObjectuivReply reply, SequenceNumberQueueEntry request, ForwarderClientState client, XEncodeBuffer out) {

        // card32             4      n
        out.encodeCARD32asInt(reply.single.n);

        // condition
        // if (n == 1)
        //  int32             4      param
        if (reply.single.n == 1)
            out.encodeINT32(reply.single.param);

        // condition
        // if (n != 1)
        //  LISTofINT32       4
        if (reply.single.n != 1)
            out.encodeLISTofINT32(reply.single.params);
    }

    /* Instance */

    /**
     * Creates a GLGetQueryObjectuivReplyEnvelope
     *
     * @param reply  a RawGLGetQueryObjectuivReply
     * @param server server connection index
     */
    public GLGetQueryObjectuivReplyEnvelope(RawGLGetQueryObjectuivReply reply, int server) {
        super(reply, server);
    }

    /**
     * Gets size of reply in bytes
     *
     * @return size
     */
    @Override
    public int getSize() {
        // The size depends on n, so it is computed from the reply on each call.
        return getSize(response);
    }

    /**
     * Writes body to a buffer
     *
     * @param buffer used to write GLGetQueryObjectuivReplyEnvelope to
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {

        // The body leaves out the 8-byte header: 24 bytes for n = 1, else 24 + 4n, e.g. 32 for n =
        // 2.
        XByteBuffer out = buffer.need(getSize() - 8);
        writeBody(response, out);
    }

    /**
     * Encodes an reply
     *
     * @param request SequenceNumberQueueEntry
     * @param client  a ForwarderClientState
     * @param out     an XEncodeBuffer
     */
    @Override
    public void encode(SequenceNumberQueueEntry request, ForwarderClientState client, XEncodeBuffer out) {
        encode(response, request, client, out);
    }
}
