package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the GLX GetProgramiv single reply. The reply is always 32 bytes and carries two
 * 32-bit values, size and param, surrounded by fixed padding.
 */
public final class GLGetProgramivReplyEnvelope extends XReplyEnvelope<RawGLGetProgramivReply> {

    /**
     * Factory pairing the GLX major opcode with the GetProgramiv minor opcode; each hook hands off
     * to the static methods of this class.
     */
    public static final
    IReplyFactory<RawGLGetProgramivReply> factory = new IReplyFactory<RawGLGetProgramivReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetProgramiv;
        }

        @Override
        public GLGetProgramivReplyEnvelope create(int server, RawGLGetProgramivReply response) {
            return new GLGetProgramivReplyEnvelope(response, server);
        }

        @Override
        public GLGetProgramivReplyEnvelope readBody(int server, int client, byte data, long sequenceNumber, int size, XByteBuffer xbb) {
            // The data byte and the size argument are not passed on because the body layout is
            // fixed at 24 bytes.
            return GLGetProgramivReplyEnvelope.readBody(server, client, sequenceNumber, xbb);
        }

        @Override
        public GLGetProgramivReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer xdb) {
            return GLGetProgramivReplyEnvelope.decode(server, request, client, xdb);
        }
    };

    /**
     * Creates a GLGetProgramivReplyEnvelope
     *
     * @param server         server connection index
     * @param client         client connection index
     * @param sequenceNumber sequenceNumber
     * @param size           size
     * @param param          param
     * @return GLGetProgramivReplyEnvelope
     */
    public static GLGetProgramivReplyEnvelope create(int server, int client, long sequenceNumber, int size, int param) {
        RawGLGetProgramivReply reply = new RawGLGetProgramivReply(client, sequenceNumber, size, param);
        return new GLGetProgramivReplyEnvelope(reply, server);
    }

    /**
     * Reads body of GLGetProgramivReplyEnvelope
     *
     * @param server         server connection index
     * @param client         client connection index
     * @param sequenceNumber sequenceNumber
     * @param in             XByteBuffer
     * @return GLGetProgramivReplyEnvelope
     */
    public static GLGetProgramivReplyEnvelope readBody(int server, int client, long sequenceNumber, XByteBuffer in) {

        // padding            4      unused
        in.skipPAD8(4);

        // card32             4      size
        // int32              4      param
        int size = in.getINT32();
        // Reads must keep the wire order used by writeBody: 4 pad bytes, size, param, then 12 pad
        // bytes.
        int param = in.getINT32();

        // padding           12      unused
        in.skipPAD8(12);

        RawGLGetProgramivReply reply = new RawGLGetProgramivReply(client, sequenceNumber, size, param);
        return new GLGetProgramivReplyEnvelope(reply, server);
    }

    /**
     * Writes body of GLGetProgramivReplyEnvelope
     *
     * @param reply GLGetProgramivReplyEnvelope
     * @param out   XByteBuffer
     */
    public static void writeBody(RawGLGetProgramivReply reply, XByteBuffer out) {

        // padding            4      unused
        out.putPAD8(4);

        // card32             4      size
        // int32              4      param
        out.putINT32(reply.size);
        // Field order matches readBody, so a written body reads back into the same size and param.
        out.putINT32(reply.param);

        // padding           12      unused
        out.putPAD8(12);
    }

    /**
     * Decodes an GLGetProgramivReplyEnvelope
     *
     * @param server  server connection index
     * @param request an SequenceNumberQueueEntry
     * @param client  a ForwarderClientState
     * @param in      XDecodeBuffer
     * @return GLGetProgramivReplyEnvelope
     */
    public static GLGetProgramivReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState client, XDecodeBuffer in) {

        // card32             4      size
        // int32              4      param
        int size = in.decodeINT32();
        // Only size and param travel through the compressed stream, in the order encode writes
        // them; padding is not encoded.
        int param = in.decodeINT32();

        // Client index and sequence number come from the client state and the queued request, not
        // from the stream.
        RawGLGetProgramivReply reply = new RawGLGetProgramivReply(client.index, request.sequenceNumber, size, param);
        return new GLGetProgramivReplyEnvelope(reply, server);
    }

    /**
     * Encodes an GLGetProgramivReplyEnvelope
     *
     * @param reply   GLGetProgramivReplyEnvelope
     * @param request an SequenceNumberQueueEntry
     * @param client  a ForwarderClientState
     * @param out     XEncodeBuffer
     */
    public static void encode(RawGLGetProgramivReply reply, SequenceNumberQueueEntry request, ForwarderClientState client, XEncodeBuffer out) {

        // card32             4      size
        // int32              4      param
        out.encodeINT32(reply.size);
        // decode reads size and then param, so these two writes must keep this order.
        out.encodeINT32(reply.param);
    }

    /* Instance */

    /**
     * Creates a GLGetProgramivReplyEnvelope
     *
     * @param reply  GLGetProgramivReplyEnvelope
	 * @param server server connection index
     */
    public GLGetProgramivReplyEnvelope(RawGLGetProgramivReply reply, int server) {
    	super(reply, server);
    }

    /**
     * Gets size of reply in bytes
     *
     * @return 32
     */
    @Override
    public int getSize() {
        // 8 header + 4 pad + 4 size + 4 param + 12 pad = 32, whatever the values are.
        return 32;
    }

    /**
     * Writes body to a buffer
     *
     * @param buffer used to write GLGetProgramivReplyEnvelope to
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {

        // Only the body is written here: 4 + 4 + 4 + 12 = 24 bytes, which is getSize() less the
        // 8-byte header.
        XByteBuffer out = buffer.need(24);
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
