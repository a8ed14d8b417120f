/*
 * Converts the GLX GenVertexArrays reply between a raw reply and two wire forms: the plain X
 * layout through readBody and writeBody, and the compressed stream through decode and encode. The
 * factory and the instance methods only forward to these static methods. In the plain layout, the
 * bytes after the first 8 are 24 pad bytes and then one CARD32 per entry of arrays. On the
 * compressed path only a count and the list are sent.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenVertexArraysReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGenVertexArraysReplyEnvelope extends XReplyEnvelope<RawGLGenVertexArraysReply> {

    /**
     * Factory chosen by the GLX major opcode and the GenVertexArrays minor opcode; its readBody
     * drops the detail byte, which this reply never reads.
     */
    public static final IReplyFactory<RawGLGenVertexArraysReply> factory = new IReplyFactory<RawGLGenVertexArraysReply>() {

        @Override
        public OpCode getMajorOpCode() {return OpCode.GLX;}

        @Override
        public Enum getMinorOpCode() {return GLXOpCode.X_GLsop_GenVertexArraysNV;}

        @Override
        public GLGenVertexArraysReplyEnvelope create(int serverIndex, RawGLGenVertexArraysReply reply) {
            return new GLGenVertexArraysReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GLGenVertexArraysReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGenVertexArraysReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLGenVertexArraysReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGenVertexArraysReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }

    };
        
    public static int getSize(RawGLGenVertexArraysReply reply) {
        // The 32 fixed bytes are the 8 leading reply bytes plus the 24 pad bytes, and each entry
        // adds 4, so three entries give 32 + 12 = 44.
        int size = 32;
        size += (4*reply.arrays.length);
        return size;
    }
    
    public static GLGenVertexArraysReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int[] arrays) {
        RawGLGenVertexArraysReply reply = new RawGLGenVertexArraysReply(clientIndex, sequenceNumber, arrays);
        return new GLGenVertexArraysReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * The caller's length is used directly as the entry count after skipping the 24 pad bytes, so
     * it has to equal the number of CARD32 values that follow, or the buffer position ends up
     * misaligned.
     */
    public static GLGenVertexArraysReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // pad
        buffer.skipPAD8(24);
        // decode data
        int[] arrays = new int[length];
        buffer.getLISTofCARD32asInt(arrays);
        RawGLGenVertexArraysReply reply = new RawGLGenVertexArraysReply(clientIndex, sequenceNumber, arrays);
        return new GLGenVertexArraysReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawGLGenVertexArraysReply response, XByteBuffer buffer) {
        // pad
        buffer.putPAD8(24);
        // encode data
        buffer.putLISTofCARD32asInt(response.arrays);
    }

    public static GLGenVertexArraysReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The count is read first because it fixes how many values the list read takes, which
        // matches the order encode writes them.
        int length = buffer.decodeLength();
        int[] arrays = buffer.decodeLISTofCARD32asInt(length);
        // Client index and sequence number are not part of the compressed data; they come from the
        // client state and the queued request entry.
        RawGLGenVertexArraysReply reply = new RawGLGenVertexArraysReply(clientCache.index, requestCache.sequenceNumber, arrays);
        return new GLGenVertexArraysReplyEnvelope(reply, serverIndex);
    }

    public static void encode(RawGLGenVertexArraysReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // length
        int length = (getSize(response) - 32) >> 2;
        buffer.encodeLength(length);
        // encode data
        buffer.encodeLISTofCARD32asInt(response.arrays);
    }

    public GLGenVertexArraysReplyEnvelope(RawGLGenVertexArraysReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    /**
     * Requests getSize minus 8 bytes, exactly what the static writeBody emits: 24 pad bytes plus 4
     * per entry, so 36 bytes for three entries.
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
