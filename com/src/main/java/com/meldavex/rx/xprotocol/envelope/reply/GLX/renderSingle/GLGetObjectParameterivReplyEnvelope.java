/*
 * Carries the integer reply to the GLX single request GetObjectParameterivARB and moves it between
 * the padded X wire layout (readBody/writeBody), the unpadded compressed stream (decode/encode),
 * and a RawGLGetObjectParameterivReply inside the envelope. The factory binds the GLX major opcode
 * and this minor opcode to the static methods. The count n decides the shape everywhere: exactly
 * one INT32 inline when n == 1, otherwise a list of n INT32 values. The size computed by getSize
 * must match what writeBody emits and readBody consumes.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetObjectParameterivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetObjectParameterivReplyEnvelope extends XReplyEnvelope<RawGLGetObjectParameterivReply> {
    /**
     * Entry point used to build this envelope for a reply with the GLX major opcode and this minor
     * opcode; the data2 argument is ignored.
     */
    static public final IReplyFactory<RawGLGetObjectParameterivReply> factory = new IReplyFactory<RawGLGetObjectParameterivReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetObjectParameterivARB;
        }

        @Override
        public GLGetObjectParameterivReplyEnvelope create(int serverIndex, RawGLGetObjectParameterivReply response) {
            return new GLGetObjectParameterivReplyEnvelope(response, serverIndex);
        }

        @Override
        public GLGetObjectParameterivReplyEnvelope readBody(int serverIndex, int clientIndex, byte data2, long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetObjectParameterivReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLGetObjectParameterivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientState, XDecodeBuffer buffer) {
            return GLGetObjectParameterivReplyEnvelope.decode(serverIndex, requestCache, clientState, buffer);
        }
    };

    /**
     * Size in bytes: 16 fixed plus either 4 value + 12 pad (total 32 when n == 1) or 16 pad + 4
     * per element (n = 2 gives 16 + 16 + 8 = 40); params may not be null unless n == 1.
     */
    public static int getSize(RawGLGetObjectParameterivReply response) {
        int size = 8 * 2;

        if(response.single.n == 1) {
            size += 4 * 1;
        }
        if(response.single.n == 1) {
            size += 12 * 1; // alignment
        }
        if(response.single.n != 1) {
            size += 16 * 1; //alignment
        }
        if(response.single.n != 1) {
            size += 4 * response.single.params.length;
        }

        return size;
    }

    static public GLGetObjectParameterivReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleInteger single) {
        RawGLGetObjectParameterivReply response = new RawGLGetObjectParameterivReply(clientIndex, sequenceNumber, single);
        return new GLGetObjectParameterivReplyEnvelope(response, serverIndex);
    }

    static public GLGetObjectParameterivReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // Reads the 4 pad bytes and then the count, mirroring the write order in writeBody.
        buffer.skipPAD8(4);
        int n = buffer.getCARD32asInt();
        // Refuses a negative count, or a list count greater than the length argument, before
        // allocating an int array; n == 1 passes because it needs no array.
        if(n < 0 || (n != 1 && n > length)) {
            throw new IllegalArgumentException("invalid element count " + n + " for reply length " + length);
        }
        // When n != 1, param is left 0 and params filled, and when n == 1, params is null, so
        // consumers must test n before using either field.
        int param;
        if(n == 1) {
            param = buffer.getINT32();
        } else {
            param = 0;
        }
        if(n == 1) {
            buffer.skipPAD8(12);
        }
        // The 12-byte pad after an inline value and this 16-byte pad both fill 16 bytes after the
        // count, keeping the list offset fixed.
        if(n != 1) {
            buffer.skipPAD8(16);
        }
        int[] params;
        if(n != 1) {
            params = new int[n];
            buffer.getLISTofINT32(params);
        } else {
            params = null;
        }
        RawGLXNewSingleInteger rawGLXNewSingleInteger = new RawGLXNewSingleInteger(n, param, params);

        RawGLGetObjectParameterivReply response = new RawGLGetObjectParameterivReply(clientIndex, sequenceNumber, rawGLXNewSingleInteger);
        return new GLGetObjectParameterivReplyEnvelope(response, serverIndex);
    }

    static public void writeBody(RawGLGetObjectParameterivReply response, XByteBuffer buffer) {
        // Emits getSize(response) - 8 bytes; for n == 0 that is 4 pad, 4 count, 16 pad and an
        // empty list, 24 bytes.
        buffer.putPAD8(4);
        buffer.putCARD32asInt(response.single.n);
        if(response.single.n == 1) {
            buffer.putINT32(response.single.param);
        }
        if(response.single.n == 1) {
            buffer.putPAD8(12);
        }
        if(response.single.n != 1) {
            buffer.putPAD8(16);
        }
        if(response.single.n != 1) {
            buffer.putLISTofINT32(response.single.params);
        }
    }

    /**
     * Unpadded compressed layout: count, then the single INT32 or an n-element list; the client
     * index comes from clientState and the sequence number from the cache entry rather than from
     * the stream.
     */
    static public GLGetObjectParameterivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry cache, ForwarderClientState clientState, XDecodeBuffer buffer) {
        int n = buffer.decodeCARD32asInt();
        int param;
        if(n == 1) {
            param = buffer.decodeINT32();
        } else {
            param = 0;
        }
        int[] params;
        if(n != 1) {
            params = buffer.decodeLISTofINT32(n);
        } else {
            params = null;
        }
        RawGLXNewSingleInteger rawGLXNewSingleInteger = new RawGLXNewSingleInteger(n, param, params);

        RawGLGetObjectParameterivReply response = new RawGLGetObjectParameterivReply(clientState.index, cache.sequenceNumber, rawGLXNewSingleInteger);
        return new GLGetObjectParameterivReplyEnvelope(response, serverIndex);
    }

    static public void encode(RawGLGetObjectParameterivReply response, SequenceNumberQueueEntry cache, ForwarderClientState clientState, XEncodeBuffer buffer) {
        // Field order here must match decode exactly, since the stream carries no padding or
        // markers to resync on.
        buffer.encodeCARD32asInt(response.single.n);
        if(response.single.n == 1) {
            buffer.encodeINT32(response.single.param);
        }
        if(response.single.n != 1) {
            buffer.encodeLISTofINT32(response.single.params);
        }
    }

    public GLGetObjectParameterivReplyEnvelope(RawGLGetObjectParameterivReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Asks the output buffer for the body only, 8 bytes less than getSize, then fills it with
        // the static writeBody.
        XByteBuffer byteBuffer = buffer.need(getSize() - 8);
        writeBody(response, byteBuffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry cache, ForwarderClientState clientState, XEncodeBuffer buffer) {
        encode(response, cache, clientState, buffer);
    }
}
