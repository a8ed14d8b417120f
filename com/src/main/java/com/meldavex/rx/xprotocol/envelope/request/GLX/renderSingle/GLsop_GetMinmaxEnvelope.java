/*
 * Converts a GLX GetMinmax request between three forms: its X wire body, a compact compressed
 * stream, and the RawGLsop_GetMinmax value the rest of the program handles. The static factory
 * reports the GLX major and minor opcodes and sends raw bytes to readBody and compressed input to
 * decode; each returns an envelope wrapping the raw request. The instance methods go the other
 * way, through writeBody and encode. The wire pair and the compressed pair must each read and
 * write the same fields in the same order.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMinmax;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetMinmaxEnvelope extends XRequestEnvelope<RawGLsop_GetMinmax> {
    /**
     * Handler for this request kind; it has no fields of its own and returns a new envelope on
     * every call.
     */
    public static final IRequestFactory<RawGLsop_GetMinmax> factory = new IRequestFactory<RawGLsop_GetMinmax>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetMinmax;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public GLsop_GetMinmaxEnvelope create(RawGLsop_GetMinmax request) {
            return new GLsop_GetMinmaxEnvelope(request);
        }

        // The detail byte and length are accepted for the interface but not read, because the body
        // layout is fixed.
        public GLsop_GetMinmaxEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_GetMinmaxEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public GLsop_GetMinmaxEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetMinmaxEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_GetMinmax translate(RawGLsop_GetMinmax request, ITranslator translator) {
            // Builds a fresh request under the translator's client index and sequence number,
            // copying tag, target, format, type and both flag bytes unchanged.
            return new RawGLsop_GetMinmax(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.target, request.format, request.type, request.swapBytes, request.reset);
        }
    };

    public static GLsop_GetMinmaxEnvelope create(int clientIndex, long sequenceNumber, int tag, int target, int format, int type, byte swapBytes, byte reset) {
        RawGLsop_GetMinmax request = new RawGLsop_GetMinmax(clientIndex, sequenceNumber, tag, target, format, type, swapBytes, reset);
        return new GLsop_GetMinmaxEnvelope(request);
    }

    /**
     * Reads four 32-bit fields, two one-byte flags and two padding bytes, in the order writeBody
     * puts them; changing one side alone misaligns every later field.
     */
    public static GLsop_GetMinmaxEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int target = buffer.getCARD32asInt();
        int format = buffer.getCARD32asInt();
        int type = buffer.getCARD32asInt();
        byte swapBytes = buffer.getCARD8asByte();
        byte reset = buffer.getCARD8asByte();
        // Consumes the two padding bytes so the whole 20-byte body is read, mirroring putPAD8(2)
        // in writeBody.
        buffer.skipPAD8(2);

        RawGLsop_GetMinmax request = new RawGLsop_GetMinmax(clientIndex, sequenceNumber, tag, target, format, type, swapBytes, reset);
        return new GLsop_GetMinmaxEnvelope(request);
    }

    public static void writeBody(RawGLsop_GetMinmax request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.target);
        buffer.putCARD32asInt(request.format);
        buffer.putCARD32asInt(request.type);
        buffer.putCARD8asByte(request.swapBytes);
        buffer.putCARD8asByte(request.reset);
        buffer.putPAD8(2);
    }

    /**
     * Compressed counterpart of readBody: no padding is present, and the client index comes from
     * clientCache rather than from a parameter.
     */
    public static GLsop_GetMinmaxEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int target = buffer.decodeCARD32asInt();
        int format = buffer.decodeCARD32asInt();
        int type = buffer.decodeCARD32asInt();
        // The flags are decoded as XBoolean enum values, so encode must name the same enum class
        // for each byte.
        byte swapBytes = buffer.decodeENUMasByte(XBoolean.class);
        byte reset = buffer.decodeENUMasByte(XBoolean.class);

        RawGLsop_GetMinmax request = new RawGLsop_GetMinmax(clientCache.index, sequenceNumber, tag, target, format, type, swapBytes, reset);
        return new GLsop_GetMinmaxEnvelope(request);
    }

    public static void encode(RawGLsop_GetMinmax request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.target);
        buffer.encodeCARD32asInt(request.format);
        buffer.encodeCARD32asInt(request.type);
        buffer.encodeENUMasByte(request.swapBytes, XBoolean.class);
        buffer.encodeENUMasByte(request.reset, XBoolean.class);
    }

    public GLsop_GetMinmaxEnvelope(RawGLsop_GetMinmax request) {
        super(request);
    }

    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // 24 bytes: a 4-byte request header, four 4-byte fields, two 1-byte flags and 2 padding
        // bytes, keeping the total a multiple of four.
        return 4 + 4 + 4 + 4 + 4 + 1 + 1 + 2;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves only the body, 24 - 4 = 20 bytes; the header counted in getSize is not written
        // here.
        XByteBuffer buffer = output.need(24 - 4);
        GLsop_GetMinmaxEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        GLsop_GetMinmaxEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
