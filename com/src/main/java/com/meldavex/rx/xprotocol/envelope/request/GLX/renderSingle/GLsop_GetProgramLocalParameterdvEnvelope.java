/*
 * Carries a GLX single-op request of a context tag plus a target, index and pname, and converts it
 * between raw X wire bytes, the compressed stream and replay form. readBody and writeBody handle
 * the wire, decode and encode handle the compressed stream, and translate rebinds a recorded
 * request to the translator's client and sequence number. All paths create a
 * RawGLsop_GetProgramLocalParameterdv holding a RawGL_GetProgramLocalParameterdv payload and wrap
 * it in this envelope. The factory forwards to the static methods, so each direction exists once
 * and the field order tag, target, index, pname is shared by all four codec methods.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramLocalParameterdv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramLocalParameterdv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetProgramLocalParameterdvEnvelope
        extends XRequestEnvelope<RawGLsop_GetProgramLocalParameterdv> {

    /**
     * Descriptor for major opcode GLX and minor opcode X_GLsop_GetProgramLocalParameterdv.
     * hasSequenceNumber and isSynchronous both return true, and isSynchronous agrees with the
     * instance override.
     */
    public final static IRequestFactory<RawGLsop_GetProgramLocalParameterdv> factory =
            new IRequestFactory<RawGLsop_GetProgramLocalParameterdv>() {
                @Override
                public OpCode getMajorOpCode() { return OpCode.GLX; }

                @Override
                public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetProgramLocalParameterdv; }

                @Override
                public boolean hasSequenceNumber() { return true; }

                @Override
                public boolean isSynchronous() { return true; }

                @Override
                public GLsop_GetProgramLocalParameterdvEnvelope create(RawGLsop_GetProgramLocalParameterdv request) {
                    return new GLsop_GetProgramLocalParameterdvEnvelope(request);
                }

                // Hands only client index, sequence number and buffer to the static reader. The
                // body is a fixed four 32-bit words.
                @Override
                public GLsop_GetProgramLocalParameterdvEnvelope readBody(int clientIndex, long sequenceNumber,
                                                                         byte detail, int length,
                                                                         XByteBuffer buffer)
                        throws ErrorException {
                    return GLsop_GetProgramLocalParameterdvEnvelope.readBody(clientIndex, sequenceNumber, buffer);
                }

                @Override
                public GLsop_GetProgramLocalParameterdvEnvelope decode(long sequenceNumber,
                                                                       SequenceNumberQueueEntry requestCache,
                                                                       ForwarderClientState clientCache,
                                                                       XDecodeBuffer buffer) {
                    return GLsop_GetProgramLocalParameterdvEnvelope.decode(
                            sequenceNumber, requestCache, clientCache, buffer);
                }

                // Produces a new request numbered by the translator's client index and sequence
                // number. The recorded tag and payload are carried over.
                @Override
                public RawGLsop_GetProgramLocalParameterdv translate(RawGLsop_GetProgramLocalParameterdv request,
                                                                     ITranslator translator) {
                    return new RawGLsop_GetProgramLocalParameterdv(translator.getClientIndex(),
                            translator.getSequenceNumber(), request.tag, request.data);
                }
            };

    public static GLsop_GetProgramLocalParameterdvEnvelope create(int clientIndex, long sequenceNumber,
                                                                  int tag, RawGL_GetProgramLocalParameterdv data) {
        RawGLsop_GetProgramLocalParameterdv request = new RawGLsop_GetProgramLocalParameterdv(
                clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetProgramLocalParameterdvEnvelope(request);
    }

    /**
     * Reads the 16-byte body as four CARD32 values in order: tag, target, index, pname. Each is
     * stored in a Java int, so values at or above 2^31 appear negative (0xFFFFFFFF reads as -1).
     * Unlike the info-log requests, no field here is a signed INT32.
     */
    public static GLsop_GetProgramLocalParameterdvEnvelope readBody(int clientIndex, long sequenceNumber,
                                                                    XByteBuffer buffer)
            throws ErrorException {
        final int tag = buffer.getCARD32asInt();
        final int target = buffer.getCARD32asInt();
        final int index = buffer.getCARD32asInt();
        final int pname = buffer.getCARD32asInt();
        final RawGL_GetProgramLocalParameterdv data = new RawGL_GetProgramLocalParameterdv(
                target, index, pname);
        final RawGLsop_GetProgramLocalParameterdv request = new RawGLsop_GetProgramLocalParameterdv(
                clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetProgramLocalParameterdvEnvelope(request);
    }

    /**
     * Writes the four fields in readBody's order. The caller must already have reserved 16 bytes,
     * as the instance writeBody does.
     */
    public static void writeBody(RawGLsop_GetProgramLocalParameterdv request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.target);
        buffer.putCARD32asInt(request.data.index);
        buffer.putCARD32asInt(request.data.pname);
    }

    /**
     * Must read the four values in the order encode wrote them. Any mismatch shifts target, index
     * and pname into the wrong slots. The client index is taken from clientCache.index.
     */
    public static GLsop_GetProgramLocalParameterdvEnvelope decode(long sequenceNumber,
                                                                  SequenceNumberQueueEntry requestCache,
                                                                  ForwarderClientState clientCache,
                                                                  XDecodeBuffer buffer) {
        final int tag = buffer.decodeCARD32asInt();
        final int target = buffer.decodeCARD32asInt();
        final int index = buffer.decodeCARD32asInt();
        final int pname = buffer.decodeCARD32asInt();
        final RawGL_GetProgramLocalParameterdv data = new RawGL_GetProgramLocalParameterdv(
                target, index, pname);
        final RawGLsop_GetProgramLocalParameterdv request = new RawGLsop_GetProgramLocalParameterdv(
                clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetProgramLocalParameterdvEnvelope(request);
    }

    /**
     * Writes tag, target, index and pname to the compressed stream in decode's order.
     */
    public static void encode(RawGLsop_GetProgramLocalParameterdv request,
                              ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.target);
        buffer.encodeCARD32asInt(request.data.index);
        buffer.encodeCARD32asInt(request.data.pname);
    }

    public GLsop_GetProgramLocalParameterdvEnvelope(RawGLsop_GetProgramLocalParameterdv request) {
        super(request);
    }

    /**
     * Matches the factory's isSynchronous.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * 20 = 4-byte X request header + 16-byte body, which is 5 units in the header's 4-byte length
     * count. This is one word more than the info-log requests because the body has four fields
     * instead of three.
     */
    @Override
    public int getSize() {
        return 20;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves 16 bytes, exactly the four 32-bit fields the static writer fills.
        final XByteBuffer buffer = output.need(16);
        GLsop_GetProgramLocalParameterdvEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer buffer) {
        GLsop_GetProgramLocalParameterdvEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
