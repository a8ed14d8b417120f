/*
 * Converts the GLX GetError reply, which carries one 32-bit GL constant, between the raw wire
 * layout and the compressed stream. The factory matches the GLX major opcode and this minor
 * opcode, and it passes wire data to readBody and compressed data to decode. Both of these wrap a
 * RawGLConstant in a new envelope. Because the reply has a fixed size, getSize and the buffer
 * request are constants, and encode and decode exchange only the constant's value.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetErrorReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetErrorReplyEnvelope extends XReplyEnvelope<RawGLGetErrorReply> {
    /**
     * Unlike the list-bearing replies, readBody here uses neither detail nor length, because the
     * body size never varies.
     */
    public static final IReplyFactory<RawGLGetErrorReply> factory = new IReplyFactory<RawGLGetErrorReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetError;
        }

        @Override
        public GLGetErrorReplyEnvelope create(int serverIndex, RawGLGetErrorReply reply) {
            return new GLGetErrorReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GLGetErrorReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetErrorReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLGetErrorReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetErrorReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };
    public static GLGetErrorReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawGLConstant error) {
        RawGLGetErrorReply reply = new RawGLGetErrorReply(clientIndex, sequenceNumber, error);
        return new GLGetErrorReplyEnvelope(reply, serverIndex);
    }
    /**
     * The value comes first and 20 pad bytes follow it, making the fixed 24-byte body that
     * writeBody emits.
     */
    public static GLGetErrorReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
        int value = buffer.getCARD32asInt();
        RawGLConstant error = new RawGLConstant(value);
        buffer.skipPAD8(20);
        RawGLGetErrorReply reply = new RawGLGetErrorReply(clientIndex, sequenceNumber, error);
        return new GLGetErrorReplyEnvelope(reply, serverIndex);
    }
    /**
     * The order must match readBody: the 4-byte value and then 20 pad bytes.
     */
    public static void writeBody(RawGLGetErrorReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.error.value);
        buffer.putPAD8(20);
    }
    /**
     * Only the value travels in the compressed stream; the client index and sequence number come
     * from the caches passed in.
     */
    public static GLGetErrorReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int value = buffer.decodeCARD32asInt();
        RawGLConstant error = new RawGLConstant(value);
        RawGLGetErrorReply reply = new RawGLGetErrorReply(clientCache.index, requestCache.sequenceNumber, error);
        return new GLGetErrorReplyEnvelope(reply, serverIndex);
    }
    public static void encode(RawGLGetErrorReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(response.error.value);
    }

    public GLGetErrorReplyEnvelope(RawGLGetErrorReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        // Fixed at 32: a 24-byte body plus the 8 bytes that writeBody(OutputBuffer) does not
        // request.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // 24 is getSize() - 8, which is exactly the 4-byte value and 20 pad bytes written by
        // writeBody(response, buffer).
        XByteBuffer buffer = output.need(24);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
