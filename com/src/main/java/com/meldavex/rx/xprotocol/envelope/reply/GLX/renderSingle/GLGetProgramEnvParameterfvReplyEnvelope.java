/*
 * Converts a GLX GetProgramEnvParameterfv reply between the raw reply bytes (readBody/writeBody),
 * the compressor's encoded stream (decode/encode), and a RawGLGetProgramEnvParameterfvReply held
 * by an envelope with its server index. The reply carries an int retval, an int size and a single
 * float param. The wire body is a fixed 28 bytes. The encoded form drops the padding and keeps
 * just the three values.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramEnvParameterfvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetProgramEnvParameterfvReplyEnvelope
    extends XReplyEnvelope<RawGLGetProgramEnvParameterfvReply> {
    /**
     * Looks up this reply by the GLX major op code and the GetProgramEnvParameterfv minor op code,
     * then hands each call to the static method of the same name. detail and length are ignored on
     * read because the body size never varies.
     */
    public static final IReplyFactory<RawGLGetProgramEnvParameterfvReply> factory =
        new IReplyFactory<RawGLGetProgramEnvParameterfvReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetProgramEnvParameterfv;
        }

        public GLGetProgramEnvParameterfvReplyEnvelope create(int serverIndex, RawGLGetProgramEnvParameterfvReply reply) {
            return new GLGetProgramEnvParameterfvReplyEnvelope(reply, serverIndex);
        }

        public GLGetProgramEnvParameterfvReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
                                                                long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetProgramEnvParameterfvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }

        public GLGetProgramEnvParameterfvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                                                              ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetProgramEnvParameterfvReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * Wraps values the caller already has into a reply, with no buffer involved.
     */
    public static GLGetProgramEnvParameterfvReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int retval, int size, float param) {
        RawGLGetProgramEnvParameterfvReply reply = new RawGLGetProgramEnvParameterfvReply(clientIndex, sequenceNumber, retval, size, param);
        return new GLGetProgramEnvParameterfvReplyEnvelope(reply, serverIndex);
    }

    /**
     * Starts at the beginning of the body and reads retval, then size, then skips 16 pad bytes.
     * That places the float at body offset 24, so the body ends after 4+4+16+4 = 28 bytes.
     */
    public static GLGetProgramEnvParameterfvReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
        int retval = buffer.getINT32();
        int size = buffer.getINT32();
        buffer.skipPAD8(16);
        float param = buffer.getFLOAT32();
        RawGLGetProgramEnvParameterfvReply reply = new RawGLGetProgramEnvParameterfvReply(clientIndex, sequenceNumber, retval, size, param);
        return new GLGetProgramEnvParameterfvReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes the same fields and padding in the same order that readBody reads them, which keeps
     * the round trip exact.
     */
    public static void writeBody(RawGLGetProgramEnvParameterfvReply response, XByteBuffer buffer) {
        buffer.putINT32(response.retval);
        buffer.putINT32(response.size);
        buffer.putPAD8(16);
        buffer.putFLOAT32(response.param);
    }

    /**
     * Takes retval, size and param from the compressed stream in encode's order. The client index
     * and sequence number are filled from the caches, because the stream does not carry them.
     */
    public static GLGetProgramEnvParameterfvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int retval = buffer.decodeINT32();
        int size = buffer.decodeINT32();
        float param = buffer.decodeFLOAT32();
        RawGLGetProgramEnvParameterfvReply reply = new RawGLGetProgramEnvParameterfvReply(clientCache.index, requestCache.sequenceNumber, retval, size, param);
        return new GLGetProgramEnvParameterfvReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes the three values in the order decode expects. Swapping any two of them shifts every
     * later value for the decoder.
     */
    public static void encode(RawGLGetProgramEnvParameterfvReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(response.retval);
        buffer.encodeINT32(response.size);
        buffer.encodeFLOAT32(response.param);
    }

    public GLGetProgramEnvParameterfvReplyEnvelope(RawGLGetProgramEnvParameterfvReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    /**
     * Returns 8 bytes outside the body plus the 28-byte body, 36 in all.
     */
    public int getSize() {
        return 8 + 28;
    }

    /**
     * Reserves the 28 bytes that writeBody fills: two INT32 fields, 16 pad bytes and one FLOAT32.
     */
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        XByteBuffer buffer = output.need(28);
        writeBody(response, buffer);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
