/*
 * Converts a GLX GetMinmaxParameteriv request between its X wire body, a compressed stream and the
 * RawGLsop_GetMinmaxParameteriv value. The factory names the GLX opcodes and delegates incoming
 * wire bytes to readBody and compressed bytes to decode; both wrap the result in a new envelope.
 * An envelope writes itself back out through writeBody or encode. Layout and field order, tag then
 * target then pname, are the same as the float-returning variant; only the minor opcode differs.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMinmaxParameteriv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetMinmaxParameterivEnvelope extends XRequestEnvelope<RawGLsop_GetMinmaxParameteriv> {
    /**
     * Stateless handler registered for this request kind; each call builds a new envelope.
     */
    public static final IRequestFactory<RawGLsop_GetMinmaxParameteriv> factory = new IRequestFactory<RawGLsop_GetMinmaxParameteriv>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            // This opcode is what tells this request apart from GetMinmaxParameterfv, since both
            // bodies carry the same three fields.
            return GLXOpCode.X_GLsop_GetMinmaxParameteriv;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public GLsop_GetMinmaxParameterivEnvelope create(RawGLsop_GetMinmaxParameteriv request) {
            return new GLsop_GetMinmaxParameterivEnvelope(request);
        }

        // Detail and length are ignored because the body always holds exactly three 32-bit fields.
        public GLsop_GetMinmaxParameterivEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_GetMinmaxParameterivEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public GLsop_GetMinmaxParameterivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetMinmaxParameterivEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_GetMinmaxParameteriv translate(RawGLsop_GetMinmaxParameteriv request, ITranslator translator) {
            // Copies tag, target and pname into a new request that carries the translator's client
            // index and sequence number instead of the original ones.
            return new RawGLsop_GetMinmaxParameteriv(translator.getClientIndex(), translator.getSequenceNumber(),request.tag, request.target, request.pname);
        }
    };

    public static GLsop_GetMinmaxParameterivEnvelope create(int clientIndex, long sequenceNumber, int tag, int target, int pname) {
        RawGLsop_GetMinmaxParameteriv request = new RawGLsop_GetMinmaxParameteriv(clientIndex, sequenceNumber, tag, target, pname);
        return new GLsop_GetMinmaxParameterivEnvelope(request);
    }

    /**
     * Reads the three fields in the order writeBody emits them; no padding follows.
     */
    public static GLsop_GetMinmaxParameterivEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int target = buffer.getCARD32asInt();
        int pname = buffer.getCARD32asInt();

        RawGLsop_GetMinmaxParameteriv request = new RawGLsop_GetMinmaxParameteriv(clientIndex, sequenceNumber, tag, target, pname);
        return new GLsop_GetMinmaxParameterivEnvelope(request);
    }

    public static void writeBody(RawGLsop_GetMinmaxParameteriv request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.target);
        buffer.putCARD32asInt(request.pname);
    }

    /**
     * Compressed counterpart of readBody; the client index is taken from clientCache.index.
     */
    public static GLsop_GetMinmaxParameterivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int target = buffer.decodeCARD32asInt();
        int pname = buffer.decodeCARD32asInt();

        RawGLsop_GetMinmaxParameteriv request = new RawGLsop_GetMinmaxParameteriv(clientCache.index, sequenceNumber, tag, target, pname);
        return new GLsop_GetMinmaxParameterivEnvelope(request);
    }

    /**
     * Must emit fields in exactly the order decode consumes them, or every following field is
     * misread.
     */
    public static void encode(RawGLsop_GetMinmaxParameteriv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.target);
        buffer.encodeCARD32asInt(request.pname);
    }

    public GLsop_GetMinmaxParameterivEnvelope(RawGLsop_GetMinmaxParameteriv request) {
        super(request);
    }

    /**
     * Matches the factory's isSynchronous answer for this request.
     */
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // 16 bytes in total: 4 for the request header and 12 for tag, target and pname.
        return 4 + 4 + 4 + 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks the output for the 12 body bytes only, 16 minus the 4-byte header.
        XByteBuffer buffer = output.need(16 - 4);
        GLsop_GetMinmaxParameterivEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        GLsop_GetMinmaxParameterivEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
