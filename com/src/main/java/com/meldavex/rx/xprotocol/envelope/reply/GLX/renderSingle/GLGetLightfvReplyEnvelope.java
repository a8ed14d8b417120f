/*
 * Converts the GLX GetLightfv single reply between the X wire body, a compressed stream and the
 * RawGLGetLightfvReply object. That object's RawGLXNewSingleFloat holds a count n and either one
 * float or a float array. Every method branches on n == 1: a single value lives in param with
 * params null, while any other count, including 0, uses params and leaves param at 0. The static
 * factory, keyed by the GLX major and GetLightfv minor opcode, forwards to the static readBody and
 * decode; the instance overrides forward to the static getSize, writeBody and encode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import java.nio.BufferUnderflowException;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetLightfvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetLightfvReplyEnvelope extends XReplyEnvelope<RawGLGetLightfvReply> {
    /**
     * Factory registered under GLX plus X_GLsop_GetLightfv; readBody here ignores the detail byte.
     */
    static public final IReplyFactory<RawGLGetLightfvReply> factory = new IReplyFactory<RawGLGetLightfvReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;            
        }   
        
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetLightfv;
        }
        
        public GLGetLightfvReplyEnvelope create(int serverIndex, RawGLGetLightfvReply reply) {
            return new GLGetLightfvReplyEnvelope(reply, serverIndex);
        }
        
        public GLGetLightfvReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetLightfvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }
             
        public GLGetLightfvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetLightfvReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };
    
    /**
     * The fixed part is 32 bytes in both branches, and n != 1 adds 4 bytes per float. For example,
     * n = 1 gives 16 + 4 + 12 = 32, and n = 4 gives 16 + 16 + 16 = 48. Because params.length is
     * read when n is not 1, params must then be non-null.
     */
    static public int getSize(RawGLGetLightfvReply reply) {
        int size = 16;
        if (reply.single.n == 1) size += 4;
        if (reply.single.n == 1) size += 12;
        if (!(reply.single.n == 1)) size += 16;
        if (!(reply.single.n == 1)) size += 4 * reply.single.params.length;
        return size;
    }

    static public GLGetLightfvReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
            RawGLXNewSingleFloat single) {        
        RawGLGetLightfvReply reply = new RawGLGetLightfvReply(clientIndex, sequenceNumber,
                    single);
        return new GLGetLightfvReplyEnvelope(reply, serverIndex);
    }

    static public GLGetLightfvReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // After 4 pad bytes comes the count. With n == 1 a FLOAT32 and 12 pad bytes follow;
        // otherwise 16 pad bytes and n FLOAT32 values follow, so the lone float shares the
        // position of the first 4 of those 16 bytes.
        buffer.skipPAD8(4);
        int n = buffer.getCARD32asInt();
        float param;
        if (n == 1)
            param = buffer.getFLOAT32();
        else
            param = 0;
        if (n == 1) buffer.skipPAD8(12);
        if (!(n == 1)) buffer.skipPAD8(16);
        float[] params;
        if (!(n == 1)) {
            // Rejects a negative count, or one above the length argument, before allocating the
            // float array, so the array size stays bounded by length.
            if (n < 0 || n > length)
                throw new BufferUnderflowException();
            params = new float[n];
            buffer.getLISTofFLOAT32(params);
        } else {
            params = null;
        }
        RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);
        RawGLGetLightfvReply reply = new RawGLGetLightfvReply(clientIndex, sequenceNumber,
                single);
        return new GLGetLightfvReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes exactly what readBody reads, in the same order, so the byte count equals getSize()
     * minus 8: 24 for a single value, 24 plus 4 per float otherwise.
     */
    static public void writeBody(RawGLGetLightfvReply response, XByteBuffer buffer) {
        buffer.putPAD8(4);
        buffer.putCARD32asInt(response.single.n);
        if (response.single.n == 1)
            buffer.putFLOAT32(response.single.param);
        if (response.single.n == 1) buffer.putPAD8(12);
        if (!(response.single.n == 1)) buffer.putPAD8(16);
        if (!(response.single.n == 1))
            buffer.putLISTofFLOAT32(response.single.params);
    }

    /**
     * Compressed layout without padding: the count, then one FLOAT32 or n FLOAT32 values. Client
     * index and sequence number are taken from the caches.
     */
    static public GLGetLightfvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int n = buffer.decodeCARD32asInt();
        float param;
        if (n == 1)
            param = buffer.decodeFLOAT32();
        else
            param = 0;
        float[] params;
        if (!(n == 1))
            params = buffer.decodeLISTofFLOAT32(n);
        else
            params = null;
        RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);
        RawGLGetLightfvReply reply = new RawGLGetLightfvReply(clientCache.index, requestCache.sequenceNumber,
                single);
        return new GLGetLightfvReplyEnvelope(reply, serverIndex);
    }

    /**
     * Field order and the n == 1 test must match decode exactly, since decode learns how many
     * floats follow only from the count written first.
     */
    static public void encode(RawGLGetLightfvReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(response.single.n);
        if (response.single.n == 1)
            buffer.encodeFLOAT32(response.single.param);
        if (!(response.single.n == 1))
            buffer.encodeLISTofFLOAT32(response.single.params);
    }

    public GLGetLightfvReplyEnvelope(RawGLGetLightfvReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return GLGetLightfvReplyEnvelope.getSize(this.response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Requests the body length, getSize() minus 8; for n = 4 that is 40 bytes.
        final XByteBuffer out = buffer.need(this.getSize() - 8);
        GLGetLightfvReplyEnvelope.writeBody(this.response, out);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        GLGetLightfvReplyEnvelope.encode(this.response, requestCache, clientCache, buffer);
    }
}
