/*
 * Converts the GLX GetActiveUniform reply between a raw reply and two forms: the plain X layout
 * handled by readBody and writeBody, and the compressed stream handled by decode and encode. The
 * factory and the instance methods forward to these static methods. The plain body is 4 pad bytes,
 * the count, size and vartype CARD32 fields, 8 pad bytes, and then count bytes of buf. The
 * compressed form sends the same three fields and bytes without any padding.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetActiveUniformReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetActiveUniformReplyEnvelope extends XReplyEnvelope<RawGLGetActiveUniformReply> {

    /**
     * Factory keyed by the GLX major opcode and the GetActiveUniformARB minor opcode; its readBody
     * drops the detail byte.
     */
    public static final IReplyFactory<RawGLGetActiveUniformReply> factory = new IReplyFactory<RawGLGetActiveUniformReply>() {

        @Override
        public OpCode getMajorOpCode() {return OpCode.GLX;}

        @Override
        public Enum getMinorOpCode() {return GLXOpCode.X_GLsop_GetActiveUniformARB;}

        @Override
        public GLGetActiveUniformReplyEnvelope create(int serverIndex, RawGLGetActiveUniformReply reply) {
            return new GLGetActiveUniformReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GLGetActiveUniformReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetActiveUniformReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLGetActiveUniformReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetActiveUniformReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }

    };
        
    public static int getSize(RawGLGetActiveUniformReply reply) {
        // 32 covers the 8 leading bytes, 4 pad bytes, the three CARD32 fields and 8 pad bytes. buf
        // and its XByteBuffer.pad padding are added after that. writeBody requests its buffer from
        // this total, so the two must count the same bytes.
        int size = 32;
        size += reply.buf.length;
        size += XByteBuffer.pad(reply.buf.length);
        return size;
    }
    
    public static GLGetActiveUniformReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int count, int size, int vartype, byte[] buf) {
        RawGLGetActiveUniformReply reply = new RawGLGetActiveUniformReply(clientIndex, sequenceNumber, count, size, vartype, buf);
        return new GLGetActiveUniformReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * The length argument plays no part here; the number of name bytes is taken from the count
     * field.
     */
    public static GLGetActiveUniformReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // pad
        buffer.skipPAD8(4);
        // decode data
        int count = buffer.getCARD32asInt();
        int size = buffer.getCARD32asInt();
        int vartype = buffer.getCARD32asInt();
        // pad
        buffer.skipPAD8(8);
        // decode data
        byte[] buf = new byte[count];
        buffer.getLISTofCARD8asByte(buf, true);
        RawGLGetActiveUniformReply reply = new RawGLGetActiveUniformReply(clientIndex, sequenceNumber, count, size, vartype, buf);
        return new GLGetActiveUniformReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawGLGetActiveUniformReply response, XByteBuffer buffer) {
        // pad
        buffer.putPAD8(4);
        // encode data
        buffer.putCARD32asInt(response.count);
        // encode data
        buffer.putCARD32asInt(response.size);
        // encode data
        buffer.putCARD32asInt(response.vartype);
        // pad
        buffer.putPAD8(8);
        // encode data
        buffer.putLISTofCARD8asByte(response.buf, true);
    }

    /**
     * The order here is count, size, vartype, then count bytes, which matches encode. Client index
     * and sequence number are taken from the caches because the stream does not carry them.
     */
    public static GLGetActiveUniformReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int count = buffer.decodeCARD32asInt();
        int size = buffer.decodeCARD32asInt();
        int vartype = buffer.decodeCARD32asInt();
        byte[] buf = buffer.decodeLISTofCARD8asByte(count);
        RawGLGetActiveUniformReply reply = new RawGLGetActiveUniformReply(clientCache.index, requestCache.sequenceNumber, count, size, vartype, buf);
        return new GLGetActiveUniformReplyEnvelope(reply, serverIndex);
    }

    /**
     * The only record of buf's length in the stream is count, so decode stays in step only when
     * count equals buf.length.
     */
    public static void encode(RawGLGetActiveUniformReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // encode data
        buffer.encodeCARD32asInt(response.count);
        // encode data
        buffer.encodeCARD32asInt(response.size);
        // encode data
        buffer.encodeCARD32asInt(response.vartype);
        // encode data
        buffer.encodeLISTofCARD8asByte(response.buf);
    }

    public GLGetActiveUniformReplyEnvelope(RawGLGetActiveUniformReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    /**
     * getSize minus 8 is the 24 fixed body bytes plus buf and its padding, which is exactly what
     * the static writeBody writes into the buffer.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // get buffer
        XByteBuffer buffer = output.need(getSize() - 8);
        // write reply body
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
    
}
