/*
 * Moves one GLX GetProgramBinary request between the X wire bytes, the forwarder's compressed
 * stream, and a RawGLsop_GetProgramBinary object holding client index, sequence number, tag,
 * program and size. The static factory gives generic code the GLX opcodes and sequencing flags. It
 * routes wire input to readBody, compressed input to decode, and replay to translate. readBody and
 * writeBody share one 28-byte layout, and decode and encode share one padding-free field order;
 * each pair must change together. The envelope's instance methods delegate to these static writers
 * using the request held by the superclass.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramBinary;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetProgramBinaryEnvelope extends XRequestEnvelope<RawGLsop_GetProgramBinary>
{
    /**
     * The factory's answers describe this request before any envelope exists; parsing is handed to
     * the enclosing class's static methods.
     */
    public static final IRequestFactory<RawGLsop_GetProgramBinary> factory = new IRequestFactory<RawGLsop_GetProgramBinary>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_GetProgramBinary;
        }

        // Every reader and translate fills in a sequence number, so the request is reported as
        // carrying one.
        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        // This matches the instance isSynchronous override, so the factory and a parsed envelope
        // give the same answer.
        @Override
        public boolean isSynchronous()
        {
            return true;
        }

        @Override
        public GLsop_GetProgramBinaryEnvelope create(final RawGLsop_GetProgramBinary request)
        {
            return new GLsop_GetProgramBinaryEnvelope(request);
        }

        // The header's detail and length values are not forwarded, because the body has the fixed
        // 28-byte size that readBody assumes.
        @Override
        public GLsop_GetProgramBinaryEnvelope readBody(final int clientIndex,
                final long sequenceNumber,
                final byte detail,
                final int length,
                final XByteBuffer buffer)
                throws ErrorException
        {
            return GLsop_GetProgramBinaryEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_GetProgramBinaryEnvelope decode(final long sequenceNumber,
                final SequenceNumberQueueEntry requestCache,
                final ForwarderClientState clientCache,
                final XDecodeBuffer buffer)
        {
            return GLsop_GetProgramBinaryEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Keeps tag, program and size from the recorded request but takes client index and
        // sequence number from the translator, so the replayed request belongs to the playback
        // client.
        @Override
        public RawGLsop_GetProgramBinary translate(final RawGLsop_GetProgramBinary request, final ITranslator translator)
        {
            return new RawGLsop_GetProgramBinary(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.tag,
                    request.program,
                    request.size);
        }
    };

    /**
     * Builds an envelope directly from field values instead of parsing them from a buffer.
     */
    public static GLsop_GetProgramBinaryEnvelope create(final int clientIndex,
            final long sequenceNumber,
            final int tag,
            final int program,
            final int size)
    {
        final RawGLsop_GetProgramBinary request = new RawGLsop_GetProgramBinary(clientIndex, sequenceNumber, tag, program, size);
        return new GLsop_GetProgramBinaryEnvelope(request);
    }

    /**
     * Body layout after the 4-byte header: tag (4 bytes), program (4 bytes), size (4 bytes), then
     * 16 pad bytes. That gives 4 + 4 + 4 + 16 = 28 bytes.
     */
    public static GLsop_GetProgramBinaryEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) throws ErrorException
    {
        final int tag = buffer.getCARD32asInt();
        final int program = buffer.getCARD32asInt();
        // Unlike tag and program, size is read as a signed 32-bit value, and writeBody and encode
        // keep it signed.
        final int size = buffer.getINT32();
        // Skipping the 16 pad bytes leaves the buffer positioned after this request.
        buffer.skipPAD8(16);
        final RawGLsop_GetProgramBinary request = new RawGLsop_GetProgramBinary(
                clientIndex,
                sequenceNumber,
                tag,
                program,
                size);
        return new GLsop_GetProgramBinaryEnvelope(request);
    }

    /**
     * Writes fields in exactly the order readBody consumes them, then 16 pad bytes, so the body is
     * again 28 bytes.
     */
    public static void writeBody(final RawGLsop_GetProgramBinary request, final XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.program);
        buffer.putINT32(request.size);
        buffer.putPAD8(16);
    }

    /**
     * The compressed stream holds only the three fields, with no padding, in the order encode
     * writes them.
     */
    public static GLsop_GetProgramBinaryEnvelope decode(final long sequenceNumber,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer)
    {
        final int tag = buffer.decodeCARD32asInt();
        final int program = buffer.decodeCARD32asInt();
        final int size = buffer.decodeINT32();
        final RawGLsop_GetProgramBinary request = new RawGLsop_GetProgramBinary(
                clientCache.index,
                sequenceNumber,
                tag,
                program,
                size);
        return new GLsop_GetProgramBinaryEnvelope(request);
    }

    /**
     * Field order and types must mirror decode: tag and program as CARD32, then size as INT32.
     */
    public static void encode(final RawGLsop_GetProgramBinary request,
            final ForwarderClientState clientCache,
            final SequenceNumberQueueEntry requestCache,
            final XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.program);
        buffer.encodeINT32(request.size);
    }

    public GLsop_GetProgramBinaryEnvelope(final RawGLsop_GetProgramBinary request)
    {
        super(request);
    }

    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    /**
     * Full request length is the 4-byte header plus the 28-byte body, so 32 bytes or 8 four-byte
     * units.
     */
    @Override
    public int getSize()
    {
        return 32;
    }

    /**
     * Reserves 28 body bytes, which is getSize minus the header; the header itself is not written
     * here.
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output)
    {
        final XByteBuffer buffer = output.need(28);
        GLsop_GetProgramBinaryEnvelope.writeBody(request, buffer);
    }

    /**
     * Applies the static encode to the request kept by the superclass.
     */
    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
    {
        GLsop_GetProgramBinaryEnvelope.encode(request, clientCache, requestCache, buffer);
    }

}
