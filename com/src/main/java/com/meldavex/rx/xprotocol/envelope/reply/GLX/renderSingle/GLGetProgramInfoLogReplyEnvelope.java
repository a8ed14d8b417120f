/*
 * Converts a GLX GetProgramInfoLog reply between raw reply bytes, the compressor's encoded stream
 * and a RawGLGetProgramInfoLogReply held by an envelope with a server index. The reply is a size
 * count followed by a byte log that is read as 4 * size bytes. readBody bounds size by the reply
 * length before allocating the log. The static getSize sets both the reported total and the buffer
 * space that writeBody reserves.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramInfoLogReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetProgramInfoLogReplyEnvelope
    extends XReplyEnvelope<RawGLGetProgramInfoLogReply> {
    /**
     * Maps the GLX major op code and the GetProgramInfoLog minor op code to this reply. It
     * forwards length to readBody, which uses it to reject an out-of-range size.
     */
    public static final IReplyFactory<RawGLGetProgramInfoLogReply> factory =
        new IReplyFactory<RawGLGetProgramInfoLogReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetProgramInfoLog;
        }

        public GLGetProgramInfoLogReplyEnvelope create(int serverIndex, RawGLGetProgramInfoLogReply reply) {
            return new GLGetProgramInfoLogReplyEnvelope(reply, serverIndex);
        }

        public GLGetProgramInfoLogReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
                                                         long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetProgramInfoLogReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        public GLGetProgramInfoLogReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                                                       ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetProgramInfoLogReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * Totals 32 fixed bytes, the log bytes, and XByteBuffer.pad of the log length. The 32 bytes
     * cover the 8 outside the body plus the body's 4 pad, 4-byte size and 16 pad.
     */
    public static int getSize(RawGLGetProgramInfoLogReply reply) {
        int size = 32;
        size += reply.log.length;
        size += XByteBuffer.pad(reply.log.length);
        return size;
    }

    /**
     * Keeps size and log as passed in, with no check that the log holds 4 * size bytes.
     */
    public static GLGetProgramInfoLogReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int size, byte[] log) {
        RawGLGetProgramInfoLogReply reply = new RawGLGetProgramInfoLogReply(clientIndex, sequenceNumber, size, log);
        return new GLGetProgramInfoLogReplyEnvelope(reply, serverIndex);
    }

    /**
     * After 4 pad bytes, reads size and rejects any value below zero or above length with
     * IllegalArgumentException, so no array is allocated for a bad count. Then 16 pad bytes are
     * skipped and a log of 4 * size bytes is read, so size 3 gives 12 bytes.
     */
    public static GLGetProgramInfoLogReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        buffer.skipPAD8(4);
        int size = buffer.getINT32();
        if (size < 0 || size > length) {
            throw new IllegalArgumentException("GetProgramInfoLog reply size " + size + " exceeds reply length " + length);
        }
        buffer.skipPAD8(16);
        byte[] log = new byte[4 * size];
        buffer.getLISTofCARD8asByte(log, true);
        RawGLGetProgramInfoLogReply reply = new RawGLGetProgramInfoLogReply(clientIndex, sequenceNumber, size, log);
        return new GLGetProgramInfoLogReplyEnvelope(reply, serverIndex);
    }

    /**
     * Emits the same 4-byte pad, size, 16-byte pad and log sequence that readBody consumes. The
     * size written is the stored field, not a value recomputed from the log.
     */
    public static void writeBody(RawGLGetProgramInfoLogReply response, XByteBuffer buffer) {
        buffer.putPAD8(4);
        buffer.putINT32(response.size);
        buffer.putPAD8(16);
        buffer.putLISTofCARD8asByte(response.log, true);
    }

    /**
     * Reads size and then takes 4 * size log bytes, so the decoded log length follows directly
     * from the count.
     */
    public static GLGetProgramInfoLogReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int size = buffer.decodeINT32();
        byte[] log = buffer.decodeLISTofCARD8asByte(4*size);
        RawGLGetProgramInfoLogReply reply = new RawGLGetProgramInfoLogReply(clientCache.index, requestCache.sequenceNumber, size, log);
        return new GLGetProgramInfoLogReplyEnvelope(reply, serverIndex);
    }

    /**
     * Keeps size ahead of the log, matching decode, which needs the count before it can read the
     * bytes.
     */
    public static void encode(RawGLGetProgramInfoLogReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(response.size);
        buffer.encodeLISTofCARD8asByte(response.log);
    }

    public GLGetProgramInfoLogReplyEnvelope(RawGLGetProgramInfoLogReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    public int getSize() {
        return getSize(response);
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Takes 8 off getSize because those bytes lie outside the body. The remaining 24 fixed
        // bytes plus the padded log are exactly what writeBody writes.
        XByteBuffer buffer = output.need(getSize()-8);
        writeBody(response, buffer);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
