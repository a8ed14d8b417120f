/*
 * Carries a RandR RRQueryVersion request, which holds a major and a minor version number, between
 * the uncompressed wire form, the compressed stream and replay. readBody and writeBody move the
 * two values as consecutive CARD32 fields, and encode and decode move them through the plain
 * CARD32 coder with no cache, in the same order. The static factory exposes these methods by
 * opcode, and the instance overrides delegate to them with the wrapped request. Nothing here keeps
 * state between calls, so each request is coded independently of the ones before it.
 */
package com.meldavex.rx.xprotocol.envelope.request.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRQueryVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRQueryVersionRequestEnvelope
  extends XRequestEnvelope<RawRRQueryVersionRequest>
{

    /** Factory for this opcode. */
    public final static IRequestFactory<RawRRQueryVersionRequest> factory
        = new IRequestFactory<RawRRQueryVersionRequest>()
    {
        // The factory is keyed by major opcode RANDR and minor RRQueryVersion, and it reports a
        // sequence number and synchronous handling, as the instance override does.
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.RANDR;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return RandROpCode.RRQueryVersion;
        }

        @Override
        public boolean hasSequenceNumber() { return true; }

        @Override
        public boolean isSynchronous() { return true; }

        @Override
        public RRQueryVersionRequestEnvelope create(RawRRQueryVersionRequest parsedMessage)
        {
            return new RRQueryVersionRequestEnvelope(parsedMessage);
        }

        @Override
        public RRQueryVersionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
                                                  XByteBuffer reader) throws ErrorException {
            // The body is a fixed pair of CARD32 values, so detail and length are passed over.
            return RRQueryVersionRequestEnvelope.readBody(clientIndex, sequenceNumber, reader);
        }

        @Override
        public RRQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                              ForwarderClientState clientCache,
                                              XDecodeBuffer reader) {
            return RRQueryVersionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, reader);
        }

        @Override
        public RawRRQueryVersionRequest translate(RawRRQueryVersionRequest rawMessage, ITranslator translator) {        return new RawRRQueryVersionRequest(translator.getClientIndex(), translator.getSequenceNumber(), rawMessage.majorVersion, rawMessage.minorVersion);}
    };



    /**
     * Create the Raw Request
     * @param _clientindex
     * @param _sequenceNumber
     * @param _majorVersion
     * @param _minorVersion
     */
    public static RRQueryVersionRequestEnvelope create( int _clientindex, long _sequenceNumber, int _majorVersion, int _minorVersion)
    {
        RawRRQueryVersionRequest rawRequest = new RawRRQueryVersionRequest(_clientindex, _sequenceNumber, _majorVersion, _minorVersion);

        return new RRQueryVersionRequestEnvelope(rawRequest);
    }



    /**
     * Read the Body of the message
     */
    public static RRQueryVersionRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer reader)
    throws ErrorException

    {

        // Major is read before minor, the same order writeBody and encode use.
        int majorVersion = reader.getCARD32asInt();
        int minorVersion = reader.getCARD32asInt();
        RawRRQueryVersionRequest indata = new RawRRQueryVersionRequest(clientIndex, sequenceNumber, majorVersion, minorVersion);
        return new RRQueryVersionRequestEnvelope(indata);
    }

    /**
     * Write the body of the message
     * @param buf
     */
    public static void writeBody(RawRRQueryVersionRequest message, XByteBuffer buf)
    {
        buf.putCARD32asInt(message.majorVersion);
        buf.putCARD32asInt(message.minorVersion);
    }


    /**
     * Reads the message content from the compressed stream.
     * @param reader
     * @param requestCache
     * @param clientCache
     * @return the request
     */
    public static RRQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                  ForwarderClientState clientCache,
                                                  XDecodeBuffer reader)
    {
        // Both values go through the cacheless CARD32 decoder, so decoding depends only on the bit
        // position, and the requestCache and clientCache state are not touched except for the
        // client index.
        int majorVersion = reader.decodeCARD32asInt();


        int minorVersion = reader.decodeCARD32asInt();
        RawRRQueryVersionRequest indata = new RawRRQueryVersionRequest(clientCache.index, sequenceNumber, majorVersion, minorVersion);
        return new RRQueryVersionRequestEnvelope(indata);


    }

    /**
     * Encodes the message content to the compressed stream.
     * @param request
     * @param clientCache
     * @param requestCache
     * @param buffer
     */
    public static void encode(RawRRQueryVersionRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // The order must stay major then minor so that decode, which reads in that sequence, gets
        // each value back in its own field.
        buffer.encodeCARD32asInt(request.majorVersion);
        buffer.encodeCARD32asInt(request.minorVersion);
    }


    /**
     * Constructor.
     *
     * @param request The message
     */
    public RRQueryVersionRequestEnvelope(RawRRQueryVersionRequest request)
    {
        super(request);
    }

    @Override
    public boolean isSynchronous() { return true; }


    

    @Override
    public int getSize()
    {
        // The value is 8 body bytes, two CARD32 fields, plus the 4-byte X request header.
        return (4 + 8);

    }

    /**
     * Write the envelope to the result buffer.
     *
     * @param buffer The buffer.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // 8 bytes is exactly what the two putCARD32asInt calls in the static writeBody fill.
        XByteBuffer buf = buffer.need(8);
        writeBody(request, buf);
    }

    /**
     * Encode Message specific data
     *
     * @param clientCache  client cache to used
     * @param requestCache request counter to use
     * @param buffer       buffer to write to
     */
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
         encode(request, clientCache, requestCache, buffer);
    }


}
