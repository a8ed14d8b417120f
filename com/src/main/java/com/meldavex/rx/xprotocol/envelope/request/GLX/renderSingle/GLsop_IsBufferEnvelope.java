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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsBuffer;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsBuffer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * A &lt;gl_sop_IsBuffer&gt; envelope class.
 */
public final class GLsop_IsBufferEnvelope extends XRequestEnvelope<RawGLsop_IsBuffer> {

    /**
     * Factory for X_GLsop_IsBuffer. It reports the request as synchronous, matching the envelope's
     * own isSynchronous override.
     */
    public static final IRequestFactory<RawGLsop_IsBuffer> factory = new IRequestFactory<RawGLsop_IsBuffer>() {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_IsBuffer;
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
        public GLsop_IsBufferEnvelope create(RawGLsop_IsBuffer request)
        {
            return new GLsop_IsBufferEnvelope(request);
        }

        @Override
        public GLsop_IsBufferEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
            throws ErrorException
        {
            // Detail and length are not passed on, because the body always holds exactly a tag and
            // a buffer id.
            return GLsop_IsBufferEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_IsBufferEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return GLsop_IsBufferEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_IsBuffer translate(RawGLsop_IsBuffer request, ITranslator translator)
        {
            // Only the client index and sequence number are replaced. The tag and the data object
            // are carried over from the recorded request.
            return new RawGLsop_IsBuffer(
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
    public static GLsop_IsBufferEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_IsBuffer data)
    {
        RawGLsop_IsBuffer request = new RawGLsop_IsBuffer(clientIndex, sequenceNumber, tag, data);
        return new GLsop_IsBufferEnvelope(request);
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
    public static GLsop_IsBufferEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
        throws ErrorException
    {
        // The tag precedes the buffer id, and writeBody, encode and decode keep this same order.
        int tag = buffer.getCARD32asInt();
        int bufferId = buffer.getCARD32asInt();
        RawGL_IsBuffer data = new RawGL_IsBuffer(bufferId);
        RawGLsop_IsBuffer request = new RawGLsop_IsBuffer(clientIndex, sequenceNumber, tag, data);
        return new GLsop_IsBufferEnvelope(request);
    }

    /**
     * Write the body of the request to the buffer.
     * @param request the raw request
     * @param buffer the buffer to be written to.
     */
    public static void writeBody(RawGLsop_IsBuffer request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.buffer);
    }

    /**
     * Decodes the -compressor protocol detail bytes to create an envelope instance.
     * @param sequenceNumber the unique request sequence number.
     * @param requestCache the sequence number queue entry with per request caches.
     * @param clientCache the client state with per forwarder client caches.
     * @param buffer the decode buffer.
     * @return a request envelope.
     */
    public static GLsop_IsBufferEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // No length is decoded here, since the body size never varies, unlike requests that carry
        // a value list.
        int tag = buffer.decodeCARD32asInt();
        int bufferId = buffer.decodeCARD32asInt();
        RawGL_IsBuffer data = new RawGL_IsBuffer(bufferId);
        RawGLsop_IsBuffer request = new RawGLsop_IsBuffer(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_IsBufferEnvelope(request);
    }

    /**
     * Encodes the request using -compressor protocol detail bytes.
     * @param request the raw request.
     * @param clientCache the client state with per forwarder client caches.
     * @param requestCache the sequence number queue entry with structure caches.
     * @param buffer the encode buffer.
     */
    public static void encode(RawGLsop_IsBuffer request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.buffer);
    }

    public GLsop_IsBufferEnvelope(RawGLsop_IsBuffer request)
    {
        super(request);
    }

    /**
     * This must agree with the factory's isSynchronous, so that both paths treat the request
     * alike.
     */
    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    @Override
    public int getSize()
    {
        // The size is fixed: 4-byte header + 4-byte tag + 4-byte buffer id = 12 bytes.
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // 8 bytes is getSize minus the 4-byte header, covering only the tag and the buffer id.
        XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
