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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetQueryObjectivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the GLX GetQueryObjectiv single reply. The count n picks the layout: when n is 1
 * the value sits inline in a 32-byte reply; otherwise 16 pad bytes follow n and n values come
 * after, giving 32 + 4n bytes.
 */
public final class GLGetQueryObjectivReplyEnvelope extends XReplyEnvelope<RawGLGetQueryObjectivReply> {

    /**
     * Factory pairing the GLX major opcode with the GetQueryObjectiv minor opcode; its hooks hand
     * off to the static methods of this class.
     */
    public static final
    IReplyFactory<RawGLGetQueryObjectivReply> factory = new IReplyFactory<RawGLGetQueryObjectivReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetQueryObjectiv;
        }

        @Override
        public GLGetQueryObjectivReplyEnvelope create(int server, RawGLGetQueryObjectivReply response) {
            return new GLGetQueryObjectivReplyEnvelope(response, server);
        }

        @Override
        public GLGetQueryObjectivReplyEnvelope readBody(int server, int client, byte data, long sequenceNumber, int size, XByteBuffer xbb) {
            // The size argument is forwarded as length, the bound readBody checks n against before
            // allocating the list.
            return GLGetQueryObjectivReplyEnvelope.readBody(server, client, sequenceNumber, size, xbb);
        }

        @Override
        public GLGetQueryObjectivReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer xdb) {
            return GLGetQueryObjectivReplyEnvelope.decode(server, request, client, xdb);
        }
    };

    /**
     * Gets size of a GLGetQueryObjectivReplyEnvelope
     *
     * @param reply GLGetQueryObjectivReplyEnvelope
     * @return size
     */
    public static int getSize(RawGLGetQueryObjectivReply reply) {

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

        // Example: n = 1 gives 8 + 4 + 4 + 4 + 12 = 32; n = 3 gives 8 + 4 + 4 + 16 + 12 = 44. The
        // list term uses params.length, so params must be non-null and hold n entries whenever n
        // is not 1.
        return size;
    }

    /**
     * Creates a GLGetQueryObjectivReplyEnvelope
     *
     * @param server         server connection index
     * @param client         client connection index
     * @param sequenceNumber sequenceNumber
     * @param single         RawGLXNewSingleInteger
     * @return GLGetQueryObjectivReplyEnvelope
     */
    public static GLGetQueryObjectivReplyEnvelope create(int server, int client, long sequenceNumber, RawGLXNewSingleInteger single) {
        // Nothing checks that single is consistent; getSize and writeBody rely on params having n
        // entries whenever n is not 1.
        RawGLGetQueryObjectivReply reply = new RawGLGetQueryObjectivReply(client, sequenceNumber, single);
        return new GLGetQueryObjectivReplyEnvelope(reply, server);
    }

    /**
     * Reads body of GLGetQueryObjectivReplyEnvelope
     *
     * @param server         server connection index
     * @param client         client connection index
     * @param sequenceNumber sequenceNumber
     * @param length         length
     * @param in             XByteBuffer
     * @return GLGetQueryObjectivReplyEnvelope
     */
    public static GLGetQueryObjectivReplyEnvelope readBody(int server, int client, long sequenceNumber, int length, XByteBuffer in) {

        // padding            4      unused
        in.skipPAD8(4);

        // card32             4      n
        int n = in.getCARD32asInt();

        // condition
        // if (n == 1)
        //  int32             4      param
        int param = 0;
        // param stays 0 unless n is exactly 1.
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
        // An n of 0 also takes this path and yields an empty list after 16 pad bytes.
        if (n != 1) {
            // n is read from the reply itself, so a negative count or one larger than the reply
            // length is rejected before it can size the array.
            if (n < 0 || n > length)
                throw new IllegalArgumentException("list length " + n + " exceeds reply length " + length);
            params = new int[n];
            in.getLISTofINT32(params);
        }

        // Only one form carries data: param with params null when n is 1, or params with param 0
        // otherwise.
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
        RawGLGetQueryObjectivReply reply = new RawGLGetQueryObjectivReply(client, sequenceNumber, single);
        return new GLGetQueryObjectivReplyEnvelope(reply, server);
    }

    /**
     * Writes body of GLGetQueryObjectivReplyEnvelope
     *
     * @param reply GLGetQueryObjectivReplyEnvelope
     * @param out   XByteBuffer
     */
    public static void writeBody(RawGLGetQueryObjectivReply reply, XByteBuffer out) {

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
     * Decodes an body of GLGetQueryObjectivReplyEnvelope
     *
     * @param server  server connection index
     * @param request an SequenceNumberQueueEntry
     * @param client  a ForwarderClientState
     * @param in      XDecodeBuffer
     * @return GLGetQueryObjectivReplyEnvelope
     */
    public static GLGetQueryObjectivReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer in) {

        // card32             4      n
        int n = in.decodeCARD32asInt();

        // condition
        // if (n == 1)
        //  int32             4      param
        int param = 0;
        // The compressed stream carries n and then either the one value or the n values; no
        // padding is encoded.
        if (n == 1)
            param = in.decodeINT32();

        // condition
        // if (n != 1)
        //  LISTofINT32       4
        int[] params = null;
        // n is used directly as the list length, matching encode, which writes params right after
        // n.
        if (n != 1)
            params = in.decodeLISTofINT32(n);

        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
        // Client index and sequence number come from the client state and the queued request, not
        // from the stream.
        RawGLGetQueryObjectivReply reply = new RawGLGetQueryObjectivReply(client.index, request.sequenceNumber, single);
        return new GLGetQueryObjectivReplyEnvelope(reply, server);
    }

    /**
     * Encodes an reply
     *
     * @param reply   GLGetQueryObjectivReplyEnvelope
     * @param request an SequenceNumberQueueEntry
     * @param client  a ForwarderClientState
     * @param out     an XEncodeBuffer
     */
    public static void encode(RawGLGetQueryObjectivReply reply, SequenceNumberQueueEntry request, ForwarderClientState client, XEncodeBuffer out) {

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
     * Creates a GLGetQueryObjectivReplyEnvelope
     *
     * @param reply  a RawGLGetQueryObjectivReply
     * @param server server connection index
     */
    public GLGetQueryObjectivReplyEnvelope(RawGLGetQueryObjectivReply reply, int server) {
        super(reply, server);
    }

    /**
     * Gets size of reply in bytes
     *
     * @return size
     */
    @Override
    public int getSize() {
        // The size depends on n, so it is recomputed from the reply each time.
        return getSize(response);
    }

    /**
     * Writes body to a buffer
     *
     * @param buffer used to write GLGetQueryObjectivReplyEnvelope to
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {

        // The body excludes the 8-byte header: 24 bytes when n is 1, otherwise 24 + 4n, e.g. 36
        // for n = 3.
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
