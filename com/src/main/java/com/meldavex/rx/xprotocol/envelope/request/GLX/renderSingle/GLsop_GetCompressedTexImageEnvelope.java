/*
 * Wraps the GLX GetCompressedTexImage request and carries it through the X byte stream (readBody
 * and writeBody), the compressed forwarder stream (decode and encode) and replay (translate). The
 * static factory, picked by the GLX major opcode and this minor opcode, sends each path to a
 * static helper that builds a new raw request and wraps it. The body is tag and target as unsigned
 * CARD32, then level as signed INT32, in that order everywhere. The request is always 16 bytes and
 * synchronous.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetCompressedTexImage;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * request wrapper.
 *
 */
public final class GLsop_GetCompressedTexImageEnvelope extends XRequestEnvelope<RawGLsop_GetCompressedTexImage> {
    /**
     * Registers this request under the GLX major opcode and its own minor opcode, and routes
     * reads, decodes and replays to the static helpers below.
     */
    public static final IRequestFactory<RawGLsop_GetCompressedTexImage> factory = new IRequestFactory<RawGLsop_GetCompressedTexImage>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetCompressedTexImage;
        }

        @Override
        public boolean hasSequenceNumber() {
            // The request takes a sequence number, so the reply it waits for can be matched to it.
            return true;
        }

        @Override
        public boolean isSynchronous() {
            // Must match the envelope's own isSynchronous, which also returns true.
            return true;
        }

        @Override
        public GLsop_GetCompressedTexImageEnvelope create(RawGLsop_GetCompressedTexImage request) {
            // Wraps the given raw request unchanged; no buffer is read.
            return new GLsop_GetCompressedTexImageEnvelope(request);
        }

        @Override
        public GLsop_GetCompressedTexImageEnvelope readBody(int clientIndex, long sequenceNumber,
                                                         byte detail, int length, XByteBuffer buffer) throws ErrorException {
            // The body has a fixed size, so detail and length are not needed to parse it.
            return GLsop_GetCompressedTexImageEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_GetCompressedTexImageEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                              ForwarderClientState clientCache, XDecodeBuffer buffer) {
            // requestCache is passed along, though the static decode does not read it.
            return GLsop_GetCompressedTexImageEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_GetCompressedTexImage translate(RawGLsop_GetCompressedTexImage request, ITranslator translator) {
            // A replayed request gets the translator's client index and sequence number; tag,
            // target and level are copied as they were recorded.
            return new RawGLsop_GetCompressedTexImage(translator.getClientIndex(),
                translator.getSequenceNumber(), request.tag, request.target, request.level);
        }
    };

    /**
     * Builds an envelope from separate values without a buffer; requestId fills the slot that
     * readBody fills with the sequence number.
     */
    public static GLsop_GetCompressedTexImageEnvelope create(
                int clientIndex,
                long requestId,
                int tag,
                int target,
                int level
            ) {
        RawGLsop_GetCompressedTexImage request = new RawGLsop_GetCompressedTexImage(
                        clientIndex,
                        requestId,
                        tag,
                        target,
                        level
                    );

        return new GLsop_GetCompressedTexImageEnvelope(request);
    }

    /**
     * Reads tag and target as CARD32 values, then level as INT32; this order must match writeBody, decode
     * and encode.
     */
    public static GLsop_GetCompressedTexImageEnvelope readBody(
            int clientIndex,
            long requestId,
            XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int target = buffer.getCARD32asInt();
        // level uses the signed INT32 call, unlike tag and target. writeBody, decode and encode
        // use the matching INT32 calls, so changing level's type means changing all four.
        int level = buffer.getINT32();
        RawGLsop_GetCompressedTexImage request = new RawGLsop_GetCompressedTexImage(
                        clientIndex,
                        requestId,
                        tag,
                        target,
                        level
                    );

        return new GLsop_GetCompressedTexImageEnvelope(request);
    }

    /**
     * Writes the 12 body bytes without a header; the caller reserves the space, as the instance
     * writeBody does with need(12).
     */
    public static void writeBody(RawGLsop_GetCompressedTexImage request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.target);
        buffer.putINT32(request.level);
    }

    /**
     * The client index comes from the forwarder's client state, not from the stream; only the
     * three body fields are decoded.
     */
    public static GLsop_GetCompressedTexImageEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int target = buffer.decodeCARD32asInt();
        // Mirrors encode's INT32 for level; decoding it as CARD32 instead would not match what
        // encode wrote.
        int level = buffer.decodeINT32();
        // A null clientCache throws here, after all three fields have been consumed from the
        // stream.
        RawGLsop_GetCompressedTexImage request = new RawGLsop_GetCompressedTexImage(
                        clientCache.index,
                        sequenceNumber,
                        tag,
                        target,
                        level
                    );

        return new GLsop_GetCompressedTexImageEnvelope(request);
    }

    /**
     * Encodes the fields in the same order decode reads them; changing one side without the other
     * misaligns the stream.
     */
    public static void encode(RawGLsop_GetCompressedTexImage request, ForwarderClientState clientCache,
                SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // clientCache and requestCache are not used; only tag, target and level are encoded.
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.target);
        buffer.encodeINT32(request.level);
    }
    public GLsop_GetCompressedTexImageEnvelope(RawGLsop_GetCompressedTexImage request) {
        // The stored request is what the instance writeBody and encode serialise.
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // Four header bytes plus three 4-byte fields: 4 + 12 = 16.
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Only the 12 body bytes are reserved here; the other 4 bytes of getSize are the header.
        XByteBuffer target = buffer.need(12);
        // Calls the static writeBody so both write paths share one field order and one signedness
        // for level.
        writeBody(request, target);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Hands the stored request to the static encode.
        encode(request, clientCache, requestCache, buffer);
    }
}
