/*
 * Converts a GLX GetProgramInfoLogNV reply, which is a size count plus a variable-length byte log,
 * between the raw reply bytes, the compressor's encoded stream and a RawGLGetProgramInfoLogNVReply
 * inside an envelope. The log always spans 4 * size bytes when it is read from either the wire or
 * the stream. The static getSize drives both the total reported size and how many bytes writeBody
 * reserves, so any change to the log layout must keep getSize, readBody and writeBody in step.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramInfoLogNVReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetProgramInfoLogNVReplyEnvelope
    extends XReplyEnvelope<RawGLGetProgramInfoLogNVReply> {
    /**
     * Registers this reply under the GLX major op code and the GetProgramInfoLogNV minor op code.
     * Unlike the fixed-size replies, readBody here passes length on so that the size field can be
     * bounded by it.
     */
    public static final IReplyFactory<RawGLGetProgramInfoLogNVReply> factory =
        new IReplyFactory<RawGLGetProgramInfoLogNVReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetProgramInfoLogNV;
        }

        public GLGetProgramInfoLogNVReplyEnvelope create(int serverIndex, RawGLGetProgramInfoLogNVReply reply) {
            return new GLGetProgramInfoLogNVReplyEnvelope(reply, serverIndex);
        }

        public GLGetProgramInfoLogNVReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
                                                           long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetProgramInfoLogNVReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        public GLGetProgramInfoLogNVReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                                                         ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetProgramInfoLogNVReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * Computes 32 fixed bytes plus the log length plus XByteBuffer.pad of that length. The fixed
     * 32 bytes are the 8 counted outside the body plus 24 body bytes: 4 pad, a 4-byte size and 16
     * pad.
     */
    public static int getSize(RawGLGetProgramInfoLogNVReply reply) {
        int size = 32;
        size += reply.log.length;
        size += XByteBuffer.pad(reply.log.length);
        return size;
    }

    /**
     * Stores size and log exactly as given. Nothing here ties log.length to 4 * size, which is the
     * relation that readBody and decode produce.
     */
    public static GLGetProgramInfoLogNVReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int size, byte[] log) {
        RawGLGetProgramInfoLogNVReply reply = new RawGLGetProgramInfoLogNVReply(clientIndex, sequenceNumber, size, log);
        return new GLGetProgramInfoLogNVReplyEnvelope(reply, serverIndex);
    }

    /**
     * Skips 4 leading pad bytes before reading size. A size that is negative or larger than length
     * throws IllegalArgumentException before any array is allocated. A size equal to length is
     * accepted. After a further 16 pad bytes, the log array is sized at four bytes per unit of
     * size, so size 5 yields a 20-byte array.
     */
    public static GLGetProgramInfoLogNVReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        buffer.skipPAD8(4);
        int size = buffer.getINT32();
        if (size < 0 || size > length) {
            throw new IllegalArgumentException("GetProgramInfoLogNV reply size " + size + " exceeds reply length " + length);
        }
        buffer.skipPAD8(16);
        byte[] log = new byte[4 * size];
        buffer.getLISTofCARD8asByte(log, true);
        RawGLGetProgramInfoLogNVReply reply = new RawGLGetProgramInfoLogNVReply(clientIndex, sequenceNumber, size, log);
        return new GLGetProgramInfoLogNVReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes the stored size field as is rather than deriving it from log.length. The log follows
     * the same 4 + 4 + 16 byte prefix that readBody skips and reads.
     */
    public static void writeBody(RawGLGetProgramInfoLogNVReply response, XByteBuffer buffer) {
        buffer.putPAD8(4);
        buffer.putINT32(response.size);
        buffer.putPAD8(16);
        buffer.putLISTofCARD8asByte(response.log, true);
    }

    /**
     * Recovers the log length only as 4 * size from the decoded count, not from any separate
     * length.
     */
    public static GLGetProgramInfoLogNVReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int size = buffer.decodeINT32();
        byte[] log = buffer.decodeLISTofCARD8asByte(4*size);
        RawGLGetProgramInfoLogNVReply reply = new RawGLGetProgramInfoLogNVReply(clientCache.index, requestCache.sequenceNumber, size, log);
        return new GLGetProgramInfoLogNVReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes size before the log because decode needs size first to know how many log bytes to
     * read.
     */
    public static void encode(RawGLGetProgramInfoLogNVReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(response.size);
        buffer.encodeLISTofCARD8asByte(response.log);
    }

    public GLGetProgramInfoLogNVReplyEnvelope(RawGLGetProgramInfoLogNVReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    public int getSize() {
        return getSize(response);
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves getSize minus the 8 bytes outside the body: 24 fixed bytes plus the log and its
        // padding.
        XByteBuffer buffer = output.need(getSize()-8);
        writeBody(response, buffer);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
