/*
 * Converts the GLX GetInfoLogARB single reply between three forms: the X wire body (readBody and
 * writeBody), a compressed stream (decode and encode), and the RawGLGetInfoLogARBReply object that
 * this envelope wraps together with a server index. Callers look up the static factory by the GLX
 * major opcode and the GetInfoLogARB minor opcode, and its methods forward to the static methods
 * here. The wire body carries padding around a size field and the log string. The compressed form
 * holds only the size and the string; the client index and sequence number come from the caches
 * passed in rather than from the stream.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetInfoLogARBReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetInfoLogReplyEnvelope extends XReplyEnvelope<RawGLGetInfoLogARBReply> {
    /**
     * Factory registered under GLX plus X_GLsop_GetInfoLogARB; its readBody drops the detail byte,
     * which this reply does not use.
     */
    static public final IReplyFactory<RawGLGetInfoLogARBReply> factory = new IReplyFactory<RawGLGetInfoLogARBReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;            
        }   
        
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetInfoLogARB;
        }
        
        public GLGetInfoLogReplyEnvelope create(int serverIndex, RawGLGetInfoLogARBReply reply) {
            return new GLGetInfoLogReplyEnvelope(reply, serverIndex);
        }
        
        public GLGetInfoLogReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetInfoLogReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }
             
        public GLGetInfoLogReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetInfoLogReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * Total reply length in bytes: 32 fixed bytes, plus the log characters, plus pad(length)
     * alignment bytes. The instance writeBody asks for 8 less than this, which leaves 4 pad, 4
     * size and 16 pad bytes before the string.
     */
    static public int getSize(RawGLGetInfoLogARBReply reply) {
        int size = 32;  
        size += reply.log.length();
        size += XByteBuffer.pad(reply.log.length());
        return size;
    }
    
    static public GLGetInfoLogReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
            int size, String log) {        
        RawGLGetInfoLogARBReply reply = new RawGLGetInfoLogARBReply(clientIndex, sequenceNumber,
                    size, log);
        return new GLGetInfoLogReplyEnvelope(reply, serverIndex);
    }

    /**
     * Reads the body in the same order writeBody writes it. The string length comes from the size
     * field inside the body; the length argument is not consulted.
     */
    static public GLGetInfoLogReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        buffer.skipPAD8(4);
        int size = buffer.getINT32();
        buffer.skipPAD8(16);
        String log = buffer.getSTRING8(size, true);
        RawGLGetInfoLogARBReply reply = new RawGLGetInfoLogARBReply(clientIndex, sequenceNumber,
                size, log);
        return new GLGetInfoLogReplyEnvelope(reply, serverIndex);
    }

    static public void writeBody(RawGLGetInfoLogARBReply response, XByteBuffer buffer) {
        buffer.putPAD8(4);
        buffer.putINT32(response.size);
        buffer.putPAD8(16);
        buffer.putSTRING8(response.log, true);
    }

    /**
     * The compressed form has no padding. The size comes first and tells decodeString how many
     * characters to read, so encode must write the size before the log.
     */
    static public GLGetInfoLogReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int size = buffer.decodeINT32();
        String log = buffer.decodeString(size);
        RawGLGetInfoLogARBReply reply = new RawGLGetInfoLogARBReply(clientCache.index, requestCache.sequenceNumber,
                size, log);
        return new GLGetInfoLogReplyEnvelope(reply, serverIndex);
    }

    static public void encode(RawGLGetInfoLogARBReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(response.size);
        buffer.encodeString(response.log);
    }

    public GLGetInfoLogReplyEnvelope(RawGLGetInfoLogARBReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return GLGetInfoLogReplyEnvelope.getSize(this.response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Requests getSize() minus 8 bytes, which matches the 24 fixed bytes plus the log and its
        // pad(length) bytes counted in getSize.
        final XByteBuffer out = buffer.need(this.getSize() - 8);
        GLGetInfoLogReplyEnvelope.writeBody(this.response, out);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        GLGetInfoLogReplyEnvelope.encode(this.response, requestCache, clientCache, buffer);
    }
}
