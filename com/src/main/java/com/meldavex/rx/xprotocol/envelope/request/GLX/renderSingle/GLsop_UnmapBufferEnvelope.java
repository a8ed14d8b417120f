/*
 * Converts a GLX UnmapBuffer render-single request between three forms: its raw X wire body, its
 * compressed stream form and a RawGLsop_UnmapBuffer object. A static factory exposes these
 * conversions by opcode. The body is a tag and a buffer target, and the target is held in a
 * RawGL_UnmapBuffer payload inside the request. readBody and decode build that payload, then the
 * request, then this envelope. The instance writeBody and encode pass the stored request to the
 * static writers, which read the target back out of the payload.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_UnmapBuffer;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_UnmapBuffer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_UnmapBufferEnvelope extends XRequestEnvelope<RawGLsop_UnmapBuffer>
{
    /**
     * Describes the request by the GLX major opcode and the UnmapBuffer minor opcode. It reports a
     * sequence number and synchronous handling, and forwards body parsing and decoding to the
     * static methods below.
     */
    public static final IRequestFactory<RawGLsop_UnmapBuffer> factory = new IRequestFactory<RawGLsop_UnmapBuffer>()
    {

        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_UnmapBuffer;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            return true;
        }

        @Override
        public GLsop_UnmapBufferEnvelope create(RawGLsop_UnmapBuffer request)
        {
            return new GLsop_UnmapBufferEnvelope(request);
        }

        @Override
        public GLsop_UnmapBufferEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
                XByteBuffer buffer) throws ErrorException
        {
            return GLsop_UnmapBufferEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_UnmapBufferEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return GLsop_UnmapBufferEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_UnmapBuffer translate(RawGLsop_UnmapBuffer request, ITranslator translator)
        {
            // The translated request keeps the recorded tag and payload object but takes its
            // client index and sequence number from the translator.
            RawGLsop_UnmapBuffer newEnvelope = new RawGLsop_UnmapBuffer(translator.getClientIndex(),
                    translator.getSequenceNumber(), request.tag, request.data);
            return newEnvelope;
        }

    };

    /**
     * The payload arrives already built. Both writers dereference data.target, so a null payload
     * fails only when the request is written or encoded.
     */
    public static GLsop_UnmapBufferEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_UnmapBuffer data)
    {
        RawGLsop_UnmapBuffer request = new RawGLsop_UnmapBuffer(clientIndex, sequenceNumber, tag, data);
        return new GLsop_UnmapBufferEnvelope(request);
    }

    public static GLsop_UnmapBufferEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
            throws ErrorException
    {
        int tag = buffer.getCARD32asInt();
        // The target is the only payload field and is an unsigned 32-bit value held in an int.
        int target = buffer.getCARD32asInt();
        // Wrapping the target keeps the GL payload apart from the GLX tag, matching how the
        // writers reach it through request.data.
        RawGL_UnmapBuffer data = new RawGL_UnmapBuffer(target);
        RawGLsop_UnmapBuffer request = new RawGLsop_UnmapBuffer(clientIndex, sequenceNumber, tag, data);
        return new GLsop_UnmapBufferEnvelope(request);
    }

    public static void writeBody(RawGLsop_UnmapBuffer request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.tag);
        // Emits tag then target, the order readBody expects.
        buffer.putCARD32asInt(request.data.target);
    }

    public static GLsop_UnmapBufferEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int tag = buffer.decodeCARD32asInt();
        int target = buffer.decodeCARD32asInt();
        // Decoding rebuilds the same payload wrapper as readBody. The client index comes from the
        // forwarder client state because the compressed form holds only tag and target.
        RawGL_UnmapBuffer data = new RawGL_UnmapBuffer(target);
        RawGLsop_UnmapBuffer request = new RawGLsop_UnmapBuffer(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_UnmapBufferEnvelope(request);
    }

    public static void encode(RawGLsop_UnmapBuffer request, ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.target);
    }

    public GLsop_UnmapBufferEnvelope(RawGLsop_UnmapBuffer request)
    {
        super(request);
    }

    /**
     * Agrees with the factory's answer, so both report the request as synchronous.
     */
    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    @Override
    public int getSize()
    {
        // 12 bytes: the 8-byte body of tag and target plus four more.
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
