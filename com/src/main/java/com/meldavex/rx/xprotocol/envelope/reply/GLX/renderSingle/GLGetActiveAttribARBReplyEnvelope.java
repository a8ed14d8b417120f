/*
 * Converts the GLX GetActiveAttrib reply between a raw reply and either the plain X layout
 * (readBody/writeBody) or the compressed stream (decode/encode). The factory and the instance
 * methods forward to these static methods. The plain body holds 4 pad bytes, the n, size and
 * vartype CARD32 fields, 8 pad bytes, and then the n bytes of buf. The compressed form keeps the
 * three fields and the bytes but drops all padding.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetActiveAttribARBReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetActiveAttribARBReplyEnvelope extends XReplyEnvelope<RawGLGetActiveAttribARBReply> {

    /**
     * Factory keyed by the GLX major opcode and the GetActiveAttrib minor opcode; the detail byte
     * it receives is not passed on.
     */
    public static final IReplyFactory<RawGLGetActiveAttribARBReply> factory = new IReplyFactory<RawGLGetActiveAttribARBReply>() {

        @Override
        public OpCode getMajorOpCode() {return OpCode.GLX;}

        @Override
        public Enum getMinorOpCode() {return GLXOpCode.X_GLsop_GetActiveAttrib;}

        @Override
        public GLGetActiveAttribARBReplyEnvelope create(int serverIndex, RawGLGetActiveAttribARBReply reply) {
            return new GLGetActiveAttribARBReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GLGetActiveAttribARBReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetActiveAttribARBReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLGetActiveAttribARBReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetActiveAttribARBReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }

    };
        
    public static int getSize(RawGLGetActiveAttribARBReply reply) {
        // The 32 fixed bytes are the 8 leading bytes plus 4 pad, three CARD32 fields and 8 pad.
        // After that come buf and the padding that XByteBuffer.pad reports for its length. This
        // total has to match what writeBody writes, because writeBody sizes its buffer from it.
        int size = 32;
        size += reply.buf.length;
        size += XByteBuffer.pad(reply.buf.length);
        return size;
    }
    
    public static GLGetActiveAttribARBReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int n, int size, int vartype, byte[] buf) {
        RawGLGetActiveAttribARBReply reply = new RawGLGetActiveAttribARBReply(clientIndex, sequenceNumber, n, size, vartype, buf);
        return new GLGetActiveAttribARBReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * The length argument is ignored here; the byte count of buf comes only from the n field read
     * below.
     */
    public static GLGetActiveAttribARBReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // pad
        buffer.skipPAD8(4);
        // decode data
        int n = buffer.getCARD32asInt();
        int size = buffer.getCARD32asInt();
        int vartype = buffer.getCARD32asInt();
        // pad
        buffer.skipPAD8(8);
        // decode data
        byte[] buf = new byte[n];
        buffer.getLISTofCARD8asByte(buf, true);
        RawGLGetActiveAttribARBReply reply = new RawGLGetActiveAttribARBReply(clientIndex, sequenceNumber, n, size, vartype, buf);
        return new GLGetActiveAttribARBReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawGLGetActiveAttribARBReply response, XByteBuffer buffer) {
        // pad
        buffer.putPAD8(4);
        // encode data
        buffer.putCARD32asInt(response.n);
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
     * The fields are read in the same order that encode writes them: n, size, vartype, and then
     * exactly n bytes of buf. Client index and sequence number come from the caches rather than
     * the stream.
     */
    public static GLGetActiveAttribARBReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int n = buffer.decodeCARD32asInt();
        int size = buffer.decodeCARD32asInt();
        int vartype = buffer.decodeCARD32asInt();
        byte[] buf = buffer.decodeLISTofCARD8asByte(n);
        RawGLGetActiveAttribARBReply reply = new RawGLGetActiveAttribARBReply(clientCache.index, requestCache.sequenceNumber, n, size, vartype, buf);
        return new GLGetActiveAttribARBReplyEnvelope(reply, serverIndex);
    }

    /**
     * Nothing here records the length of buf apart from n, so the stream stays aligned only while
     * n equals buf.length; decode reads n bytes back.
     */
    public static void encode(RawGLGetActiveAttribARBReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // encode data
        buffer.encodeCARD32asInt(response.n);
        // encode data
        buffer.encodeCARD32asInt(response.size);
        // encode data
        buffer.encodeCARD32asInt(response.vartype);
        // encode data
        buffer.encodeLISTofCARD8asByte(response.buf);
    }

    public GLGetActiveAttribARBReplyEnvelope(RawGLGetActiveAttribARBReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    /**
     * Asks for getSize minus 8 bytes, which equals the 24 fixed body bytes plus buf and its
     * padding, all of which the static writeBody fills.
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
