/*
 * Wraps the GLX X_GLsop_GetError request, whose body is a CARD32 tag followed by a variable-length
 * INT32 list named filler. Like the other envelopes it converts between raw bytes, the compressed
 * forwarder stream and replay copies. Unlike the fixed-size ones, it uses a length counted in
 * 4-byte words. readBody and decode size the list as that length minus 2. getSize works the other
 * way, giving 8 bytes plus 4 per element, and encode turns this back into a word count.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetError;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * request wrapper.
 *
 */
public final class GLsop_GetErrorEnvelope extends XRequestEnvelope<RawGLsop_GetError> {
    public static final IRequestFactory<RawGLsop_GetError> factory = new IRequestFactory<RawGLsop_GetError>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetError;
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
        public GLsop_GetErrorEnvelope create(RawGLsop_GetError request) {
            return new GLsop_GetErrorEnvelope(request);
        }

        @Override
        public GLsop_GetErrorEnvelope readBody(int clientIndex, long sequenceNumber,
                                                         byte detail, int length, XByteBuffer buffer) throws ErrorException {
            // Unlike the fixed-size requests, passes length through, because the filler count is
            // derived from it.
            return GLsop_GetErrorEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLsop_GetErrorEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                              ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetErrorEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_GetError translate(RawGLsop_GetError request, ITranslator translator) {
            // Keeps tag and filler; client index and sequence number come from the translator.
            return new RawGLsop_GetError(translator.getClientIndex(),
                translator.getSequenceNumber(), request.tag, request.filler);
        }
    };

    /**
     * Bytes in the request: 8 fixed, of which writeBody writes the 4-byte tag, plus 4 per filler
     * element, so 3 elements give 8 + 12 = 20; the result is always a multiple of 4.
     */
    public static int getSize(RawGLsop_GetError request) {
        int size = 8;
        size += 4 * request.filler.length;
        return size;
    }

    public static GLsop_GetErrorEnvelope create(
                int clientIndex,
                long requestId,
                int tag,
                int[] filler
            ) {
        RawGLsop_GetError request = new RawGLsop_GetError(
                        clientIndex,
                        requestId,
                        tag,
                        filler
                    );

        return new GLsop_GetErrorEnvelope(request);
    }

    public static GLsop_GetErrorEnvelope readBody(
            int clientIndex,
            long requestId,
            int length,
            XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        // length counts 4-byte words for the whole request, so minus 2 leaves the filler words:
        // length 5 gives 3 elements. Math.max turns a length of 0 or 1 into an empty list instead
        // of a negative array size.
        int[] filler = new int[Math.max(0, length - 2)];
         buffer.getLISTofINT32(filler);
        RawGLsop_GetError request = new RawGLsop_GetError(
                        clientIndex,
                        requestId,
                        tag,
                        filler
                    );

        return new GLsop_GetErrorEnvelope(request);
    }

    public static void writeBody(RawGLsop_GetError request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putLISTofINT32(request.filler);
    }

    public static GLsop_GetErrorEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The length must be decoded first because the filler count depends on it; encode writes
        // it in the same position.
        int length = buffer.decodeLength();
        int tag = buffer.decodeCARD32asInt();
        // Same length-minus-2 rule as readBody, clamped to zero.
        int[] filler = buffer.decodeLISTofINT32(Math.max(0, length - 2));
        RawGLsop_GetError request = new RawGLsop_GetError(
                        clientCache.index,
                        sequenceNumber,
                        tag,
                        filler
                    );

        return new GLsop_GetErrorEnvelope(request);
    }

    public static void encode(RawGLsop_GetError request, ForwarderClientState clientCache,
                SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // getSize is a multiple of 4, so the shift is an exact word count: 3 elements give 20 >> 2
        // = 5, which decode turns back into 5 - 2 = 3 elements. With an empty filler, length is 2.
        int length = getSize(request) >> 2;
        buffer.encodeLength(length);
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeLISTofINT32(request.filler);
    }
    public GLsop_GetErrorEnvelope(RawGLsop_GetError request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves getSize minus 4 bytes, exactly the tag plus 4 per filler element that the
        // static writeBody puts.
        int total = getSize(request);
        XByteBuffer target = buffer.need(total - 4);
        writeBody(request, target);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
