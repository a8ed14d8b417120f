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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsFramebuffer;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsFramebuffer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * A &lt;gl_sop_IsFramebuffer&gt; envelope class.
 */
public final class GLsop_IsFramebufferEnvelope extends XRequestEnvelope<RawGLsop_IsFramebuffer> {

    /**
     * Factory for X_GLsop_IsFramebuffer, flagged as synchronous to match the envelope's own
     * isSynchronous override.
     */
    public static final IRequestFactory<RawGLsop_IsFramebuffer> factory = new IRequestFactory<RawGLsop_IsFramebuffer>() {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_IsFramebuffer;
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
        public GLsop_IsFramebufferEnvelope create(RawGLsop_IsFramebuffer request)
        {
            return new GLsop_IsFramebufferEnvelope(request);
        }

        @Override
        public GLsop_IsFramebufferEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
            throws ErrorException
        {
            // The detail and length arguments are unused, because the body size is fixed at a tag
            // plus a framebuffer id.
            return GLsop_IsFramebufferEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_IsFramebufferEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return GLsop_IsFramebufferEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_IsFramebuffer translate(RawGLsop_IsFramebuffer request, ITranslator translator)
        {
            // The translator supplies the new client index and sequence number, while the tag and
            // data object are reused from the recorded request.
            return new RawGLsop_IsFramebuffer(
                translator.getClientIndex(), 
                translator.getSequenceNumber(), 
                request.tag, 
                request.data);
        }
    };

    /**
     * Create a request envelope instance from the given parameters.
     * @param clientIndex the index of the client making the request.
     * @param sequenceNumber the request sequence number that uniquely identifies it.
     * @param tag the request tag.
     * @param data the gl data.
     * @return the request envelope instance.
     */
    public static GLsop_IsFramebufferEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_IsFramebuffer data)
    {
        RawGLsop_IsFramebuffer request = new RawGLsop_IsFramebuffer(clientIndex, sequenceNumber, tag, data);
        return new GLsop_IsFramebufferEnvelope(request);
    }

    /**
     * Read a request given the data contained in the XByteBuffer,
     * which is set up so that the current position is just after the
     * request detail byte, and the byte limit is the request length.
     * @param clientIndex the client index.
     * @param sequenceNumber the request sequence number that uniquely identifies it.
     * @param buffer the input buffer.
     * @return the request envelope instance.
     * @throws ErrorException if an error occurs.
     */
    public static GLsop_IsFramebufferEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
        throws ErrorException
    {
        // The tag comes before the id. This order must stay the same in writeBody, encode and
        // decode.
        int tag = buffer.getCARD32asInt();
        int id = buffer.getCARD32asInt();
        RawGL_IsFramebuffer data = new RawGL_IsFramebuffer(id);
        RawGLsop_IsFramebuffer request = new RawGLsop_IsFramebuffer(clientIndex, sequenceNumber, tag, data);
        return new GLsop_IsFramebufferEnvelope(request);
    }

    /**
     * Write the body of the request to the buffer.
     * @param request the raw request
     * @param buffer the buffer to be written to.
     */
    public static void writeBody(RawGLsop_IsFramebuffer request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.id);
    }

    /**
     * Decodes the -compressor protocol detail bytes to create an envelope instance.
     * @param sequenceNumber the unique request sequence number.
     * @param requestCache the sequence number queue entry with per request caches.
     * @param clientCache the client state with per forwarder client caches.
     * @param buffer the decode buffer.
     * @return a request envelope.
     */
    public static GLsop_IsFramebufferEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // Unlike list-carrying requests, no length is decoded, since exactly two CARD32 fields
        // always follow.
        int tag = buffer.decodeCARD32asInt();
        int id = buffer.decodeCARD32asInt();
        RawGL_IsFramebuffer data = new RawGL_IsFramebuffer(id);
        // The client index is taken from the forwarder client state, not from the stream.
        RawGLsop_IsFramebuffer request = new RawGLsop_IsFramebuffer(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_IsFramebufferEnvelope(request);
    }

    /**
     * Encodes the request using -compressor protocol detail bytes.
     * @param request the raw request.
     * @param clientCache the client state with per forwarder client caches.
     * @param requestCache the sequence number queue entry with structure caches.
     * @param buffer the encode buffer.
     */
    public static void encode(RawGLsop_IsFramebuffer request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.id);
    }

    public GLsop_IsFramebufferEnvelope(RawGLsop_IsFramebuffer request)
    {
        super(request);
    }

    /**
     * Must stay equal to the factory's isSynchronous so that both paths agree.
     */
    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    @Override
    public int getSize()
    {
        // The size never varies: 4-byte header + 4-byte tag + 4-byte id = 12 bytes.
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // 8 bytes equals getSize less the 4-byte header, which is just enough for the tag and the
        // id written by writeBody.
        XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
