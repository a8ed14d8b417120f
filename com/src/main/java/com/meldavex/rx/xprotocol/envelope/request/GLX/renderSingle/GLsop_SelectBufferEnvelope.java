/*
 * Converts a GLX SelectBuffer render-single request, a tag followed by a buffer size, between
 * three forms: the raw X wire body, the compressed stream form and a RawGLsop_SelectBuffer object.
 * A static factory makes these conversions available by opcode. readBody and decode create the
 * request and its envelope. The instance writeBody and encode forward the stored request to the
 * static writers. Unlike the other envelopes in this package, its factory reports the request as
 * not synchronous.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_SelectBuffer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_SelectBufferEnvelope extends XRequestEnvelope<RawGLsop_SelectBuffer>
{
    /**
     * Registers the request under the GLX major opcode and the SelectBuffer minor opcode, with a
     * sequence number. isSynchronous returns false, so it is not marked synchronous like
     * ReadPixels, RenderMode or UnmapBuffer.
     */
    public static final IRequestFactory<RawGLsop_SelectBuffer> factory = new IRequestFactory<RawGLsop_SelectBuffer>()
    {

        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_SelectBuffer;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            return false;
        }

        @Override
        public GLsop_SelectBufferEnvelope create(RawGLsop_SelectBuffer request)
        {
            return new GLsop_SelectBufferEnvelope(request);
        }

        @Override
        public GLsop_SelectBufferEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
                XByteBuffer buffer) throws ErrorException
        {
            return GLsop_SelectBufferEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_SelectBufferEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return GLsop_SelectBufferEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_SelectBuffer translate(RawGLsop_SelectBuffer request, ITranslator translator)
        {
            // Replay keeps the tag and size while the client index and sequence number come from
            // the translator.
            RawGLsop_SelectBuffer newEnvelope = new RawGLsop_SelectBuffer(translator.getClientIndex(),
                    translator.getSequenceNumber(), request.tag, request.size);
            return newEnvelope;
        }

    };

    public static GLsop_SelectBufferEnvelope create(int clientIndex, long sequenceNumber, int tag, int size)
    {
        RawGLsop_SelectBuffer request = new RawGLsop_SelectBuffer(clientIndex, sequenceNumber, tag, size);
        return new GLsop_SelectBufferEnvelope(request);
    }

    public static GLsop_SelectBufferEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
            throws ErrorException
    {
        int tag = buffer.getCARD32asInt();
        // The size is read as a signed 32-bit value, and writeBody and encode also use INT32, so
        // every path treats it as signed.
        int size = buffer.getINT32();
        RawGLsop_SelectBuffer request = new RawGLsop_SelectBuffer(clientIndex, sequenceNumber, tag, size);
        return new GLsop_SelectBufferEnvelope(request);
    }

    public static void writeBody(RawGLsop_SelectBuffer request, XByteBuffer buffer)
    {
        // Mirrors readBody: tag, then size, with no padding.
        buffer.putCARD32asInt(request.tag);
        buffer.putINT32(request.size);
    }

    public static GLsop_SelectBufferEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int tag = buffer.decodeCARD32asInt();
        int size = buffer.decodeINT32();
        // The compressed form carries only tag and size, so the client index comes from the
        // forwarder client state.
        RawGLsop_SelectBuffer request = new RawGLsop_SelectBuffer(clientCache.index, sequenceNumber, tag, size);
        return new GLsop_SelectBufferEnvelope(request);
    }

    public static void encode(RawGLsop_SelectBuffer request, ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeINT32(request.size);
    }

    public GLsop_SelectBufferEnvelope(RawGLsop_SelectBuffer request)
    {
        super(request);
    }

    /**
     * No isSynchronous override appears here, unlike the sibling envelopes, so the envelope keeps
     * the base class behaviour while its factory answers false.
     */
    @Override
    public int getSize()
    {
        // 12 bytes: the 8-byte body of tag and size plus four more.
        return 8+4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Reserves exactly the 8 bytes the static writeBody fills.
        XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
