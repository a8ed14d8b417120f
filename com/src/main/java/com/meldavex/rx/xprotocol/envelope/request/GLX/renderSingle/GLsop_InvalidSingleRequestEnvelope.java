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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_InvalidSingleRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * A &lt;gl_sop_InvalidSingleRequest&gt; envelope class.
 */
public final class GLsop_InvalidSingleRequestEnvelope extends XRequestEnvelope<RawGLsop_InvalidSingleRequest> {

    /**
     * Factory for the GLX single request with minor opcode X_GLsop_Invalid. Unlike the Is*
     * envelopes in this package, it reports the request as not synchronous.
     */
    public static final IRequestFactory<RawGLsop_InvalidSingleRequest> factory = new IRequestFactory<RawGLsop_InvalidSingleRequest>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_Invalid;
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
        public GLsop_InvalidSingleRequestEnvelope create(RawGLsop_InvalidSingleRequest request)
        {
            return new GLsop_InvalidSingleRequestEnvelope(request);
        }

        @Override
        public GLsop_InvalidSingleRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
            throws ErrorException
        {
            // The detail byte is dropped. The length is the request length in 4-byte units.
            return GLsop_InvalidSingleRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLsop_InvalidSingleRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return GLsop_InvalidSingleRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_InvalidSingleRequest translate(RawGLsop_InvalidSingleRequest request, ITranslator translator)
        {
            // The client index and sequence number come from the translator, while the tag and
            // values are carried over from the recorded request.
            return new RawGLsop_InvalidSingleRequest(
                translator.getClientIndex(),
                translator.getSequenceNumber(),
                request.tag,
                request.v);
        }
    };

    /**
     * Get the size for the raw request.
     * @param request the raw request
     * @return the size
     */
    public static int getSize(RawGLsop_InvalidSingleRequest request)
    {
        // The four header bytes plus the four-byte tag make up the fixed part of the request.
        int size = 8; // header + tag
        // Each CARD32 value adds four bytes, so three values give 8 + 12 = 20 bytes and an empty
        // array gives 8. A null array throws NullPointerException here.
        size += 4 * request.v.length;
        return size;
    }

    /**
     * Create a request envelope instance from the given parameters.
     * @param clientIndex the client index.
     * @param sequenceNumber the unique request sequence number.
     * @param tag the request tag.
     * @param v a list of CARD32 values.
     * @return a request envelope.
     */
    public static GLsop_InvalidSingleRequestEnvelope create(int clientIndex, long sequenceNumber, int tag, int[] v)
    {
        RawGLsop_InvalidSingleRequest request = new RawGLsop_InvalidSingleRequest(clientIndex, sequenceNumber, tag, v);
        return new GLsop_InvalidSingleRequestEnvelope(request);
    }

    /**
     * Read a request given the data contained in the XByteBuffer,
     * which is set up so that the current position is just after the
     * request detail byte, and the byte limit is the request length.
     * @param clientIndex the client index.
     * @param sequenceNumber the request sequence number that uniquely identifies it.
     * @param length the request length in 4-byte units, header and tag included.
     * @param buffer the input buffer.
     * @return the request envelope instance.
     * @throws ErrorException if an error occurs.
     */
    public static GLsop_InvalidSingleRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
        throws ErrorException
    {
        // The tag is read before the values. This order must match writeBody, encode and decode.
        int tag = buffer.getCARD32asInt();
        int[] v = new int[length - 2]; // subtract header and tag units.
        buffer.getLISTofCARD32asInt(v);
        RawGLsop_InvalidSingleRequest request = new RawGLsop_InvalidSingleRequest(clientIndex, sequenceNumber, tag, v);
        return new GLsop_InvalidSingleRequestEnvelope(request);
    }

    /**
     * Write the body of the request to the buffer.
     * @param request the raw request
     * @param buffer the buffer to be written to.
     */
    public static void writeBody(RawGLsop_InvalidSingleRequest request, XByteBuffer buffer)
    {
        // This uses the same field order as readBody: the tag first, then every value in array
        // order.
        buffer.putCARD32asInt(request.tag);
        buffer.putLISTofCARD32asInt(request.v);
    }

    /**
     * Decodes the -compressor protocol detail bytes to create an envelope instance.
     * @param sequenceNumber the unique request sequence number.
     * @param requestCache the sequence number queue entry with per request caches.
     * @param clientCache the client state with per forwarder client caches.
     * @param buffer the decode buffer.
     * @return a request envelope.
     */
    public static GLsop_InvalidSingleRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int length = buffer.decodeLength();
        int tag = buffer.decodeCARD32asInt();
        int[] v = buffer.decodeLISTofCARD32asInt(length - 2); // subtract header and tag units.
        // The client index is taken from the forwarder client state, not from the encoded stream.
        RawGLsop_InvalidSingleRequest request = new RawGLsop_InvalidSingleRequest(clientCache.index, sequenceNumber, tag, v);
        return new GLsop_InvalidSingleRequestEnvelope(request);
    }

    /**
     * Encodes the request using -compressor protocol detail bytes.
     * @param request the raw request.
     * @param clientCache the client state with per forwarder client caches.
     * @param requestCache the sequence number queue entry with structure caches.
     * @param buffer the encode buffer.
     */
    public static void encode(RawGLsop_InvalidSingleRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // The size is converted to four-byte units: three values give 20 bytes, so 5 is encoded.
        int length = getSize(request) >> 2;
        buffer.encodeLength(length);
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeLISTofCARD32asInt(request.v);
    }

    public GLsop_InvalidSingleRequestEnvelope(RawGLsop_InvalidSingleRequest request)
    {
        super(request);
    }

    @Override
    public int getSize()
    {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // The body size excludes the four-byte header. Three values therefore ask for 4 + 12 = 16
        // bytes, which is exactly what writeBody puts.
        int size = getSize(request) - 4; // subtract header length.
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
