/*
 * Converts the GLX GetAttachedObjects reply, whose payload is a RawGLXNewSingleInteger, between a
 * raw reply, the plain X layout (readBody/writeBody) and the compressed stream (decode/encode).
 * The layout depends on n. When n is 1, the single value goes in param, placed right after n and
 * followed by 12 pad bytes, and params stays null. For any other n, 16 pad bytes follow and then n
 * INT32 values in params. All four static paths and getSize test n the same way, so they have to
 * stay in step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetAttachedObjectsReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetAttachedObjectsReplyEnvelope extends XReplyEnvelope<RawGLGetAttachedObjectsReply> {

    /**
     * Factory keyed by the GLX major opcode and the GetAttachedObjectsARB minor opcode; the detail
     * byte is dropped before readBody.
     */
    public static final IReplyFactory<RawGLGetAttachedObjectsReply> factory = new IReplyFactory<RawGLGetAttachedObjectsReply>() {

        @Override
        public OpCode getMajorOpCode() {return OpCode.GLX;}

        @Override
        public Enum getMinorOpCode() {return GLXOpCode.X_GLsop_GetAttachedObjectsARB;}

        @Override
        public GLGetAttachedObjectsReplyEnvelope create(int serverIndex, RawGLGetAttachedObjectsReply reply) {
            return new GLGetAttachedObjectsReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GLGetAttachedObjectsReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetAttachedObjectsReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLGetAttachedObjectsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetAttachedObjectsReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }

    };
        
    public static int getSize(RawGLGetAttachedObjectsReply reply) {
        // The 16 fixed bytes are the 8 leading bytes, 4 pad bytes and the n field. With n of 1
        // this gives 16 + 4 + 12 = 32. With n of 3 it gives 16 + 16 + 12 = 44, and with n of 0 it
        // gives 32. The four checks follow the four conditional steps in writeBody.
        int size = 16;
        if (reply.single.n == 1) {
            size += 4;
        }
        if (reply.single.n == 1) {
            size += 12;
        }
        if (reply.single.n != 1) {
            size += 16;
        }
        if (reply.single.n != 1) {
            size += (4*reply.single.params.length);
        }
        return size;
    }
    
    public static GLGetAttachedObjectsReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleInteger single) {
        RawGLGetAttachedObjectsReply reply = new RawGLGetAttachedObjectsReply(clientIndex, sequenceNumber, single);
        return new GLGetAttachedObjectsReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * The length argument is not used; n alone decides both the branch and how many INT32 values
     * are read.
     */
    public static GLGetAttachedObjectsReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // pad
        buffer.skipPAD8(4);
        // decode data
        int n = buffer.getCARD32asInt();
        // Stays 0 whenever n is not 1, because in that case the value travels in params instead.
        int param = 0;
        // decode data
        if (n == 1) {
            param = buffer.getINT32();
        }
        // pad
        if (n == 1) {
            buffer.skipPAD8(12);
        }
        // pad
        if (n != 1) {
            buffer.skipPAD8(16);
        }
        // Left null when n is 1. getSize, writeBody and encode only read params when n is not 1,
        // so the null is never dereferenced.
        int[] params = null;
        // decode data
        if (n != 1) {
            // With n of 0 this produces an empty list, so params is non-null and the size
            // contribution is 0.
            params = new int[n];
            buffer.getLISTofINT32(params);
        }
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
        RawGLGetAttachedObjectsReply reply = new RawGLGetAttachedObjectsReply(clientIndex, sequenceNumber, single);
        return new GLGetAttachedObjectsReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawGLGetAttachedObjectsReply response, XByteBuffer buffer) {
        // pad
        buffer.putPAD8(4);
        // encode data
        buffer.putCARD32asInt(response.single.n);
        // encode data
        if (response.single.n == 1) {
            buffer.putINT32(response.single.param);
        }
        // pad
        if (response.single.n == 1) {
            buffer.putPAD8(12);
        }
        // pad
        if (response.single.n != 1) {
            buffer.putPAD8(16);
        }
        // encode data
        if (response.single.n != 1) {
            buffer.putLISTofINT32(response.single.params);
        }
    }

    /**
     * n is decoded first and selects either one INT32 or a list of n values, matching encode's
     * branches. No padding is present in the compressed stream.
     */
    public static GLGetAttachedObjectsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int n = buffer.decodeCARD32asInt();
        int param = 0;
        if (n == 1) {
            param = buffer.decodeINT32();
        }
        int[] params = null;
        if (n != 1) {
            params = buffer.decodeLISTofINT32(n);
        }
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
        RawGLGetAttachedObjectsReply reply = new RawGLGetAttachedObjectsReply(clientCache.index, requestCache.sequenceNumber, single);
        return new GLGetAttachedObjectsReplyEnvelope(reply, serverIndex);
    }

    /**
     * For any n other than 1, decode reads back n values, so params.length has to equal n to keep
     * the stream aligned.
     */
    public static void encode(RawGLGetAttachedObjectsReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // encode data
        buffer.encodeCARD32asInt(response.single.n);
        // encode data
        if (response.single.n == 1) {
            buffer.encodeINT32(response.single.param);
        }
        // encode data
        if (response.single.n != 1) {
            buffer.encodeLISTofINT32(response.single.params);
        }
    }

    public GLGetAttachedObjectsReplyEnvelope(RawGLGetAttachedObjectsReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    /**
     * Requests getSize minus 8 bytes, which is 24 when n is 1, and 24 plus 4 per value otherwise.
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
