/*
 * Converts a GLX GetMinmaxParameterfv request between its X wire body, a compressed stream and the
 * RawGLsop_GetMinmaxParameterfv value. The static factory identifies the request by GLX opcodes
 * and routes incoming bytes to readBody or compressed input to decode, both producing an envelope
 * around the raw request. writeBody and encode on an instance produce the matching outgoing forms.
 * The body holds three 32-bit fields, tag, target and pname, and every read and write path keeps
 * that order.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMinmaxParameterfv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetMinmaxParameterfvEnvelope extends XRequestEnvelope<RawGLsop_GetMinmaxParameterfv> {
    /**
     * Only the minor opcode separates this handler from the GetMinmaxParameteriv one, whose body
     * layout is identical.
     */
    public static final IRequestFactory<RawGLsop_GetMinmaxParameterfv> factory = new IRequestFactory<RawGLsop_GetMinmaxParameterfv>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetMinmaxParameterfv;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public GLsop_GetMinmaxParameterfvEnvelope create(RawGLsop_GetMinmaxParameterfv request) {
            return new GLsop_GetMinmaxParameterfvEnvelope(request);
        }

        // Detail and length are not read; the three-field body has a fixed size.
        public GLsop_GetMinmaxParameterfvEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_GetMinmaxParameterfvEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public GLsop_GetMinmaxParameterfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetMinmaxParameterfvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_GetMinmaxParameterfv translate(RawGLsop_GetMinmaxParameterfv request, ITranslator translator) {
            // Re-issues the request under the translator's client index and sequence number while
            // tag, target and pname pass through unchanged.
            return new RawGLsop_GetMinmaxParameterfv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.target, request.pname);
        }
    };

    public static GLsop_GetMinmaxParameterfvEnvelope create(int clientIndex, long sequenceNumber, int tag, int target, int pname) {
        RawGLsop_GetMinmaxParameterfv request = new RawGLsop_GetMinmaxParameterfv(clientIndex, sequenceNumber, tag, target, pname);
        return new GLsop_GetMinmaxParameterfvEnvelope(request);
    }

    /**
     * Field order must match writeBody: tag, then target, then pname, with no padding after them.
     */
    public static GLsop_GetMinmaxParameterfvEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int target = buffer.getCARD32asInt();
        int pname = buffer.getCARD32asInt();

        RawGLsop_GetMinmaxParameterfv request = new RawGLsop_GetMinmaxParameterfv(clientIndex, sequenceNumber, tag, target, pname);
        return new GLsop_GetMinmaxParameterfvEnvelope(request);
    }

    public static void writeBody(RawGLsop_GetMinmaxParameterfv request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.target);
        buffer.putCARD32asInt(request.pname);
    }

    /**
     * Same three fields as readBody, but taken from the compressed stream, with the client index
     * supplied by clientCache.
     */
    public static GLsop_GetMinmaxParameterfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int target = buffer.decodeCARD32asInt();
        int pname = buffer.decodeCARD32asInt();

        RawGLsop_GetMinmaxParameterfv request = new RawGLsop_GetMinmaxParameterfv(clientCache.index, sequenceNumber, tag, target, pname);
        return new GLsop_GetMinmaxParameterfvEnvelope(request);
    }

    /**
     * Writes fields in the order decode reads them; reordering either side corrupts the compressed
     * stream.
     */
    public static void encode(RawGLsop_GetMinmaxParameterfv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.target);
        buffer.encodeCARD32asInt(request.pname);
    }

    public GLsop_GetMinmaxParameterfvEnvelope(RawGLsop_GetMinmaxParameterfv request) {
        super(request);
    }

    /**
     * Returns true, the same answer the factory gives for this request kind.
     */
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // 16 bytes: the 4-byte request header plus three 4-byte fields.
        return 4 + 4 + 4 + 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves 16 - 4 = 12 bytes, the three body fields, excluding the header counted by
        // getSize.
        XByteBuffer buffer = output.need(16 - 4);
        GLsop_GetMinmaxParameterfvEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        GLsop_GetMinmaxParameterfvEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
