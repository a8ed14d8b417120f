/*
 * Moves a GLX render-single flush request, whose body is a single 32-bit context tag, between raw
 * X wire bytes (readBody/writeBody), the compressed stream (decode/encode) and replay translation,
 * always as a RawGLsop_Flush wrapped in this envelope. Other code reaches the class through the
 * static factory, which reports opcode GLX with the flush minor opcode and routes reading,
 * decoding and translating to the static methods. The instance methods pass the wrapped request to
 * those same static methods, so each direction has one place that fixes the field layout. readBody
 * must consume fields in exactly the order writeBody emits them, and decode must mirror encode the
 * same way.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_Flush;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 *
 * GLX Extension :: RenderSingle :: glFlush(void)
 *
 */
public final class GLsop_FlushEnvelope extends XRequestEnvelope<RawGLsop_Flush> {

    /**
     * Registry entry for this request; its isSynchronous answers false, whereas the factories of
     * the Gen* requests in this package answer true.
     */
    public static final IRequestFactory<RawGLsop_Flush> factory = new IRequestFactory<RawGLsop_Flush>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_Flush;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        public GLsop_FlushEnvelope create(RawGLsop_Flush request) {
            return new GLsop_FlushEnvelope(request);
        }

        // The detail byte and payloadSize are ignored because the body is a fixed 4-byte tag, so
        // only the buffer position matters.
        public GLsop_FlushEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int payloadSize, XByteBuffer buffer) throws ErrorException {
            return GLsop_FlushEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public GLsop_FlushEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_FlushEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Keeps the recorded tag but takes the client index and sequence number from the
        // translator, so the rebuilt request is numbered for the session that replays it.
        public RawGLsop_Flush translate(RawGLsop_Flush request, ITranslator translator) {
            return new RawGLsop_Flush(translator.getClientIndex(), translator.getSequenceNumber(), request.tag);
        }
    };

    public static GLsop_FlushEnvelope create(int clientIndex, long sequenceNumber, int tag) {
        RawGLsop_Flush request = new RawGLsop_Flush(clientIndex, sequenceNumber, tag);
        return new GLsop_FlushEnvelope(request);
    }

    public static GLsop_FlushEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // A CARD32 above 2^31-1 cannot be a positive int, so the tag is carried as its 32-bit
        // pattern and written back unchanged by writeBody.
        int tag = buffer.getCARD32asInt();                                      // CARD32
        RawGLsop_Flush request = new RawGLsop_Flush(clientIndex, sequenceNumber, tag);
        return new GLsop_FlushEnvelope(request);
    }

    public static void writeBody(RawGLsop_Flush request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);                                     // CARD32
    }

    /**
     * The client index comes from clientCache.index rather than from a parameter as in readBody;
     * requestCache is unused because the tag is the only field.
     */
    public static GLsop_FlushEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();                                   // CARD32
        RawGLsop_Flush request = new RawGLsop_Flush(clientCache.index, sequenceNumber, tag);
        return new GLsop_FlushEnvelope(request);
    }

    /**
     * Must emit the same fields in the same order that decode reads them; both caches exist only
     * to match the shared signature.
     */
    public static void encode(RawGLsop_Flush request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);                            // CARD32
    }

    public GLsop_FlushEnvelope(RawGLsop_Flush request) {
        super(request);
    }

    /**
     * Four bytes more than writeBody emits: the 4-byte X request header plus the 4-byte tag, which
     * is two 32-bit units.
     */
    @Override
    public int getSize() {
        // CARD32 tag
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves only the 4-byte body, since the header is not written here; adding a field
        // means changing this count, getSize and both read paths together.
        XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
