/*
 * Carries the single 32-bit result of a GLX IsTexture reply between the X byte layout and a
 * compressed stream. The byte layout, used by readBody and writeBody, is the result followed by 20
 * pad bytes. The compressed form, used by decode and encode, sends only the result, and the client
 * index and sequence number are restored from the caches. The factory keys the class on the GLX
 * major opcode and the IsTexture minor opcode, and the instance overrides pass the stored response
 * to the static helpers.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsTextureReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLIsTextureReplyEnvelope extends XReplyEnvelope<RawGLIsTextureReply> {

    /**
     * detail and length are not used, because the body is always 24 bytes.
     */
    public static final IReplyFactory<RawGLIsTextureReply> factory = new IReplyFactory<RawGLIsTextureReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_IsTexture;
        }
        
        @Override
        public GLIsTextureReplyEnvelope create(int serverIndex, RawGLIsTextureReply reply) {
            return new GLIsTextureReplyEnvelope(reply, serverIndex);
        }
        
        @Override
        public GLIsTextureReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLIsTextureReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public GLIsTextureReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLIsTextureReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public static GLIsTextureReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int ret) {
        RawGLIsTextureReply reply = new RawGLIsTextureReply(clientIndex, sequenceNumber, ret);
        return new GLIsTextureReplyEnvelope(reply, serverIndex);
    }

    public static GLIsTextureReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {

        // The result is the first body field, matching writeBody.
        int ret = buffer.getINT32();


        // Consumes the 20 pad bytes so that the position ends after the 24-byte body.
        buffer.skipPAD8(20);

        RawGLIsTextureReply reply = new RawGLIsTextureReply(clientIndex, sequenceNumber, ret);
        return new GLIsTextureReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawGLIsTextureReply response, XByteBuffer buffer) {

        buffer.putINT32(response.ret);


        buffer.putPAD8(20);
    }

    public static GLIsTextureReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // The client index and sequence number come from the caches, so only the result is decoded
        // and there is no padding.
        int ret = buffer.decodeINT32();


        RawGLIsTextureReply reply = new RawGLIsTextureReply(clientCache.index, requestCache.sequenceNumber, ret);
        return new GLIsTextureReplyEnvelope(reply, serverIndex);
    }

    public static void encode(RawGLIsTextureReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {

        // Must match decode's single INT32 read, or the stream falls out of step.
        buffer.encodeINT32(response.ret);


    }

    public GLIsTextureReplyEnvelope(RawGLIsTextureReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        // 32 bytes in all: the 24-byte body plus 8 bytes that this class does not write.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Exactly 24 bytes, the 4-byte result plus 20 bytes of padding, filled by the static
        // writeBody.
        XByteBuffer dataBuffer = buffer.need(24);
        writeBody(response, dataBuffer);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
