/*
 * Converts the GLX GetCompressedTexImage reply, an INT32 size field plus a byte texture, between
 * raw bytes, compressed stream form and a RawGLGetCompressedTexImageReply held in an envelope. The
 * static factory links the GLX major opcode and the GetCompressedTexImage minor opcode to this
 * class and forwards readBody and decode to the matching static methods. The instance getSize,
 * writeBody and encode call the static versions with the wrapped reply. The raw pair (readBody and
 * writeBody) and the compressed pair (decode and encode) must list fields in the same order as
 * their partner.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetCompressedTexImageReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetCompressedTexImageReplyEnvelope extends XReplyEnvelope<RawGLGetCompressedTexImageReply> {

    public static final IReplyFactory<RawGLGetCompressedTexImageReply> factory = new IReplyFactory<RawGLGetCompressedTexImageReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetCompressedTexImage;
        }

        @Override
        public GLGetCompressedTexImageReplyEnvelope create(int serverIndex, RawGLGetCompressedTexImageReply reply) {
            return new GLGetCompressedTexImageReplyEnvelope(reply, serverIndex);
        }

        // The detail byte is accepted but not passed on, because this reply's body does not use
        // it.
        @Override
        public GLGetCompressedTexImageReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
                long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetCompressedTexImageReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length,
                    buffer);
        }

        @Override
        public GLGetCompressedTexImageReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetCompressedTexImageReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * 32 fixed bytes (an 8-byte prefix, then 8 pad, size and 12 pad) plus the texture rounded up
     * to four; a 5-byte texture gives 32 + 5 + 3 = 40.
     */
    public static int getSize(RawGLGetCompressedTexImageReply reply) {
        int size = 8 + 24;

        size += reply.texture.length; // texture: LISTofCARD8 (pad4)
        size += XByteBuffer.pad(reply.texture.length);

        return size;
    }

    public static GLGetCompressedTexImageReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
            int size, byte[] texture) {
        RawGLGetCompressedTexImageReply reply = new RawGLGetCompressedTexImageReply(clientIndex, sequenceNumber, size,
                texture);
        return new GLGetCompressedTexImageReplyEnvelope(reply, serverIndex);
    }

    public static GLGetCompressedTexImageReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
            int length, XByteBuffer buffer) {
        buffer.skipPAD8(8);
        // The size field is read as a plain value and stored; the texture array is sized from
        // length, not from this value.
        int size = buffer.getINT32();
        buffer.skipPAD8(12);
        // length is the reply's count of 4-byte units beyond the fixed 32 bytes, so length 2
        // allocates 8 bytes and the array includes any trailing pad.
        byte[] texture = new byte[length << 2];
        buffer.getLISTofCARD8asByte(texture, true);
        RawGLGetCompressedTexImageReply reply = new RawGLGetCompressedTexImageReply(clientIndex, sequenceNumber, size,
                texture);
        return new GLGetCompressedTexImageReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawGLGetCompressedTexImageReply response, XByteBuffer buffer) {
        buffer.putPAD8(8);
        buffer.putINT32(response.size);
        buffer.putPAD8(12);
        buffer.putLISTofCARD8asByte(response.texture, true);
    }

    public static GLGetCompressedTexImageReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // No pad bytes are carried here; the client index and sequence number are taken from
        // clientCache and requestCache.
        int length = buffer.decodeLength();
        int size = buffer.decodeINT32();
        // Shifting length left by two gives the byte count, just as readBody does.
        byte[] texture = buffer.decodeLISTofCARD8asByte(length << 2);

        RawGLGetCompressedTexImageReply reply = new RawGLGetCompressedTexImageReply(clientCache.index,
                requestCache.sequenceNumber, size, texture);
        return new GLGetCompressedTexImageReplyEnvelope(reply, serverIndex);
    }

    public static void encode(RawGLGetCompressedTexImageReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Subtracting the fixed 32 bytes and shifting right by two turns the padded size into
        // 4-byte units; a 40-byte reply gives 2.
        int length = (getSize(response) - 32) >> 2;
        buffer.encodeLength(length);
        buffer.encodeINT32(response.size);
        buffer.encodeLISTofCARD8asByte(response.texture);
    }

    public GLGetCompressedTexImageReplyEnvelope(RawGLGetCompressedTexImageReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Leaves out the 8-byte prefix that the static writeBody does not write, so the buffer
        // holds exactly the 24 fixed bytes plus the padded texture.
        XByteBuffer buffer = output.need(getSize() - 8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
