/*
 * Wraps a GLX request whose body is two CARD32 fields, tag and pname, and converts it between raw
 * bytes, the compressed forwarder stream and replay copies. The factory maps the GLX opcode pair
 * to the static readBody, decode and translate. The instance's writeBody and encode pass the
 * wrapped request to the static versions. The body is a fixed 8 bytes, so neither form carries a
 * length.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetDoublev;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * request wrapper.
 *
 */
public final class GLsop_GetDoublevEnvelope extends XRequestEnvelope<RawGLsop_GetDoublev> {
    /**
     * The GLX major and this minor opcode identify the request; it always has a sequence number
     * and is synchronous.
     */
    public static final IRequestFactory<RawGLsop_GetDoublev> factory = new IRequestFactory<RawGLsop_GetDoublev>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetDoublev;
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
        public GLsop_GetDoublevEnvelope create(RawGLsop_GetDoublev request) {
            return new GLsop_GetDoublevEnvelope(request);
        }

        // detail and length go unused because the two-field body never varies in size.
        @Override
        public GLsop_GetDoublevEnvelope readBody(int clientIndex, long sequenceNumber,
                                                         byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_GetDoublevEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_GetDoublevEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                              ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetDoublevEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Keeps tag and pname, and replaces the client index and sequence number with the
        // translator's values.
        @Override
        public RawGLsop_GetDoublev translate(RawGLsop_GetDoublev request, ITranslator translator) {
            return new RawGLsop_GetDoublev(translator.getClientIndex(),
                translator.getSequenceNumber(), request.tag, request.pname);
        }
    };

    /**
     * requestId is the value that readBody receives as the sequence number.
     */
    public static GLsop_GetDoublevEnvelope create(
                int clientIndex,
                long requestId,
                int tag,
                int pname
            ) {
        RawGLsop_GetDoublev request = new RawGLsop_GetDoublev(
                        clientIndex,
                        requestId,
                        tag,
                        pname
                    );

        return new GLsop_GetDoublevEnvelope(request);
    }

    /**
     * Reads tag then pname; writeBody must keep the same order.
     */
    public static GLsop_GetDoublevEnvelope readBody(
            int clientIndex,
            long requestId,
            XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int pname = buffer.getCARD32asInt();
        RawGLsop_GetDoublev request = new RawGLsop_GetDoublev(
                        clientIndex,
                        requestId,
                        tag,
                        pname
                    );

        return new GLsop_GetDoublevEnvelope(request);
    }

    /**
     * Writes 8 bytes, tag then pname, matching readBody.
     */
    public static void writeBody(RawGLsop_GetDoublev request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.pname);
    }

    /**
     * Decodes tag then pname as encode wrote them; the client index comes from clientCache.index
     * and requestCache goes unused.
     */
    public static GLsop_GetDoublevEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int pname = buffer.decodeCARD32asInt();
        RawGLsop_GetDoublev request = new RawGLsop_GetDoublev(
                        clientCache.index,
                        sequenceNumber,
                        tag,
                        pname
                    );

        return new GLsop_GetDoublevEnvelope(request);
    }

    /**
     * Same field order as decode; the two cache arguments are not read.
     */
    public static void encode(RawGLsop_GetDoublev request, ForwarderClientState clientCache,
                SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.pname);
    }
    public GLsop_GetDoublevEnvelope(RawGLsop_GetDoublev request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * 12 bytes: the 8-byte body plus 4 bytes not written by writeBody.
     */
    @Override
    public int getSize() {
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // 8 = getSize 12 minus 4, enough for the two fields.
        XByteBuffer target = buffer.need(8);
        writeBody(request, target);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
