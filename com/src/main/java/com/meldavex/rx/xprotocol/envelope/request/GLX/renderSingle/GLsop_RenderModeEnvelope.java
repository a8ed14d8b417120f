/*
 * Converts a GLX RenderMode render-single request, a tag followed by a mode, between three forms:
 * the raw X wire body, the compressed stream form and a RawGLsop_RenderMode object. A static
 * factory exposes these conversions by opcode. readBody and decode build the request and wrap it
 * in this envelope. The instance writeBody and encode hand the stored request to the static
 * writers. Every path carries the tag first and the mode second.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_RenderMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_RenderModeEnvelope extends XRequestEnvelope<RawGLsop_RenderMode>
{
    /**
     * Identifies the request by the GLX major opcode and the RenderMode minor opcode. It reports a
     * sequence number and synchronous handling, and delegates reading and decoding to the static
     * methods below.
     */
    public static final IRequestFactory<RawGLsop_RenderMode> factory = new IRequestFactory<RawGLsop_RenderMode>()
    {

        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_RenderMode;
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
        public GLsop_RenderModeEnvelope create(RawGLsop_RenderMode request)
        {
            return new GLsop_RenderModeEnvelope(request);
        }

        @Override
        public GLsop_RenderModeEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
                XByteBuffer buffer) throws ErrorException
        {
            return GLsop_RenderModeEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_RenderModeEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return GLsop_RenderModeEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_RenderMode translate(RawGLsop_RenderMode request, ITranslator translator)
        {
            // The rebuilt request keeps the recorded tag and mode but carries the translator's
            // client index and sequence number instead of the recorded ones.
            RawGLsop_RenderMode newEnvelope = new RawGLsop_RenderMode(translator.getClientIndex(),
                    translator.getSequenceNumber(), request.tag, request.mode);
            return newEnvelope;
        }

    };

    /**
     * Wraps already known fields without touching any buffer.
     */
    public static GLsop_RenderModeEnvelope create(int clientIndex, long sequenceNumber, int tag, int mode)
    {
        RawGLsop_RenderMode request = new RawGLsop_RenderMode(clientIndex, sequenceNumber, tag, mode);
        return new GLsop_RenderModeEnvelope(request);
    }

    public static GLsop_RenderModeEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
            throws ErrorException
    {
        // Both fields are unsigned 32-bit values held in ints. The mode is stored as read, without
        // interpreting it here.
        int tag = buffer.getCARD32asInt();
        int mode = buffer.getCARD32asInt();
        RawGLsop_RenderMode request = new RawGLsop_RenderMode(clientIndex, sequenceNumber, tag, mode);
        return new GLsop_RenderModeEnvelope(request);
    }

    public static void writeBody(RawGLsop_RenderMode request, XByteBuffer buffer)
    {
        // Same order as readBody, so a written body reads back field for field.
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.mode);
    }

    public static GLsop_RenderModeEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int tag = buffer.decodeCARD32asInt();
        int mode = buffer.decodeCARD32asInt();
        // The compressed form holds only tag and mode, so the client index is taken from the
        // forwarder client state.
        RawGLsop_RenderMode request = new RawGLsop_RenderMode(clientCache.index, sequenceNumber, tag, mode);
        return new GLsop_RenderModeEnvelope(request);
    }

    public static void encode(RawGLsop_RenderMode request, ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.mode);
    }

    public GLsop_RenderModeEnvelope(RawGLsop_RenderMode request)
    {
        super(request);
    }

    /**
     * Agrees with the factory's answer, so the envelope and its factory both treat the request as
     * synchronous.
     */
    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    @Override
    public int getSize()
    {
        // 12 bytes: the 8-byte body of tag and mode plus four more.
        return 8+4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Reserves the 8 bytes that the static writeBody fills with tag then mode. It must track
        // any change to the body layout.
        XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
