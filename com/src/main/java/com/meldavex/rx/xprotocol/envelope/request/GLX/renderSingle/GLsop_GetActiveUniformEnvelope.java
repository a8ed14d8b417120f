/*
 * Carries a GLX single request that queries one active uniform of a program, made of a context tag
 * plus program, index and maxlen. It travels in three forms: parsed from and written to the raw X
 * body, decoded from and encoded into the forwarder's compressed stream, or rebuilt for replay
 * with new numbering. The static factory lets dispatch match the GLX major opcode and this minor
 * opcode and hands parsing to the static methods. Each reader and writer pair shares one fixed
 * field order, and that order is the only thing that keeps the four same-typed values apart.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetActiveUniform;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetActiveUniform;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetActiveUniformEnvelope extends XRequestEnvelope<RawGLsop_GetActiveUniform> {
    
    /**
     * Stateless handler for this request kind; the request uses a sequence number and is treated
     * as synchronous.
     */
    public final static IRequestFactory<RawGLsop_GetActiveUniform> factory
            = new IRequestFactory<RawGLsop_GetActiveUniform>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetActiveUniformARB;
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
        public GLsop_GetActiveUniformEnvelope create(RawGLsop_GetActiveUniform request) {
            return new GLsop_GetActiveUniformEnvelope(request);
        }

        @Override
        public GLsop_GetActiveUniformEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_GetActiveUniformEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_GetActiveUniformEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetActiveUniformEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_GetActiveUniform translate(RawGLsop_GetActiveUniform request, ITranslator translator) {
            return new RawGLsop_GetActiveUniform(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
        }

    };
    
    /**
     * Creates an envelope from ready-made values with no buffer involved.
     */
    public static GLsop_GetActiveUniformEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetActiveUniform data) {
        RawGLsop_GetActiveUniform request = new RawGLsop_GetActiveUniform(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetActiveUniformEnvelope(request);
    }
    
    public static GLsop_GetActiveUniformEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // The order is tag, program, index, maxlen, each read as CARD32, matching writeBody; since
        // all four share one type, a swap here would not fail and would only produce wrong values.
        int tag = buffer.getCARD32asInt();
        int program = buffer.getCARD32asInt();
        int index = buffer.getCARD32asInt();
        int maxlen = buffer.getCARD32asInt();
        // The GL arguments go into the data object, while the tag is kept separately on the
        // request.
        RawGL_GetActiveUniform data = new RawGL_GetActiveUniform(program, index, maxlen);
        RawGLsop_GetActiveUniform request = new RawGLsop_GetActiveUniform(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetActiveUniformEnvelope(request);
    }
    
    public static void writeBody(RawGLsop_GetActiveUniform request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.program);
        buffer.putCARD32asInt(request.data.index);
        buffer.putCARD32asInt(request.data.maxlen);
    }
    
    public static GLsop_GetActiveUniformEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // This is the inverse of encode in the same order; clientCache.index supplies the client
        // index, and requestCache plays no part.
        int tag = buffer.decodeCARD32asInt();
        int program = buffer.decodeCARD32asInt();
        int index = buffer.decodeCARD32asInt();
        int maxlen = buffer.decodeCARD32asInt();
        RawGL_GetActiveUniform data = new RawGL_GetActiveUniform(program, index, maxlen);
        RawGLsop_GetActiveUniform request = new RawGLsop_GetActiveUniform(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetActiveUniformEnvelope(request);
    }
    
    public static void encode(RawGLsop_GetActiveUniform request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Neither cache is consulted; each value becomes one CARD32 encoding, written in the order
        // decode reads.
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.program);
        buffer.encodeCARD32asInt(request.data.index);
        buffer.encodeCARD32asInt(request.data.maxlen);
    }
    
    public GLsop_GetActiveUniformEnvelope(RawGLsop_GetActiveUniform request) {
        super(request);
    }
    
    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        return 20;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves room for four 32-bit values, the exact amount the static writeBody fills.
        XByteBuffer buffer = output.need(16);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
    
}
