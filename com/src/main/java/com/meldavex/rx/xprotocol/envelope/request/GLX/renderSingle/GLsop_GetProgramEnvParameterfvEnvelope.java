/*
 * Moves one GLX GetProgramEnvParameterfv request between X wire bytes, the forwarder's compressed
 * stream, and a RawGLsop_GetProgramEnvParameterfv object. That object holds client index, sequence
 * number, tag, and a RawGL_GetProgramEnvParameterfv wrapping target and index. The static factory
 * supplies the GLX opcodes and sequencing flags and sends wire input to readBody, compressed input
 * to decode, and replayed requests to translate. Each path keeps the three 32-bit values in the
 * order tag, target, index. Readers build the nested data object first and then the request, while
 * writers read target and index back out of that object. Instance overrides delegate to the static
 * writers with the request kept by the superclass.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramEnvParameterfv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramEnvParameterfv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetProgramEnvParameterfvEnvelope extends XRequestEnvelope<RawGLsop_GetProgramEnvParameterfv>
{
    /**
     * The factory's answers describe this request before any envelope exists; its parsing methods
     * hand off to the enclosing class's static methods.
     */
    public static final IRequestFactory<RawGLsop_GetProgramEnvParameterfv> factory = new IRequestFactory<RawGLsop_GetProgramEnvParameterfv>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_GetProgramEnvParameterfv;
        }

        // Readers and translate each record a sequence number in the raw request, so the factory
        // reports one.
        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        // This matches the instance isSynchronous override, so the factory and a parsed envelope
        // report the same value.
        @Override
        public boolean isSynchronous()
        {
            return true;
        }

        @Override
        public GLsop_GetProgramEnvParameterfvEnvelope create(final RawGLsop_GetProgramEnvParameterfv request)
        {
            return new GLsop_GetProgramEnvParameterfvEnvelope(request);
        }

        // Header detail and length are not forwarded, because the body is a fixed 12 bytes and
        // readBody reads it from the buffer alone.
        @Override
        public GLsop_GetProgramEnvParameterfvEnvelope readBody(final int clientIndex,
                final long sequenceNumber,
                final byte detail,
                final int length,
                final XByteBuffer buffer)
                throws ErrorException
        {
            return GLsop_GetProgramEnvParameterfvEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_GetProgramEnvParameterfvEnvelope decode(final long sequenceNumber,
                final SequenceNumberQueueEntry requestCache,
                final ForwarderClientState clientCache,
                final XDecodeBuffer buffer)
        {
            return GLsop_GetProgramEnvParameterfvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // The rebuilt request shares the recorded request's data object, so target and index pass
        // through as they are. Client index and sequence number are replaced with the translator's
        // values for the playback session.
        @Override
        public RawGLsop_GetProgramEnvParameterfv translate(final RawGLsop_GetProgramEnvParameterfv request, final ITranslator translator)
        {
            return new RawGLsop_GetProgramEnvParameterfv(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.tag,
                    request.data);
        }
    };

    /**
     * Takes a data object already holding target and index, unlike readBody and decode, which
     * build it from separate values.
     */
    public static GLsop_GetProgramEnvParameterfvEnvelope create(final int clientIndex,
            final long sequenceNumber,
            final int tag,
            final RawGL_GetProgramEnvParameterfv data)
    {
        final RawGLsop_GetProgramEnvParameterfv request = new RawGLsop_GetProgramEnvParameterfv(
                clientIndex,
                sequenceNumber,
                tag,
                data);
        return new GLsop_GetProgramEnvParameterfvEnvelope(request);
    }

    /**
     * After the header come three 4-byte values: tag, target, index. That gives 12 bytes, which is
     * word-aligned, so no padding is read.
     */
    public static GLsop_GetProgramEnvParameterfvEnvelope readBody(final int clientIndex,
            final long sequenceNumber,
            final XByteBuffer buffer)
            throws ErrorException
    {
        final int tag = buffer.getCARD32asInt();
        final int target = buffer.getCARD32asInt();
        final int index = buffer.getCARD32asInt();
        // Target and index go into the nested data object, while tag stays a direct field of the
        // request.
        final RawGL_GetProgramEnvParameterfv data = new RawGL_GetProgramEnvParameterfv(target, index);
        final RawGLsop_GetProgramEnvParameterfv request = new RawGLsop_GetProgramEnvParameterfv(
                clientIndex,
                sequenceNumber,
                tag,
                data);
        return new GLsop_GetProgramEnvParameterfvEnvelope(request);
    }

    /**
     * Writes tag, then target and index taken from the nested data object, in exactly the order
     * readBody consumes them.
     */
    public static void writeBody(final RawGLsop_GetProgramEnvParameterfv request, final XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.target);
        buffer.putCARD32asInt(request.data.index);
    }

    /**
     * The compressed stream holds the same three values in the order encode writes them; target
     * and index are regrouped into a data object.
     */
    public static GLsop_GetProgramEnvParameterfvEnvelope decode(final long sequenceNumber,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer)
    {
        final int tag = buffer.decodeCARD32asInt();
        final int target = buffer.decodeCARD32asInt();
        final int index = buffer.decodeCARD32asInt();
        final RawGL_GetProgramEnvParameterfv data = new RawGL_GetProgramEnvParameterfv(target, index);
        final RawGLsop_GetProgramEnvParameterfv request = new RawGLsop_GetProgramEnvParameterfv(
                clientCache.index,
                sequenceNumber,
                tag,
                data);
        return new GLsop_GetProgramEnvParameterfvEnvelope(request);
    }

    /**
     * Must write tag, target, index in decode's order; exchanging target and index would swap them
     * silently on the receiving side.
     */
    public static void encode(final RawGLsop_GetProgramEnvParameterfv request,
            final ForwarderClientState clientCache,
            final SequenceNumberQueueEntry requestCache,
            final XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.target);
        buffer.encodeCARD32asInt(request.data.index);
    }

    public GLsop_GetProgramEnvParameterfvEnvelope(final RawGLsop_GetProgramEnvParameterfv request)
    {
        super(request);
    }

    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    /**
     * Full request length is the 4-byte header plus the 12-byte body, so 16 bytes or 4 four-byte
     * units.
     */
    @Override
    public int getSize()
    {
        return 16;
    }

    /**
     * Reserves 12 body bytes, which is getSize minus the header; the header itself is not written
     * here.
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output)
    {
        final XByteBuffer buffer = output.need(12);
        GLsop_GetProgramEnvParameterfvEnvelope.writeBody(request, buffer);
    }

    /**
     * Applies the static encode to the request kept by the superclass.
     */
    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
    {
        GLsop_GetProgramEnvParameterfvEnvelope.encode(request, clientCache, requestCache, buffer);
    }

}
