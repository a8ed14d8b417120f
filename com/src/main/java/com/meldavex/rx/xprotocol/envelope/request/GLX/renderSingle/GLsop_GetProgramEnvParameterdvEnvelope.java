/*
 * Moves one GLX GetProgramEnvParameterdv request between X wire bytes, the forwarder's compressed
 * stream, and a RawGLsop_GetProgramEnvParameterdv object. That object holds client index, sequence
 * number, tag, and a RawGL_GetProgramEnvParameterdv that groups target and index. The static
 * factory reports GLX opcodes and sequencing flags and passes wire input to readBody, compressed
 * input to decode, and replay to translate. On every path the three 32-bit values keep the order
 * tag, target, index. readBody and decode build the nested data object before the request, while
 * writeBody and encode read the fields back out of it. Instance methods apply the static writers
 * to the request held by the superclass.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramEnvParameterdv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramEnvParameterdv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetProgramEnvParameterdvEnvelope extends XRequestEnvelope<RawGLsop_GetProgramEnvParameterdv>
{
    /**
     * The factory's answers describe this request before any envelope exists; parsing is handed to
     * the enclosing class's static methods.
     */
    public static final IRequestFactory<RawGLsop_GetProgramEnvParameterdv> factory = new IRequestFactory<RawGLsop_GetProgramEnvParameterdv>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_GetProgramEnvParameterdv;
        }

        // All readers and translate store a sequence number in the raw request, so one is
        // reported.
        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        // This agrees with the instance isSynchronous override, so the factory and a parsed
        // envelope answer alike.
        @Override
        public boolean isSynchronous()
        {
            return true;
        }

        @Override
        public GLsop_GetProgramEnvParameterdvEnvelope create(final RawGLsop_GetProgramEnvParameterdv request)
        {
            return new GLsop_GetProgramEnvParameterdvEnvelope(request);
        }

        // Header detail and length are not forwarded, because the 12-byte body is fixed and
        // readBody needs only the buffer.
        @Override
        public GLsop_GetProgramEnvParameterdvEnvelope readBody(final int clientIndex,
                final long sequenceNumber,
                final byte detail,
                final int length,
                final XByteBuffer buffer)
                throws ErrorException
        {
            return GLsop_GetProgramEnvParameterdvEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_GetProgramEnvParameterdvEnvelope decode(final long sequenceNumber,
                final SequenceNumberQueueEntry requestCache,
                final ForwarderClientState clientCache,
                final XDecodeBuffer buffer)
        {
            return GLsop_GetProgramEnvParameterdvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Passes the same data object, not a new one, into the rebuilt request, so target and
        // index are carried over as they are. Client index and sequence number come from the
        // translator, so the request takes the playback client's identity.
        @Override
        public RawGLsop_GetProgramEnvParameterdv translate(final RawGLsop_GetProgramEnvParameterdv request, final ITranslator translator)
        {
            return new RawGLsop_GetProgramEnvParameterdv(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.tag,
                    request.data);
        }
    };

    /**
     * Takes an already built data object holding target and index, unlike readBody and decode,
     * which construct it from separate values.
     */
    public static GLsop_GetProgramEnvParameterdvEnvelope create(final int clientIndex,
            final long sequenceNumber,
            final int tag,
            final RawGL_GetProgramEnvParameterdv data)
    {
        final RawGLsop_GetProgramEnvParameterdv request = new RawGLsop_GetProgramEnvParameterdv(
                clientIndex,
                sequenceNumber,
                tag,
                data);
        return new GLsop_GetProgramEnvParameterdvEnvelope(request);
    }

    /**
     * Reads three 4-byte values after the header in order: tag, target, index. That gives 12
     * bytes, already a multiple of 4, so no pad bytes follow.
     */
    public static GLsop_GetProgramEnvParameterdvEnvelope readBody(final int clientIndex,
            final long sequenceNumber,
            final XByteBuffer buffer)
            throws ErrorException
    {
        final int tag = buffer.getCARD32asInt();
        final int target = buffer.getCARD32asInt();
        final int index = buffer.getCARD32asInt();
        // Target and index are grouped into the nested data object, while tag stays on the request
        // itself.
        final RawGL_GetProgramEnvParameterdv data = new RawGL_GetProgramEnvParameterdv(target, index);
        final RawGLsop_GetProgramEnvParameterdv request = new RawGLsop_GetProgramEnvParameterdv(
                clientIndex,
                sequenceNumber,
                tag,
                data);
        return new GLsop_GetProgramEnvParameterdvEnvelope(request);
    }

    /**
     * Unpacks target and index from the nested data object and writes them after the tag, in the
     * order readBody expects.
     */
    public static void writeBody(final RawGLsop_GetProgramEnvParameterdv request, final XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.target);
        buffer.putCARD32asInt(request.data.index);
    }

    /**
     * The compressed form has the same three values in the same order as encode; the nested data
     * object is rebuilt from target and index.
     */
    public static GLsop_GetProgramEnvParameterdvEnvelope decode(final long sequenceNumber,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer)
    {
        final int tag = buffer.decodeCARD32asInt();
        final int target = buffer.decodeCARD32asInt();
        final int index = buffer.decodeCARD32asInt();
        final RawGL_GetProgramEnvParameterdv data = new RawGL_GetProgramEnvParameterdv(target, index);
        final RawGLsop_GetProgramEnvParameterdv request = new RawGLsop_GetProgramEnvParameterdv(
                clientCache.index,
                sequenceNumber,
                tag,
                data);
        return new GLsop_GetProgramEnvParameterdvEnvelope(request);
    }

    /**
     * Must emit tag, target, index in the order decode reads them; swapping target and index would
     * silently exchange them on the other side.
     */
    public static void encode(final RawGLsop_GetProgramEnvParameterdv request,
            final ForwarderClientState clientCache,
            final SequenceNumberQueueEntry requestCache,
            final XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.target);
        buffer.encodeCARD32asInt(request.data.index);
    }

    public GLsop_GetProgramEnvParameterdvEnvelope(final RawGLsop_GetProgramEnvParameterdv request)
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
     * Reserves only the 12 body bytes, which is getSize minus the header; this method writes no
     * header.
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output)
    {
        final XByteBuffer buffer = output.need(12);
        GLsop_GetProgramEnvParameterdvEnvelope.writeBody(request, buffer);
    }

    /**
     * Applies the static encode to the request stored by the superclass.
     */
    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
    {
        GLsop_GetProgramEnvParameterdvEnvelope.encode(request, clientCache, requestCache, buffer);
    }

}
