/*
 * Carries the GLX single-op request that maps a buffer. It moves three 32-bit fields (tag, target,
 * access) between a RawGLsop_MapBuffer and two byte forms: plain wire bytes through
 * readBody/writeBody, and the compressed stream through decode/encode. Each reader packs target
 * and access into a RawGL_MapBuffer, wraps that together with the tag, client index and sequence
 * number, and returns a new envelope. The static factory registers the request under the GLX major
 * opcode and its minor opcode and sends parsing to these static methods, so every reader and
 * writer must agree on field order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_MapBuffer;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_MapBuffer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_MapBufferEnvelope extends XRequestEnvelope<RawGLsop_MapBuffer> {
    
    /**
     * Builds an envelope from values already in hand, without reading any buffer, wrapping target
     * and access in the data object supplied by the caller.
     */
    public static GLsop_MapBufferEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_MapBuffer data) {
        final RawGLsop_MapBuffer request = new RawGLsop_MapBuffer(clientIndex, sequenceNumber, tag, data);

        return new GLsop_MapBufferEnvelope(request);
    }

    public static GLsop_MapBufferEnvelope readBody(
            int clientIndex,
            long sequenceNumber,
            XByteBuffer buffer) throws ErrorException
    {
        // Fields are read in the order tag, target, access, each one 4 bytes. This must match
        // writeBody, because swapping two lines would quietly exchange target and access.
        final int tag = buffer.getCARD32asInt();
        final int target = buffer.getCARD32asInt();
        final int access = buffer.getCARD32asInt();

        final RawGL_MapBuffer data = new RawGL_MapBuffer(target, access);
        
        final RawGLsop_MapBuffer request = new RawGLsop_MapBuffer(clientIndex, sequenceNumber, tag, data);

        return new GLsop_MapBufferEnvelope(request);
    }

    public static void writeBody(RawGLsop_MapBuffer request, XByteBuffer buffer) {
        // X_GLsop_MapBuffer
        buffer.putCARD32asInt(request.tag);
        // Target and access follow the tag, which fills the 12 bytes that the instance writeBody
        // reserves.
        buffer.putCARD32asInt(request.data.target);
        buffer.putCARD32asInt(request.data.access);
    }

    public static GLsop_MapBufferEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer)
    {
        // X_GLsop_MapBuffer
        final int tag = buffer.decodeCARD32asInt();
        // This order must stay in step with encode. Each decodeCARD32asInt reads back what one
        // encodeCARD32asInt produced, so reordering would hand values to the wrong fields.
        final int target = buffer.decodeCARD32asInt();
        final int access = buffer.decodeCARD32asInt();

        final RawGL_MapBuffer data = new RawGL_MapBuffer(target, access);

        // Unlike readBody, the client index comes from clientCache, and requestCache is not read.
        final RawGLsop_MapBuffer request = new RawGLsop_MapBuffer(clientCache.index, sequenceNumber, tag, data);

        return new GLsop_MapBufferEnvelope(request);
    }

    public static void encode(
            RawGLsop_MapBuffer request,
            ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buffer)
    {
        // X_GLsop_MapBuffer
        buffer.encodeCARD32asInt(request.tag);
        // Same order as decode: tag, then target, then access.
        buffer.encodeCARD32asInt(request.data.target);
        buffer.encodeCARD32asInt(request.data.access);
    }

    /**
     * Handle for this request type. It reports the opcodes and sequencing flags and forwards
     * parsing to the static readBody and decode above.
     */
    public static final IRequestFactory<RawGLsop_MapBuffer> factory = new IRequestFactory<RawGLsop_MapBuffer>()
    {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_MapBuffer;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        // Reports the request as synchronous, as the instance isSynchronous below does. The
        // factories of the other GLsop envelopes in this document report false.
        public boolean isSynchronous() {
            return true;
        }

        public GLsop_MapBufferEnvelope create(RawGLsop_MapBuffer request) {
            return new GLsop_MapBufferEnvelope(request);
        }
        
        public GLsop_MapBufferEnvelope readBody(
                int clientIndex,
                long sequenceNumber,
                byte detail,
                int bodyLength,
                XByteBuffer buffer) throws ErrorException
        {
            // Detail and bodyLength are not passed on, so the body is always read as the fixed
            // three fields.
            return GLsop_MapBufferEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public GLsop_MapBufferEnvelope decode(
                long sequenceNumber,
                SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache,
                XDecodeBuffer buffer)
        {
            return GLsop_MapBufferEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Rebinds the request to the translator's client index and sequence number. The tag and
        // the same RawGL_MapBuffer object are kept, so the result shares its data with the input.
        @Override
        public RawGLsop_MapBuffer translate(RawGLsop_MapBuffer request, ITranslator translator) {
            return new RawGLsop_MapBuffer(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.tag,
                    request.data);
        }
    };
    
    public GLsop_MapBufferEnvelope(RawGLsop_MapBuffer request) {
        super(request);
    }

    public boolean isSynchronous() {
        return true;
    }

    /**
     * Gives 16 bytes: the 12-byte body (4 + 4 + 4) plus 4 more bytes that writeBody does not
     * write.
     */
    public int getSize() {
        return 16;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly 12 bytes, one for each of the three 4-byte fields, before the static
        // writeBody fills them; writing a field more would run past this reservation.
        final XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
    }

    public void encode(
            ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
