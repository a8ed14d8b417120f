/*
 * Carries a GLX render-single request that asks for a number of buffer names, made of a 32-bit
 * context tag followed by a signed count n. The count is wrapped in a RawGL_GenBuffers, and that
 * object together with the tag forms the RawGLsop_GenBuffers held by this envelope. The static
 * factory picks this class by opcode GLX and the GenBuffers minor opcode, then uses readBody for
 * raw X bytes, decode for the compressed stream and translate for replay. writeBody and encode are
 * the write-side mirrors and must keep the tag-then-n order. Both the factory and the instance
 * report the request as synchronous.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GenBuffers;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenBuffers;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 *
 * GLX Extension :: RenderSingle :: glGenBuffers(...)
 *
 */
public final class GLsop_GenBuffersEnvelope extends XRequestEnvelope<RawGLsop_GenBuffers> {

    /**
     * Hands raw, decoded and replayed GenBuffers requests to the static builders below, and marks
     * the request synchronous and sequence-numbered.
     */
    public static final IRequestFactory<RawGLsop_GenBuffers> factory = new IRequestFactory<RawGLsop_GenBuffers>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GenBuffers;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public GLsop_GenBuffersEnvelope create(RawGLsop_GenBuffers request) {
            return new GLsop_GenBuffersEnvelope(request);
        }

        // detail and payloadSize are not consulted; the body is always tag plus n, 8 bytes.
        public GLsop_GenBuffersEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int payloadSize, XByteBuffer buffer) throws ErrorException {
            return GLsop_GenBuffersEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public GLsop_GenBuffersEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GenBuffersEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Replaces client index and sequence number with the translator's values while carrying
        // over the tag and the data object as they are.
        public RawGLsop_GenBuffers translate(RawGLsop_GenBuffers request, ITranslator translator) {
            return new RawGLsop_GenBuffers(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
        }
    };

    public static GLsop_GenBuffersEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GenBuffers data) {
        RawGLsop_GenBuffers request = new RawGLsop_GenBuffers(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GenBuffersEnvelope(request);
    }

    public static GLsop_GenBuffersEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();                                      // CARD32
        // n is read as a signed INT32 and stored without a range check here, so zero or negative
        // counts pass straight into RawGL_GenBuffers.
        int n = buffer.getINT32();                                              // INT32
        RawGL_GenBuffers data = new RawGL_GenBuffers(n);
        RawGLsop_GenBuffers request = new RawGLsop_GenBuffers(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GenBuffersEnvelope(request);
    }

    /**
     * Writes tag then n, 8 bytes in all; for example tag 7 and n 3 give the CARD32 7 followed by
     * the INT32 3.
     */
    public static void writeBody(RawGLsop_GenBuffers request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);                                     // CARD32
        buffer.putINT32(request.data.n);                                        // INT32
    }

    /**
     * Reads the same two fields as readBody in the same order, but from the compressed stream,
     * with the client index taken from clientCache.index; requestCache is not used.
     */
    public static GLsop_GenBuffersEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();                                   // CARD32
        int n = buffer.decodeINT32();                                           // INT32
        RawGL_GenBuffers data = new RawGL_GenBuffers(n);
        RawGLsop_GenBuffers request = new RawGLsop_GenBuffers(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GenBuffersEnvelope(request);
    }

    /**
     * Field order here must match decode exactly, or the count would be read as the tag on the
     * other side.
     */
    public static void encode(RawGLsop_GenBuffers request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);                            // CARD32
        buffer.encodeINT32(request.data.n);                                     // INT32
    }

    public GLsop_GenBuffersEnvelope(RawGLsop_GenBuffers request) {
        super(request);
    }

    /**
     * Agrees with the factory's isSynchronous; both answer true.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * 12 = 4-byte request header + 4-byte tag + 4-byte n, three 32-bit units.
     */
    @Override
    public int getSize() {
        // CARD32 tag;
        // INT32  n;
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves only the 8 body bytes; the header is not written by this method.
        XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
