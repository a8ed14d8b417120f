/*
 * Moves a GLX request that deletes a list of program ids between three forms: the X wire body
 * (readBody/writeBody), the forwarder's compressed stream (decode/encode), and a
 * RawGLsop_DeletePrograms record held by the envelope. The static factory ties the GLX major
 * opcode and the X_GLsop_DeletePrograms minor opcode to these static routines, so a caller reaches
 * them without an instance. Both paths handle the body as a tag, a count and one 32-bit word per
 * program, in that order. A change to the field order on one side must be mirrored on its partner.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DeleteProgramsARB;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DeletePrograms;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_DeleteProgramsEnvelope extends XRequestEnvelope<RawGLsop_DeletePrograms> {

    /**
     * Factory for this request: it reports a sequence number and synchronous handling, and hands
     * reading and decoding to the static methods below.
     */
    public static final IRequestFactory<RawGLsop_DeletePrograms> factory = new IRequestFactory<RawGLsop_DeletePrograms>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return GLXOpCode.X_GLsop_DeletePrograms;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return true;
        }

        @Override
        public GLsop_DeleteProgramsEnvelope create(RawGLsop_DeletePrograms request) {
            return new GLsop_DeleteProgramsEnvelope(request);
        }

        // The detail byte plays no part in this body and is dropped; length is passed on so it can
        // bound the program count.
        @Override
        public GLsop_DeleteProgramsEnvelope readBody(
            int clientIndex,
            long sequenceNumber,
            byte detail,
            int length,
            XByteBuffer buffer
        ) throws ErrorException {
            return GLsop_DeleteProgramsEnvelope.readBody(
                clientIndex,
                sequenceNumber,
                length,
                buffer
            );
        }

        @Override
        public GLsop_DeleteProgramsEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer
        ) {
            return GLsop_DeleteProgramsEnvelope.decode(
                sequenceNumber,
                requestCache,
                clientCache,
                buffer
            );
        }

        // Rebuilds the request with the translator's client index and sequence number while
        // passing on the same tag and the same data reference.
        @Override
        public RawGLsop_DeletePrograms translate(RawGLsop_DeletePrograms request, ITranslator translator) {
            return new RawGLsop_DeletePrograms(
                translator.getClientIndex(),
                translator.getSequenceNumber(),
                request.tag,
                request.data
            );
        }

    };


    /**
     * Size in bytes is 12 for the fixed part plus 4 per program id, taken from the array's length;
     * for example, 3 programs give 12 + 12 = 24.
     */
    public static int getSize (RawGLsop_DeletePrograms arg) {
        int size = 12; // header
        size += 4*arg.data.programs.length;
        return size;
    }

    public static GLsop_DeleteProgramsEnvelope create(
        int clientIndex,
        long sequenceNumber,
        int tag,
        RawGL_DeleteProgramsARB data
    ) {
        RawGLsop_DeletePrograms request = new RawGLsop_DeletePrograms(
            clientIndex,
            sequenceNumber,
            tag,
            data
        );
        return new GLsop_DeleteProgramsEnvelope(request);
    }

    /**
     * Reads the tag, then the signed count, then that many 32-bit ids, in wire order.
     */
    public static GLsop_DeleteProgramsEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int n = buffer.getINT32();
        // A negative count, or one above length, is rejected before the array is allocated.
        if (n < 0 || n > length) {
            throw new BufferUnderflowException();
        }
        int[] programs = new int[n];
        buffer.getLISTofCARD32asInt(programs);
        RawGL_DeleteProgramsARB data = new RawGL_DeleteProgramsARB(n, programs);
        RawGLsop_DeletePrograms request = new RawGLsop_DeletePrograms(clientIndex, sequenceNumber, tag, data);
        return new GLsop_DeleteProgramsEnvelope(request);
    }

    public static void writeBody(RawGLsop_DeletePrograms request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putINT32(request.data.n);
        buffer.putLISTofCARD32asInt(request.data.programs);
    }

    /**
     * Reads fields back in the order encode wrote them; the client index comes from clientCache
     * rather than from a parameter.
     */
    public static GLsop_DeleteProgramsEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int n = buffer.decodeINT32();
        // The list length is the count decoded just before, so encode must write n ahead of the
        // list.
        int[] programs = buffer.decodeLISTofCARD32asInt(n);
        RawGL_DeleteProgramsARB data = new RawGL_DeleteProgramsARB(n, programs);
        RawGLsop_DeletePrograms request = new RawGLsop_DeletePrograms(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_DeleteProgramsEnvelope(request);
    }

    /**
     * Writes tag, count and list in the order decode reads them.
     */
    public static void encode(RawGLsop_DeletePrograms request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeINT32(request.data.n);
        buffer.encodeLISTofCARD32asInt(request.data.programs);
    }

    public GLsop_DeleteProgramsEnvelope(RawGLsop_DeletePrograms request) {
        super (request);
    }

    /**
     * The instance also reports synchronous handling, matching the factory's answer.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize () {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // writeBody(request, buffer) writes only the tag, count and list, so the space requested
        // is the total less 4 bytes; with 3 programs that is 24 - 4 = 20 bytes, i.e. 4 + 4 + 12.
        int size = getSize(request) - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

}
