/*
 * Converts the Composite extension's QueryVersion request, whose body is two 32-bit version
 * numbers, between four forms: raw wire bytes (readBody and writeBody), the compressed bit stream
 * (encode and decode), a replay copy rebuilt for another client (translate), and an envelope built
 * directly (create). The shared factory gives the request's opcodes and flags and hands each job
 * to the matching static method. The compressed form keeps per-client state in two named integer
 * caches on the client's request cache. Encoder and decoder must therefore touch those caches in
 * the same order, major version first and then minor.
 */
package com.meldavex.rx.xprotocol.envelope.request.composite;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeQueryVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The Composite::CompositeQueryVersion request body is laid out as follows:<pre>
 * major:CARD32
 * minor:CARD32
 * </pre>
 */
public final class CompositeQueryVersionRequestEnvelope extends XRequestEnvelope<RawCompositeQueryVersionRequest>
{
    /**
     * Lookup entry for this request: major opcode COMPOSITE with minor opcode
     * CompositeQueryVersion. Each method either answers a fixed flag or forwards to a static
     * method of the envelope. The byte and body-length arguments of readBody are passed over,
     * since the body always has a fixed 8 bytes.
     */
    public static final IRequestFactory<RawCompositeQueryVersionRequest> factory = new IRequestFactory<RawCompositeQueryVersionRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.COMPOSITE;
        }

        public Enum getMinorOpCode()
        {
            return CompositeOpCode.CompositeQueryVersion;
        }

        public boolean hasSequenceNumber()
        {
            return true;
        }

        // Reports true, unlike the two other Composite requests here. This agrees with the
        // envelope's own isSynchronous override further down.
        public boolean isSynchronous()
        {
            return true;
        }


        @Override
        public CompositeQueryVersionRequestEnvelope create(RawCompositeQueryVersionRequest request)
        {
            return new CompositeQueryVersionRequestEnvelope(request);
        }

        public CompositeQueryVersionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data,
                                                             int bodyLength, XByteBuffer buffer) throws ErrorException
        {
            return CompositeQueryVersionRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public CompositeQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                           ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
        {
            return CompositeQueryVersionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
        }


        // Nothing in the body is a resource id, so both version numbers are copied unchanged. Only
        // the client index and sequence number are taken from the translator.
        public RawCompositeQueryVersionRequest translate(RawCompositeQueryVersionRequest request, ITranslator translator)
        {
            return new RawCompositeQueryVersionRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.majorVersion, request.minorVersion);
        }
    };
    public static CompositeQueryVersionRequestEnvelope create(int clientIndex, long sequenceId, int major, int minor)
    {
        RawCompositeQueryVersionRequest request = new RawCompositeQueryVersionRequest(clientIndex, sequenceId, major, minor);
        return new CompositeQueryVersionRequestEnvelope(request);
    }

    public static CompositeQueryVersionRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer inputBuffer) throws ErrorException
    {
        // RawCompositeQueryVersionRequest data = 8 bytes
        // CARD32 major = 4 bytes
        int major = inputBuffer.getCARD32asInt();
        // CARD32 minor = 4 bytes
        int minor = inputBuffer.getCARD32asInt();
        RawCompositeQueryVersionRequest result = new RawCompositeQueryVersionRequest(clientIndex, sequenceNumber, major, minor);
        return new CompositeQueryVersionRequestEnvelope(result);
    }

    /**
     * Writes the same two CARD32 fields in the same order that readBody reads them, 8 bytes in
     * all.
     */
    public static void writeBody(RawCompositeQueryVersionRequest input, XByteBuffer outputBuffer)
    {
        // RawCompositeQueryVersionRequest data = 8 bytes
        // CARD32 major = 4 bytes
        outputBuffer.putCARD32asInt(input.majorVersion);
        // CARD32 minor = 4 bytes
        outputBuffer.putCARD32asInt(input.minorVersion);
    }

    /**
     * Reads major and then minor, each a full 32 bits, from caches looked up by name. The names
     * and the size argument must match encode exactly, or the two sides would use different
     * caches. The client index comes from the forwarder's client state, not from the stream.
     */
    public static CompositeQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                              ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
    {
        // get the RawCompositeQueryVersionRequest
        // first get the major
        int major = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawCompositeQueryVersionRequest.majorVersion", 8), 32);
        // then get the minor
        int minor = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawCompositeQueryVersionRequest.minorVersion", 8), 32);
        RawCompositeQueryVersionRequest value = new RawCompositeQueryVersionRequest(clientCache.index, sequenceNumber, major, minor);
        return new CompositeQueryVersionRequestEnvelope(value);
    }

    /**
     * Both fields are sent as full 32-bit values with no flag bit, because version numbers have no
     * fixed high-bit pattern to exploit.
     */
    public static void encode(RawCompositeQueryVersionRequest input, ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer)
    {
        // first encode major
        encodeBuffer.encodeCARD32asInt(input.majorVersion, clientCache.requestCache.getIntCache("RawCompositeQueryVersionRequest.majorVersion", 8), 32);
        // then encode minor
        encodeBuffer.encodeCARD32asInt(input.minorVersion, clientCache.requestCache.getIntCache("RawCompositeQueryVersionRequest.minorVersion", 8), 32);
    }

    public CompositeQueryVersionRequestEnvelope(RawCompositeQueryVersionRequest request)
    {
        super(request);
    }


    /**
     * Gives the same answer as the factory's isSynchronous, so the envelope and the factory do not
     * disagree.
     */
    @Override
    public boolean isSynchronous()
    {
        return true;
    }


    /**
     * 12 bytes is the 4-byte X request header plus the 8-byte body of two CARD32 fields.
     */
    @Override
    public int getSize()
    {
        return 12;
    }

    /**
     * Asks the output for exactly the 8 body bytes that the static writeBody fills.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // 8 bytes for the body
        XByteBuffer outputBuffer = output.need(8);
        writeBody(request, outputBuffer);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer)
    {
        encode(request, clientCache, requestCache, encodeBuffer);
    }


}
// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:
