/*
 * Handles a GLX render-single request for a number of framebuffer names: a 32-bit context tag
 * followed by a signed count n, which is stored inside a RawGL_GenFramebuffers. Requests enter
 * through the static factory, chosen by opcode GLX and the GenFramebuffers minor opcode, which
 * builds envelopes from raw X bytes with readBody, from the compressed stream with decode, or from
 * a recorded request with translate. Writing goes the other way through writeBody and encode,
 * whose instance forms pass the wrapped request to the static ones. Each reader must take the tag
 * and then n in exactly the order its writer emits them. Both the factory and the instance report
 * the request as synchronous.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GenFramebuffers;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenFramebuffers;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 *
 * GLX Extension :: RenderSingle :: glGenFramebuffers(...)
 *
 */
public final class GLsop_GenFramebuffersEnvelope extends XRequestEnvelope<RawGLsop_GenFramebuffers> {

    /**
     * Registry entry that routes framebuffer-name requests to the static builders and reports them
     * as synchronous and carrying a sequence number.
     */
    public static final IRequestFactory<RawGLsop_GenFramebuffers> factory = new IRequestFactory<RawGLsop_GenFramebuffers>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GenFramebuffers;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public GLsop_GenFramebuffersEnvelope create(RawGLsop_GenFramebuffers request) {
            return new GLsop_GenFramebuffersEnvelope(request);
        }

        // Ignores detail and payloadSize because the body is always the same 8 bytes.
        public GLsop_GenFramebuffersEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int payloadSize, XByteBuffer buffer) throws ErrorException {
            return GLsop_GenFramebuffersEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public GLsop_GenFramebuffersEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GenFramebuffersEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Only the client index and sequence number change, taken from the translator; the tag and
        // the data object are carried over as they are.
        public RawGLsop_GenFramebuffers translate(RawGLsop_GenFramebuffers request, ITranslator translator) {
            return new RawGLsop_GenFramebuffers(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
        }
    };

    public static GLsop_GenFramebuffersEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GenFramebuffers data) {
        RawGLsop_GenFramebuffers request = new RawGLsop_GenFramebuffers(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GenFramebuffersEnvelope(request);
    }

    public static GLsop_GenFramebuffersEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();                                      // CARD32
        // The count is a signed INT32 and is stored as read; no bounds are applied here, so a
        // negative value reaches RawGL_GenFramebuffers unchanged.
        int n = buffer.getINT32();                                              // INT32
        RawGL_GenFramebuffers data = new RawGL_GenFramebuffers(n);
        RawGLsop_GenFramebuffers request = new RawGLsop_GenFramebuffers(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GenFramebuffersEnvelope(request);
    }

    /**
     * Tag first, then n: for tag 2 and n 4 the body is the CARD32 2 followed by the INT32 4, 8
     * bytes.
     */
    public static void writeBody(RawGLsop_GenFramebuffers request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);                                     // CARD32
        buffer.putINT32(request.data.n);                                        // INT32
    }

    /**
     * Mirror of encode for the compressed stream; the client index comes from clientCache.index
     * and requestCache is not read.
     */
    public static GLsop_GenFramebuffersEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();                                   // CARD32
        int n = buffer.decodeINT32();                                           // INT32
        RawGL_GenFramebuffers data = new RawGL_GenFramebuffers(n);
        RawGLsop_GenFramebuffers request = new RawGLsop_GenFramebuffers(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GenFramebuffersEnvelope(request);
    }

    /**
     * Must stay in step with decode; reordering the two fields would swap tag and count on the
     * decoding side.
     */
    public static void encode(RawGLsop_GenFramebuffers request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);                            // CARD32
        buffer.encodeINT32(request.data.n);                                     // INT32
    }

    public GLsop_GenFramebuffersEnvelope(RawGLsop_GenFramebuffers request) {
        super(request);
    }

    /**
     * Kept equal to the factory's answer so that both views of the request agree it is
     * synchronous.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * 12 bytes: the 4-byte X request header, the tag and n, three 32-bit units.
     */
    @Override
    public int getSize() {
        // CARD32 tag;
        // INT32  n;
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks the output for exactly the 8 body bytes; if the layout changes, this count, getSize
        // and both readers must change together.
        XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
