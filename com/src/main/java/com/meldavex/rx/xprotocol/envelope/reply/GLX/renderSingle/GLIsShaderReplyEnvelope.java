/*
 * Moves the one 32-bit result of a GLX IsShader reply between the plain X byte layout and a
 * compressed stream. readBody and writeBody handle a 4-byte result followed by 20 pad bytes.
 * decode and encode handle only the result, and take the client index and sequence number from the
 * caches. The factory registers the class under the GLX major opcode and the IsShader minor
 * opcode, and the instance methods hand the held response to the static versions.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsShaderReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLIsShaderReplyEnvelope extends XReplyEnvelope<RawGLIsShaderReply> {

    /**
     * The detail and length header values are dropped because the body has a fixed 24-byte layout.
     */
    public static final IReplyFactory<RawGLIsShaderReply> factory = new IReplyFactory<RawGLIsShaderReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_IsShader;
        }
        
        @Override
        public GLIsShaderReplyEnvelope create(int serverIndex, RawGLIsShaderReply reply) {
            return new GLIsShaderReplyEnvelope(reply, serverIndex);
        }
        
        @Override
        public GLIsShaderReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLIsShaderReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public GLIsShaderReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLIsShaderReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public static GLIsShaderReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int ret) {
        RawGLIsShaderReply reply = new RawGLIsShaderReply(clientIndex, sequenceNumber, ret);
        return new GLIsShaderReplyEnvelope(reply, serverIndex);
    }

    public static GLIsShaderReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {

        // Read first, in the order that writeBody uses.
        int ret = buffer.getINT32();


        // Skips 20 pad bytes so that the full 24-byte body (4 + 20) is consumed.
        buffer.skipPAD8(20);

        RawGLIsShaderReply reply = new RawGLIsShaderReply(clientIndex, sequenceNumber, ret);
        return new GLIsShaderReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawGLIsShaderReply response, XByteBuffer buffer) {

        buffer.putINT32(response.ret);


        buffer.putPAD8(20);
    }

    public static GLIsShaderReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // Only the result is in the compressed stream, and the caches fill in the client index and
        // sequence number.
        int ret = buffer.decodeINT32();


        RawGLIsShaderReply reply = new RawGLIsShaderReply(clientCache.index, requestCache.sequenceNumber, ret);
        return new GLIsShaderReplyEnvelope(reply, serverIndex);
    }

    public static void encode(RawGLIsShaderReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {

        // Mirrors decode exactly: one INT32, so that later values in the stream stay aligned.
        buffer.encodeINT32(response.ret);


    }

    public GLIsShaderReplyEnvelope(RawGLIsShaderReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        // 32 bytes in total, with writeBody supplying the last 24.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves the 24 bytes that the static writeBody fills: the 4-byte result and 20 bytes of
        // padding.
        XByteBuffer dataBuffer = buffer.need(24);
        writeBody(response, dataBuffer);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
