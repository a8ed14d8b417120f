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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetQueryivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the GLX GetQueryiv single reply. A count of 1 puts the value inline in a 32-byte
 * reply; any other count adds 16 pad bytes and then n 32-bit values, for 32 + 4n bytes.
 */
public final class GLGetQueryivReplyEnvelope extends XReplyEnvelope<RawGLGetQueryivReply> {

    /**
     * Factory pairing the GLX major opcode with the GetQueryiv minor opcode; its hooks hand off to
     * this class's static methods.
     */
    public static final
    IReplyFactory<RawGLGetQueryivReply> factory = new IReplyFactory<RawGLGetQueryivReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetQueryiv;
        }

        @Override
        public GLGetQueryivReplyEnvelope create(int server, RawGLGetQueryivReply response) {
            return new GLGetQueryivReplyEnvelope(response, server);
        }

        @Override
        public GLGetQueryivReplyEnvelope readBody(int server, int client, byte data, long sequenceNumber, int size, XByteBuffer xbb) {
            // The size argument becomes length, which readBody uses to bound n.
            return GLGetQueryivReplyEnvelope.readBody(server, client, sequenceNumber, size, xbb);
        }

        @Override
        public GLGetQueryivReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer xdb) {
            return GLGetQueryivReplyEnvelope.decode(server, request, client, xdb);
        }
    };

    /**
     * Gets size of a GLGetQueryivReplyEnvelope
     *
     * @param reply GLGetQueryivReplyEnvelope
     * @return size
     */
    public static int getSize(RawGLGetQueryivReply reply) {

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

        // Example: n = 1 is 32 bytes; n = 4 is 8 + 4 + 4 + 16 + 16 = 48. params.length feeds the
        // list term, so params must be non-null with n entries whenever n is not 1.
        return size;
    }

    /**
     * Creates a GLGetQueryivReplyEnvelope
     *
     * @param server         server connection index
     * @param client         client connection index
     * @param sequenceNumber sequenceNumber
     * @param single         RawGLXNewSingleInteger
     * @return GLGetQueryivReplyEnvelope
     */
    public static GLGetQueryivReplyEnvelope create(int server, int client, long sequenceNumber, RawGLXNewSingleInteger single) {
        // No consistency check on single here; getSize and writeBody assume params holds n entries
        // when n is not 1.
        RawGLGetQueryivReply reply = new RawGLGetQueryivReply(client, sequenceNumber, single);
        return new GLGetQueryivReplyEnvelope(reply, server);
    }

    /**
     * Reads body of GLGetQueryivReplyEnvelope
     *
     * @param server         server connection index
     * @param client         client connection index
     * @param sequenceNumber sequenceNumber
     * @param length         length
     * @param in             XByteBuffer
     * @return GLGetQueryivReplyEnvelope
     */
    public static GLGetQueryivReplyEnvelope readBody(int server, int client, long sequenceNumber, int length, XByteBuffer in) {

        // padding            4      unused
        in.skipPAD8(4);

        // card32             4      n
        int n = in.getCARD32asInt();

        // condition
        // if (n == 1)
        //  int32             4      param
        int param = 0;
        // param remains 0 for every n except 1.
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
        // A count of 0 also comes here and gives an empty list after the 16 pad bytes.
        if (n != 1) {
            // The count is taken from the reply, so it is rejected if negative or larger than the
            // reply length, before the array is sized from it.
            if (n < 0 || n > length)
                throw new IllegalArgumentException("list length " + n + " exceeds reply length " + length);
            params = new int[n];
            in.getLISTofINT32(params);
        }

        // Exactly one form carries data: param with null params when n is 1, or params with param
        // 0 otherwise.
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
        RawGLGetQueryivReply reply = new RawGLGetQueryivReply(client, sequenceNumber, single);
        return new GLGetQueryivReplyEnvelope(reply, server);
    }

    /**
     * Writes body of GLGetQueryivReplyEnvelope
     *
     * @param reply GLGetQueryivReplyEnvelope
     * @param out   XByteBuffer
     */
    public static void writeBody(RawGLGetQueryivReply reply, XByteBuffer out) {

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
     * Decodes an body of GLGetQueryivReplyEnvelope
     *
     * @param server  server connection index
     * @param request an SequenceNumberQueueEntry
     * @param client  a ForwarderClientState
     * @param in      XDecodeBuffer
     * @return GLGetQueryivReplyEnvelope
     */
    public static GLGetQueryivReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer in) {

        // card32             4      n
        int n = in.decodeCARD32asInt();

        // condition
        // if (n == 1)
        //  int32             4      param
        int param = 0;
        // The compressed stream holds n followed by the single value or the n values; padding is
        // not encoded.
        if (n == 1)
            param = in.decodeINT32();

        // condition
        // if (n != 1)
        //  LISTofINT32       4
        int[] params = null;
        // n serves directly as the list length, matching encode, which writes params right after
        // n.
        if (n != 1)
            params = in.decodeLISTofINT32(n);

        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
        // Client index and sequence number come from the client state and the queued request, not
        // from the stream.
        RawGLGetQueryivReply reply = new RawGLGetQueryivReply(client.index, request.sequenceNumber, single);
        return new GLGetQueryivReplyEnvelope(reply, server);
    }

    /**
     * Encodes an reply
     *
     * @param reply   GLGetQueryivReplyEnvelope
     * @param request an SequenceNumberQueueEntry
     * @param client  a ForwarderClientState
     * @param out     an XEncodeBuffer
     */
    public static void encode(RawGLGetQueryivReply reply, SequenceNumberQueueEntry request, ForwarderClientState client, XEncodeBuffer out) {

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
     * Creates an GLGetQueryivReplyEnvelope
     *
     * @param reply  an RawGLGetQueryivReply
     * @param server server connection index
     */
    public GLGetQueryivReplyEnvelope(RawGLGetQueryivReply reply, int server) {
        super(reply, server);
    }

    /**
     * Gets size of reply in bytes
     *
     * @return size
     */
    @Override
    public int getSize() {
        // The size depends on n, so it is worked out from the reply each time.
        return getSize(response);
    }

    /**
     * Writes body to a buffer
     *
     * @param buffer used to write GLGetQueryivReplyEnvelope to
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {

        // The body omits the 8-byte header: 24 bytes for n = 1, otherwise 24 + 4n, e.g. 40 for n =
        // 4.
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
