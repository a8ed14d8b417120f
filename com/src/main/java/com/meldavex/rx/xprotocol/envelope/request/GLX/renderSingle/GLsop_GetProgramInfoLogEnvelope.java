/*
 * Carries a GLX single-op request made of a context tag, a program id and a maximum length, and
 * converts it between three forms: raw X wire bytes (readBody and writeBody), the compressed
 * stream (decode and encode), and replay (translate). Every path builds a
 * RawGLsop_GetProgramInfoLog and wraps it in this envelope. The static factory methods forward to
 * the static methods here, so the factory and instance paths share one codec per direction. The
 * field order tag, program, maxlen must be identical in all four codec methods.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramInfoLog;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramInfoLog;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetProgramInfoLogEnvelope extends XRequestEnvelope<RawGLsop_GetProgramInfoLog> {

    /**
     * Descriptor keyed by major opcode GLX and the minor opcode below. Its isSynchronous returns
     * true, the same as the instance override, so the two must be kept in step.
     */
    public final static IRequestFactory<RawGLsop_GetProgramInfoLog> factory =
            new IRequestFactory<RawGLsop_GetProgramInfoLog>() {
                @Override
                public OpCode getMajorOpCode() { return OpCode.GLX; }

                @Override
                public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetProgramInfoLog; }

                @Override
                public boolean hasSequenceNumber() { return true; }

                @Override
                public boolean isSynchronous() { return true; }

                @Override
                public GLsop_GetProgramInfoLogEnvelope create(RawGLsop_GetProgramInfoLog request) {
                    return new GLsop_GetProgramInfoLogEnvelope(request);
                }

                // Only the client index, sequence number and buffer are passed on, because the
                // body is a fixed three 32-bit words.
                @Override
                public GLsop_GetProgramInfoLogEnvelope readBody(int clientIndex, long sequenceNumber,
                                                                byte detail, int length, XByteBuffer buffer)
                        throws ErrorException {
                    return GLsop_GetProgramInfoLogEnvelope.readBody(clientIndex, sequenceNumber, buffer);
                }

                @Override
                public GLsop_GetProgramInfoLogEnvelope decode(long sequenceNumber,
                                                              SequenceNumberQueueEntry requestCache,
                                                              ForwarderClientState clientCache,
                                                              XDecodeBuffer buffer) {
                    return GLsop_GetProgramInfoLogEnvelope.decode(
                            sequenceNumber, requestCache, clientCache, buffer);
                }

                // Rebuilds the request under the translator's client index and sequence number.
                // The recorded tag and data are kept as they are.
                @Override
                public RawGLsop_GetProgramInfoLog translate(RawGLsop_GetProgramInfoLog request,
                                                            ITranslator translator) {
                    return new RawGLsop_GetProgramInfoLog(translator.getClientIndex(), translator.getSequenceNumber(),
                            request.tag, request.data);
                }
            };

    public static GLsop_GetProgramInfoLogEnvelope create(int clientIndex, long sequenceNumber,
                                                         int tag, RawGL_GetProgramInfoLog data) {
        RawGLsop_GetProgramInfoLog request = new RawGLsop_GetProgramInfoLog(
                clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetProgramInfoLogEnvelope(request);
    }

    /**
     * Reads the 12-byte body in wire order: tag, program, maxlen. The first two are CARD32 values
     * held in a Java int, so anything above 2147483647 comes out negative; for example, 0xFFFFFFFF
     * reads as -1. maxlen is read as a signed INT32.
     */
    public static GLsop_GetProgramInfoLogEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
            throws ErrorException {
        final int tag = buffer.getCARD32asInt();
        final int program = buffer.getCARD32asInt();
        final int maxlen = buffer.getINT32();
        final RawGL_GetProgramInfoLog data = new RawGL_GetProgramInfoLog(program, maxlen);
        final RawGLsop_GetProgramInfoLog request = new RawGLsop_GetProgramInfoLog(
                clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetProgramInfoLogEnvelope(request);
    }

    /**
     * Mirror of readBody: it writes the same three fields in the same order. The buffer must
     * already have room for 12 bytes, which the instance writeBody reserves.
     */
    public static void writeBody(RawGLsop_GetProgramInfoLog request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.program);
        buffer.putINT32(request.data.maxlen);
    }

    /**
     * Must consume fields in exactly the order encode produced them; a swap would shift every
     * later value read from the compressed stream. The client index is taken from
     * clientCache.index.
     */
    public static GLsop_GetProgramInfoLogEnvelope decode(long sequenceNumber,
                                                         SequenceNumberQueueEntry requestCache,
                                                         ForwarderClientState clientCache,
                                                         XDecodeBuffer buffer) {
        final int tag = buffer.decodeCARD32asInt();
        final int program = buffer.decodeCARD32asInt();
        final int maxlen = buffer.decodeINT32();
        final RawGL_GetProgramInfoLog data = new RawGL_GetProgramInfoLog(program, maxlen);
        final RawGLsop_GetProgramInfoLog request = new RawGLsop_GetProgramInfoLog(
                clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetProgramInfoLogEnvelope(request);
    }

    /**
     * Writes tag, program and maxlen to the compressed stream in the order decode expects.
     */
    public static void encode(RawGLsop_GetProgramInfoLog request,
                              ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.program);
        buffer.encodeINT32(request.data.maxlen);
    }

    public GLsop_GetProgramInfoLogEnvelope(RawGLsop_GetProgramInfoLog request) {
        super(request);
    }

    /**
     * Agrees with the factory's isSynchronous.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * The 12-byte body plus the 4-byte X request header (opcodes and length) gives 16 bytes, which
     * is 4 units in the header's 4-byte length count.
     */
    @Override
    public int getSize() {
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the bytes the static writer fills: 3 fields × 4 bytes = 12.
        final XByteBuffer buffer = output.need(12);
        GLsop_GetProgramInfoLogEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer buffer) {
        GLsop_GetProgramInfoLogEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
