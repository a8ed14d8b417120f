/*
 * Converts a GLX IsRenderbuffer reply, whose only payload is a 32-bit result, between the X byte
 * layout and a compressed stream. The byte layout, read by readBody and written by writeBody, is
 * the result followed by 20 pad bytes, 24 bytes in all. The compressed form, handled by decode and
 * encode, sends only the result. The client index and sequence number are rebuilt from the request
 * and client caches. The static factory ties the class to the GLX major opcode and the
 * IsRenderbuffer minor opcode so that a registry can build envelopes from either form.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsRenderbufferReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLIsRenderbufferReplyEnvelope extends XReplyEnvelope<RawGLIsRenderbufferReply> {

    /**
     * detail and length are ignored because the body is always a fixed 24 bytes.
     */
    public static final IReplyFactory<RawGLIsRenderbufferReply> factory = new IReplyFactory<RawGLIsRenderbufferReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_IsRenderbuffer;
        }
        
        @Override
        public GLIsRenderbufferReplyEnvelope create(int serverIndex, RawGLIsRenderbufferReply reply) {
            return new GLIsRenderbufferReplyEnvelope(reply, serverIndex);
        }
        
        @Override
        public GLIsRenderbufferReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLIsRenderbufferReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public GLIsRenderbufferReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLIsRenderbufferReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public static GLIsRenderbufferReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int ret) {
        RawGLIsRenderbufferReply reply = new RawGLIsRenderbufferReply(clientIndex, sequenceNumber, ret);
        return new GLIsRenderbufferReplyEnvelope(reply, serverIndex);
    }

    public static GLIsRenderbufferReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {

        // The result comes first, in the same order as writeBody.
        int ret = buffer.getINT32();


        // The padding must be consumed so that the buffer ends after 4 + 20 = 24 body bytes.
        buffer.skipPAD8(20);

        RawGLIsRenderbufferReply reply = new RawGLIsRenderbufferReply(clientIndex, sequenceNumber, ret);
        return new GLIsRenderbufferReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawGLIsRenderbufferReply response, XByteBuffer buffer) {

        buffer.putINT32(response.ret);


        buffer.putPAD8(20);
    }

    public static GLIsRenderbufferReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // No padding is in the compressed stream, and the client index and sequence number come
        // from the caches.
        int ret = buffer.decodeINT32();


        RawGLIsRenderbufferReply reply = new RawGLIsRenderbufferReply(clientCache.index, requestCache.sequenceNumber, ret);
        return new GLIsRenderbufferReplyEnvelope(reply, serverIndex);
    }

    public static void encode(RawGLIsRenderbufferReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {

        // Encodes only the result, the one value decode reads, so that encoder and decoder stay
        // aligned.
        buffer.encodeINT32(response.ret);


    }

    public GLIsRenderbufferReplyEnvelope(RawGLIsRenderbufferReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        // The total size is 32 bytes: the 24-byte body plus 8 bytes that are not written here.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Requests exactly the 24 bytes that the static writeBody writes.
        XByteBuffer dataBuffer = buffer.need(24);
        writeBody(response, dataBuffer);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
