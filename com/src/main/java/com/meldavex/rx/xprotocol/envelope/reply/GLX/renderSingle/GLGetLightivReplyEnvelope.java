/*
 * Converts the GLX GetLightiv single reply between the X wire body, a compressed stream and the
 * RawGLGetLightivReply object. That object's RawGLXNewSingleInteger holds a count n and either one
 * integer or an integer array. The test n == 1 selects the form everywhere: one value goes in
 * param with params null, and any other count, including 0, goes in params with param 0. The
 * static factory, keyed by the GLX major and GetLightiv minor opcode, forwards to the static
 * readBody and decode; the instance methods forward to the static getSize, writeBody and encode.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetLightivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetLightivReplyEnvelope extends XReplyEnvelope<RawGLGetLightivReply> {
    /**
     * Factory registered under GLX plus X_GLsop_GetLightiv; the detail byte passed to readBody is
     * not used.
     */
    static public final IReplyFactory<RawGLGetLightivReply> factory = new IReplyFactory<RawGLGetLightivReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;            
        }   
        
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetLightiv;
        }
        
        public GLGetLightivReplyEnvelope create(int serverIndex, RawGLGetLightivReply reply) {
            return new GLGetLightivReplyEnvelope(reply, serverIndex);
        }
        
        public GLGetLightivReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetLightivReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }
             
        public GLGetLightivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetLightivReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };
    
    /**
     * Gives 32 bytes of fixed reply in either branch, plus 4 per element when n != 1. For example,
     * n = 1 gives 16 + 4 + 12 = 32, and n = 2 gives 16 + 16 + 8 = 40. The n != 1 branch
     * dereferences params, so params must be set whenever n is not 1.
     */
    static public int getSize(RawGLGetLightivReply reply) {
        int size = 16;
        if (reply.single.n == 1) size += 4;
        if (reply.single.n == 1) size += 12;
        if (!(reply.single.n == 1)) size += 16;
        if (!(reply.single.n == 1)) size += 4 * reply.single.params.length;
        return size;
    }

    static public GLGetLightivReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
            RawGLXNewSingleInteger single) {        
        RawGLGetLightivReply reply = new RawGLGetLightivReply(clientIndex, sequenceNumber,
                    single);
        return new GLGetLightivReplyEnvelope(reply, serverIndex);
    }

    static public GLGetLightivReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // Body layout after 4 pad bytes: the count, then either one INT32 plus 12 pad bytes, or 16
        // pad bytes followed by n INT32 values. The single value thus occupies the first 4 of
        // those 16 bytes.
        buffer.skipPAD8(4);
        int n = buffer.getCARD32asInt();
        int param;
        if (n == 1)
            param = buffer.getINT32();
        else
            param = 0;
        if (n == 1) buffer.skipPAD8(12);
        if (!(n == 1)) buffer.skipPAD8(16);
        int[] params;
        if (!(n == 1)) {
            // The count is checked against 0 and against the length argument before the array is
            // created, so a count read from the stream cannot size the array beyond length.
            if (n < 0 || n > length)
                throw new BufferUnderflowException();
            params = new int[n];
            buffer.getLISTofINT32(params);
        } else {
            params = null;
        }
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
        RawGLGetLightivReply reply = new RawGLGetLightivReply(clientIndex, sequenceNumber,
                single);
        return new GLGetLightivReplyEnvelope(reply, serverIndex);
    }

    /**
     * Same sequence of fields as readBody, giving getSize() minus 8 bytes: 24 when n == 1, and 24
     * plus 4 per element otherwise.
     */
    static public void writeBody(RawGLGetLightivReply response, XByteBuffer buffer) {
        buffer.putPAD8(4);
        buffer.putCARD32asInt(response.single.n);
        if (response.single.n == 1)
            buffer.putINT32(response.single.param);
        if (response.single.n == 1) buffer.putPAD8(12);
        if (!(response.single.n == 1)) buffer.putPAD8(16);
        if (!(response.single.n == 1))
            buffer.putLISTofINT32(response.single.params);
    }

    /**
     * No padding in the compressed form: the count, then one INT32 or n INT32 values. The client
     * index and sequence number come from clientCache and requestCache.
     */
    static public GLGetLightivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int n = buffer.decodeCARD32asInt();
        int param;
        if (n == 1)
            param = buffer.decodeINT32();
        else
            param = 0;
        int[] params;
        if (!(n == 1))
            params = buffer.decodeLISTofINT32(n);
        else
            params = null;
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
        RawGLGetLightivReply reply = new RawGLGetLightivReply(clientCache.index, requestCache.sequenceNumber,
                single);
        return new GLGetLightivReplyEnvelope(reply, serverIndex);
    }

    /**
     * The count goes first and the n == 1 choice must match decode; otherwise decode would read a
     * different number of values than were written.
     */
    static public void encode(RawGLGetLightivReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(response.single.n);
        if (response.single.n == 1)
            buffer.encodeINT32(response.single.param);
        if (!(response.single.n == 1))
            buffer.encodeLISTofINT32(response.single.params);
    }

    public GLGetLightivReplyEnvelope(RawGLGetLightivReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return GLGetLightivReplyEnvelope.getSize(this.response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Requests only the body, getSize() minus 8; for n = 2 that is 32 bytes.
        final XByteBuffer out = buffer.need(this.getSize() - 8);
        GLGetLightivReplyEnvelope.writeBody(this.response, out);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        GLGetLightivReplyEnvelope.encode(this.response, requestCache, clientCache, buffer);
    }
}
