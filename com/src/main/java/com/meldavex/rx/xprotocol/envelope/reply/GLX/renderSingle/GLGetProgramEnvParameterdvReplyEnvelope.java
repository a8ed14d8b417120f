/*
 * Converts a GLX GetProgramEnvParameterdv reply between three forms: the raw reply bytes
 * (readBody/writeBody), the compressor's encoded stream (decode/encode), and a
 * RawGLGetProgramEnvParameterdvReply wrapped in an envelope tagged with a server index. The reply
 * carries a fixed set of fields: an int retval, an int size and one double param. The wire body is
 * always 32 bytes. The encoded form holds only the three values, so the wire and encoded paths
 * must each keep their own read and write order in step.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramEnvParameterdvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetProgramEnvParameterdvReplyEnvelope
    extends XReplyEnvelope<RawGLGetProgramEnvParameterdvReply> {
    /**
     * Registers this reply under the GLX major op code and the GetProgramEnvParameterdv minor op
     * code. Every method forwards to the matching static method of the envelope. readBody drops
     * detail and length because the body has a fixed layout that neither value changes.
     */
    public static final IReplyFactory<RawGLGetProgramEnvParameterdvReply> factory =
        new IReplyFactory<RawGLGetProgramEnvParameterdvReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetProgramEnvParameterdv;
        }

        public GLGetProgramEnvParameterdvReplyEnvelope create(int serverIndex, RawGLGetProgramEnvParameterdvReply reply) {
            return new GLGetProgramEnvParameterdvReplyEnvelope(reply, serverIndex);
        }

        public GLGetProgramEnvParameterdvReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
                                                                long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetProgramEnvParameterdvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }

        public GLGetProgramEnvParameterdvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                                                              ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetProgramEnvParameterdvReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * Builds the reply from values already in hand, so no buffer is read. The client index and
     * sequence number are taken exactly as passed.
     */
    public static GLGetProgramEnvParameterdvReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int retval, int size, double param) {
        RawGLGetProgramEnvParameterdvReply reply = new RawGLGetProgramEnvParameterdvReply(clientIndex, sequenceNumber, retval, size, param);
        return new GLGetProgramEnvParameterdvReplyEnvelope(reply, serverIndex);
    }

    /**
     * Expects the buffer to sit at the start of the body, just after the 8 bytes that getSize
     * counts separately. The fields are read in wire order: retval at body offset 0 and size at 4.
     * The 16 pad bytes must be skipped so that the double is read from offset 24, which makes
     * 4+4+16+8 = 32 bytes.
     */
    public static GLGetProgramEnvParameterdvReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
        int retval = buffer.getINT32();
        int size = buffer.getINT32();
        buffer.skipPAD8(16);
        double param = buffer.getFLOAT64();
        RawGLGetProgramEnvParameterdvReply reply = new RawGLGetProgramEnvParameterdvReply(clientIndex, sequenceNumber, retval, size, param);
        return new GLGetProgramEnvParameterdvReplyEnvelope(reply, serverIndex);
    }

    /**
     * Mirrors readBody field for field, padding included, so a reply read and then written back
     * keeps the same 32-byte layout.
     */
    public static void writeBody(RawGLGetProgramEnvParameterdvReply response, XByteBuffer buffer) {
        buffer.putINT32(response.retval);
        buffer.putINT32(response.size);
        buffer.putPAD8(16);
        buffer.putFLOAT64(response.param);
    }

    /**
     * Reads only retval, size and param, in the order encode writes them, because padding never
     * enters the compressed stream. The client index and sequence number come from the two caches,
     * not from the stream.
     */
    public static GLGetProgramEnvParameterdvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int retval = buffer.decodeINT32();
        int size = buffer.decodeINT32();
        double param = buffer.decodeFLOAT64();
        RawGLGetProgramEnvParameterdvReply reply = new RawGLGetProgramEnvParameterdvReply(clientCache.index, requestCache.sequenceNumber, retval, size, param);
        return new GLGetProgramEnvParameterdvReplyEnvelope(reply, serverIndex);
    }

    /**
     * The order retval, size, param must stay identical to decode, or every later value in the
     * stream is misread.
     */
    public static void encode(RawGLGetProgramEnvParameterdvReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(response.retval);
        buffer.encodeINT32(response.size);
        buffer.encodeFLOAT64(response.param);
    }

    public GLGetProgramEnvParameterdvReplyEnvelope(RawGLGetProgramEnvParameterdvReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    /**
     * Returns 8 bytes counted outside the body plus the 32 body bytes that writeBody emits, 40 in
     * all.
     */
    public int getSize() {
        return 8 + 32;
    }

    /**
     * Reserves exactly the 32 bytes that writeBody fills. A layout change must update this
     * reservation and getSize together.
     */
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        XByteBuffer buffer = output.need(32);
        writeBody(response, buffer);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
