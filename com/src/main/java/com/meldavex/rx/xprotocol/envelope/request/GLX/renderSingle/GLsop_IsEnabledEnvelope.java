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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsEnabled;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * A &lt;gl_sop_IsEnabled&gt; envelope class.
 */
public final class GLsop_IsEnabledEnvelope extends XRequestEnvelope<RawGLsop_IsEnabled> {

    /**
     * Factory for X_GLsop_IsEnabled. Like the other Is* requests, it is marked synchronous, in
     * step with the envelope's isSynchronous override.
     */
    public static final IRequestFactory<RawGLsop_IsEnabled> factory = new IRequestFactory<RawGLsop_IsEnabled>() {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_IsEnabled;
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
        public GLsop_IsEnabledEnvelope create(RawGLsop_IsEnabled request)
        {
            return new GLsop_IsEnabledEnvelope(request);
        }

        @Override
        public GLsop_IsEnabledEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
            throws ErrorException
        {
            // The detail byte and length are ignored, because the body is always a tag followed by
            // one pname word.
            return GLsop_IsEnabledEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_IsEnabledEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return GLsop_IsEnabledEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_IsEnabled translate(RawGLsop_IsEnabled request, ITranslator translator)
        {
            // The recorded tag and pname are kept, while the client index and sequence number are
            // taken from the translator.
            return new RawGLsop_IsEnabled(
                translator.getClientIndex(), 
                translator.getSequenceNumber(), 
                request.tag, 
                request.pname);
        }
    };

    /**
     * Create a request envelope instance from the given parameters.
     * @param clientIndex the index of the client making the request.
     * @param sequenceNumber the request sequence number that uniquely identifies it.
     * @param tag the request tag.
     * @param pname the parameter name.
     * @return the request envelope instance.
     */
    public static GLsop_IsEnabledEnvelope create(int clientIndex, long sequenceNumber, int tag, int pname)
    {
        RawGLsop_IsEnabled request = new RawGLsop_IsEnabled(clientIndex, sequenceNumber, tag, pname);
        return new GLsop_IsEnabledEnvelope(request);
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
    public static GLsop_IsEnabledEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
        throws ErrorException
    {
        // The tag is read first and the pname second. writeBody, encode and decode must use the
        // same order or the fields swap.
        int tag = buffer.getCARD32asInt();
        int pname = buffer.getCARD32asInt();
        RawGLsop_IsEnabled request = new RawGLsop_IsEnabled(clientIndex, sequenceNumber, tag, pname);
        return new GLsop_IsEnabledEnvelope(request);
    }

    /**
     * Write the body of the request to the buffer.
     * @param request the raw request
     * @param buffer the buffer to be written to.
     */
    public static void writeBody(RawGLsop_IsEnabled request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.pname);
    }

    /**
     * Decodes the -compressor protocol detail bytes to create an envelope instance.
     * @param sequenceNumber the unique request sequence number.
     * @param requestCache the sequence number queue entry with per request caches.
     * @param clientCache the client state with per forwarder client caches.
     * @param buffer the decode buffer.
     * @return a request envelope.
     */
    public static GLsop_IsEnabledEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // Nothing length-related is decoded, because the body is fixed at two CARD32 fields.
        int tag = buffer.decodeCARD32asInt();
        int pname = buffer.decodeCARD32asInt();
        // The client index comes from the forwarder client state rather than from the encoded
        // bytes.
        RawGLsop_IsEnabled request = new RawGLsop_IsEnabled(clientCache.index, sequenceNumber, tag, pname);
        return new GLsop_IsEnabledEnvelope(request);
    }

    /**
     * Encodes the request using -compressor protocol detail bytes.
     * @param request the raw request.
     * @param clientCache the client state with per forwarder client caches.
     * @param requestCache the sequence number queue entry with structure caches.
     * @param buffer the encode buffer.
     */
    public static void encode(RawGLsop_IsEnabled request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.pname);
    }

    public GLsop_IsEnabledEnvelope(RawGLsop_IsEnabled request)
    {
        super(request);
    }

    /**
     * This is kept equal to the factory's isSynchronous value so both report the same behaviour.
     */
    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    @Override
    public int getSize()
    {
        // 12 bytes = 4-byte header + 4-byte tag + 4-byte pname, independent of the request
        // contents.
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Requests 8 bytes, which is getSize without the 4-byte header, for the tag and pname that
        // writeBody puts.
        XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
