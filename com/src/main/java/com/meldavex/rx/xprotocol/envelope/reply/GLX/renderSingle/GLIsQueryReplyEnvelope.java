/*
 * Moves the single 32-bit result of a GLX IsQuery reply between the plain X byte layout and a
 * compressed stream. In the byte form, readBody and writeBody use a 4-byte result and then 20 pad
 * bytes. In the compressed form, decode and encode carry only that result and take the client
 * index and sequence number from the caches. The factory registers the class under the GLX major
 * opcode and the IsQuery minor opcode, and the instance overrides pass the stored response to the
 * static helpers.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsQueryReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLIsQueryReplyEnvelope extends XReplyEnvelope<RawGLIsQueryReply> {

    /**
     * The detail and length header values are not passed on, since the body layout does not depend
     * on them.
     */
    public static final IReplyFactory<RawGLIsQueryReply> factory = new IReplyFactory<RawGLIsQueryReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_IsQuery;
        }
        
        @Override
        public GLIsQueryReplyEnvelope create(int serverIndex, RawGLIsQueryReply reply) {
            return new GLIsQueryReplyEnvelope(reply, serverIndex);
        }
        
        @Override
        public GLIsQueryReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLIsQueryReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public GLIsQueryReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLIsQueryReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public static GLIsQueryReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int ret) {
        RawGLIsQueryReply reply = new RawGLIsQueryReply(clientIndex, sequenceNumber, ret);
        return new GLIsQueryReplyEnvelope(reply, serverIndex);
    }

    public static GLIsQueryReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {

        // Read first, matching the order in writeBody.
        int ret = buffer.getINT32();


        // Skips the padding so that exactly 24 body bytes are consumed.
        buffer.skipPAD8(20);

        RawGLIsQueryReply reply = new RawGLIsQueryReply(clientIndex, sequenceNumber, ret);
        return new GLIsQueryReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawGLIsQueryReply response, XByteBuffer buffer) {

        buffer.putINT32(response.ret);


        buffer.putPAD8(20);
    }

    public static GLIsQueryReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // Only the result crosses the compressed stream; the caches supply clientCache.index and
        // requestCache.sequenceNumber.
        int ret = buffer.decodeINT32();


        RawGLIsQueryReply reply = new RawGLIsQueryReply(clientCache.index, requestCache.sequenceNumber, ret);
        return new GLIsQueryReplyEnvelope(reply, serverIndex);
    }

    public static void encode(RawGLIsQueryReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {

        // Kept in step with decode: one INT32 and nothing else, so that both sides stay aligned.
        buffer.encodeINT32(response.ret);


    }

    public GLIsQueryReplyEnvelope(RawGLIsQueryReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        // Fixed reply size of 32 bytes, of which writeBody produces the last 24 bytes.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Exactly 24 bytes, since the static writeBody writes 4 + 20.
        XByteBuffer dataBuffer = buffer.need(24);
        writeBody(response, dataBuffer);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
