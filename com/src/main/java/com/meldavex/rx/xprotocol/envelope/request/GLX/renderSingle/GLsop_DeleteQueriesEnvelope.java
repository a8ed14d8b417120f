/*
 * Converts a GLX request that deletes a list of query ids between the X wire body, the forwarder's
 * compressed stream and a RawGLsop_DeleteQueries record. Unlike the program and texture variants,
 * the record stores the count n and the ids array directly rather than in a nested data object.
 * The static factory binds the GLX major opcode and the X_GLsop_DeleteQueries minor opcode to the
 * static read, decode and translate routines. The wire and compressed paths both use the order
 * tag, count, ids, and each reader must stay in step with its writer.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import java.nio.BufferUnderflowException;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DeleteQueries;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_DeleteQueriesEnvelope extends XRequestEnvelope<RawGLsop_DeleteQueries> {

    /**
     * Factory for this request: it reports a sequence number but answers false for synchronous
     * handling, and delegates the body work to the static methods below.
     */
    public static final IRequestFactory<RawGLsop_DeleteQueries> factory = new IRequestFactory<RawGLsop_DeleteQueries>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return GLXOpCode.X_GLsop_DeleteQueries;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public GLsop_DeleteQueriesEnvelope create(RawGLsop_DeleteQueries request) {
            return new GLsop_DeleteQueriesEnvelope(request);
        }

        // The detail byte is ignored; length is forwarded so readBody can bound the id count.
        @Override
        public GLsop_DeleteQueriesEnvelope readBody(
            int clientIndex,
            long sequenceNumber,
            byte detail,
            int length,
            XByteBuffer buffer
        ) throws ErrorException {
            return GLsop_DeleteQueriesEnvelope.readBody(
                clientIndex,
                sequenceNumber,
                length,
                buffer
            );
        }

        @Override
        public GLsop_DeleteQueriesEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer
        ) {
            return GLsop_DeleteQueriesEnvelope.decode(
                sequenceNumber,
                requestCache,
                clientCache,
                buffer
            );
        }

        // Copies tag, n and the ids reference into a new request stamped with the translator's
        // client index and sequence number.
        @Override
        public RawGLsop_DeleteQueries translate(RawGLsop_DeleteQueries request, ITranslator translator) {
            return new RawGLsop_DeleteQueries(
                translator.getClientIndex(),
                translator.getSequenceNumber(),
                request.tag,
                request.n,
                request.ids
            );
        }

    };


    /**
     * Size is 12 fixed bytes plus 4 per id, computed from the ids array length; 5 ids give 12 + 20
     * = 32 bytes.
     */
    public static int getSize (RawGLsop_DeleteQueries arg) {
        int size = 12; // header
        size += 4*arg.ids.length;
        return size;
    }

    public static GLsop_DeleteQueriesEnvelope create(
        int clientIndex,
        long sequenceNumber,
        int tag,
        int n,
        int[] ids
    ) {
        RawGLsop_DeleteQueries request = new RawGLsop_DeleteQueries(
            clientIndex,
            sequenceNumber,
            tag,
            n,
            ids
        );
        return new GLsop_DeleteQueriesEnvelope(request);
    }

    /**
     * Reads tag, then a signed count, then the ids.
     */
    public static GLsop_DeleteQueriesEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int n = buffer.getINT32();
        // A count below zero or greater than length stops reading here, before any array of that
        // size is created.
        if (n < 0 || n > length) {
            throw new BufferUnderflowException();
        }
        int[] ids = new int[n];
        buffer.getLISTofCARD32asInt(ids);
        RawGLsop_DeleteQueries request = new RawGLsop_DeleteQueries(clientIndex, sequenceNumber, tag, n, ids);
        return new GLsop_DeleteQueriesEnvelope(request);
    }

    public static void writeBody(RawGLsop_DeleteQueries request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putINT32(request.n);
        buffer.putLISTofCARD32asInt(request.ids);
    }

    /**
     * Client index is taken from clientCache.index; the fields come back in the order encode
     * emitted them.
     */
    public static GLsop_DeleteQueriesEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int n = buffer.decodeINT32();
        // The number of ids read is the count decoded on the line before.
        int[] ids = buffer.decodeLISTofCARD32asInt(n);
        RawGLsop_DeleteQueries request = new RawGLsop_DeleteQueries(clientCache.index, sequenceNumber, tag, n, ids);
        return new GLsop_DeleteQueriesEnvelope(request);
    }

    /**
     * Writes tag, count and ids in the order decode expects.
     */
    public static void encode(RawGLsop_DeleteQueries request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeINT32(request.n);
        buffer.encodeLISTofCARD32asInt(request.ids);
    }

    public GLsop_DeleteQueriesEnvelope(RawGLsop_DeleteQueries request) {
        super (request);
    }

    @Override
    public int getSize () {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The static writeBody emits tag, count and ids only, so 4 bytes are taken off the total
        // size; 5 ids need 32 - 4 = 28 bytes, i.e. 4 + 4 + 20.
        int size = getSize(request) - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

}
