/*
 * Carries the one 32-bit result of a GLX IsProgram reply between two forms: the plain X byte
 * layout and a compressed stream. readBody and writeBody handle the byte layout, a 4-byte result
 * followed by 20 pad bytes. decode and encode handle the compressed form, where only the result is
 * sent. The static factory lets a registry keyed on the GLX major opcode and the IsProgram minor
 * opcode build these envelopes, and the instance methods pass the held response to the static
 * ones.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsProgramReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLIsProgramReplyEnvelope extends XReplyEnvelope<RawGLIsProgramReply> {

    /**
     * readBody here drops detail and length because this body is always the same fixed 24 bytes.
     */
    public static final IReplyFactory<RawGLIsProgramReply> factory = new IReplyFactory<RawGLIsProgramReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_IsProgram;
        }
        
        @Override
        public GLIsProgramReplyEnvelope create(int serverIndex, RawGLIsProgramReply reply) {
            return new GLIsProgramReplyEnvelope(reply, serverIndex);
        }
        
        @Override
        public GLIsProgramReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLIsProgramReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public GLIsProgramReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLIsProgramReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public static GLIsProgramReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int ret) {
        RawGLIsProgramReply reply = new RawGLIsProgramReply(clientIndex, sequenceNumber, ret);
        return new GLIsProgramReplyEnvelope(reply, serverIndex);
    }

    public static GLIsProgramReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {

        // The result is the first body field, in the same order that writeBody puts it.
        int ret = buffer.getINT32();


        // Consuming the 20 pad bytes leaves the buffer at the end of the 24-byte body (4 + 20).
        buffer.skipPAD8(20);

        RawGLIsProgramReply reply = new RawGLIsProgramReply(clientIndex, sequenceNumber, ret);
        return new GLIsProgramReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawGLIsProgramReply response, XByteBuffer buffer) {

        buffer.putINT32(response.ret);


        buffer.putPAD8(20);
    }

    public static GLIsProgramReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // Client index and sequence number come from the caches, not the stream, so only the
        // result is read here and no padding.
        int ret = buffer.decodeINT32();


        RawGLIsProgramReply reply = new RawGLIsProgramReply(clientCache.index, requestCache.sequenceNumber, ret);
        return new GLIsProgramReplyEnvelope(reply, serverIndex);
    }

    public static void encode(RawGLIsProgramReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {

        // Must mirror decode, which reads exactly one INT32; any extra field would shift what the
        // decoder reads next.
        buffer.encodeINT32(response.ret);


    }

    public GLIsProgramReplyEnvelope(RawGLIsProgramReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        // 32 bytes in total: the 24-byte body from writeBody plus 8 bytes that this class does not
        // write.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves exactly the 24 bytes that the static writeBody fills: 4 for the result and 20
        // for padding.
        XByteBuffer dataBuffer = buffer.need(24);
        writeBody(response, dataBuffer);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
