/*
 * Carries a GLX render-single request that reserves a block of display-list names, made of a
 * 32-bit context tag and a signed range. Unlike the GenBuffers and GenFramebuffers envelopes in
 * this package, the count is held directly as an int field of RawGLsop_GenLists rather than in a
 * separate data object. The static factory selects this class by opcode GLX and the GenLists minor
 * opcode and builds envelopes from raw X bytes, the compressed stream or a recorded request. The
 * instance writeBody and encode pass the wrapped request to the static versions, which must emit
 * tag then range in the order the readers expect. The request is reported synchronous by both the
 * factory and the instance.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenLists;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 *
 * GLX Extension :: RenderSingle :: glGenLists(...)
 *
 */
public final class GLsop_GenListsEnvelope extends XRequestEnvelope<RawGLsop_GenLists> {

    /**
     * Registry entry for display-list requests; marks them synchronous and sequence-numbered and
     * routes each input path to a static builder.
     */
    public static final IRequestFactory<RawGLsop_GenLists> factory = new IRequestFactory<RawGLsop_GenLists>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GenLists;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public GLsop_GenListsEnvelope create(RawGLsop_GenLists request) {
            return new GLsop_GenListsEnvelope(request);
        }

        // detail and payloadSize are unused; the body is a fixed 8 bytes of tag and range.
        public GLsop_GenListsEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int payloadSize, XByteBuffer buffer) throws ErrorException {
            return GLsop_GenListsEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public GLsop_GenListsEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GenListsEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // The tag and range are copied from the recorded request; the client index and sequence
        // number come from the translator.
        public RawGLsop_GenLists translate(RawGLsop_GenLists request, ITranslator translator) {
            return new RawGLsop_GenLists(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.range);
        }
    };

    public static GLsop_GenListsEnvelope create(int clientIndex, long sequenceNumber, int tag, int range) {
        RawGLsop_GenLists request = new RawGLsop_GenLists(clientIndex, sequenceNumber, tag, range);
        return new GLsop_GenListsEnvelope(request);
    }

    public static GLsop_GenListsEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();                                      // CARD32
        // range is a signed INT32 kept exactly as read, so zero or negative values are passed into
        // RawGLsop_GenLists without a check here.
        int range = buffer.getINT32();                                          // INT32
        RawGLsop_GenLists request = new RawGLsop_GenLists(clientIndex, sequenceNumber, tag, range);
        return new GLsop_GenListsEnvelope(request);
    }

    /**
     * Writes tag then range, 8 bytes; for tag 9 and range 16 that is the CARD32 9 followed by the
     * INT32 16.
     */
    public static void writeBody(RawGLsop_GenLists request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);                                     // CARD32
        buffer.putINT32(request.range);                                         // INT32
    }

    /**
     * Same field order as readBody, read from the compressed stream; clientCache supplies the
     * client index and requestCache is not used.
     */
    public static GLsop_GenListsEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();                                   // CARD32
        int range = buffer.decodeINT32();                                       // INT32
        RawGLsop_GenLists request = new RawGLsop_GenLists(clientCache.index, sequenceNumber, tag, range);
        return new GLsop_GenListsEnvelope(request);
    }

    /**
     * Order must match decode field for field; the caches are present only for the shared
     * signature.
     */
    public static void encode(RawGLsop_GenLists request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);                            // CARD32
        buffer.encodeINT32(request.range);                                      // INT32
    }

    public GLsop_GenListsEnvelope(RawGLsop_GenLists request) {
        super(request);
    }

    /**
     * Matches the factory's isSynchronous, both true.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * 12 = 4-byte header + 4-byte tag + 4-byte range, i.e. three 32-bit units.
     */
    @Override
    public int getSize() {
        // CARD32 tag;
        // INT32  range;
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves only the 8 body bytes, 4 fewer than getSize, because the header is not written
        // here.
        XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
