/*
 * Carries one RandR SetOutputPrimary request, made of a window XID and an output XID, between raw
 * X bytes, the forwarder's compressed bit stream and a replay form with remapped XIDs. The static
 * factory reports the RANDR major and RRSetOutputPrimary minor opcode and builds envelopes from
 * each source. The instance methods delegate to the static ones, passing the held request. Because
 * the request has a fixed size, neither readBody nor the compressed form uses a length. Every
 * reader and writer keeps the window before the output.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRSetOutputPrimaryRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRSetOutputPrimaryRequestEnvelope extends XRequestEnvelope<RawRRSetOutputPrimaryRequest>
{

    public static RRSetOutputPrimaryRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window, RawOUTPUT output)
    {
        RawRRSetOutputPrimaryRequest request = new RawRRSetOutputPrimaryRequest(clientIndex, sequenceNumber, window, output);
        return new RRSetOutputPrimaryRequestEnvelope(request);
    }

    /**
     * A factory with no state of its own. Unlike SetCrtcConfig, it reports this request as not
     * synchronous, and this envelope class does not override isSynchronous itself.
     */
    public static final IRequestFactory<RawRRSetOutputPrimaryRequest> factory = new IRequestFactory<RawRRSetOutputPrimaryRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.RANDR;
        }

        public Enum getMinorOpCode()
        {
            return RandROpCode.RRSetOutputPrimary;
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

        public RRSetOutputPrimaryRequestEnvelope create(RawRRSetOutputPrimaryRequest request)
        {
            return new RRSetOutputPrimaryRequestEnvelope(request);
        }

        public RRSetOutputPrimaryRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer input) throws ErrorException
        {
            // The header's detail and length are dropped because the body is always 8 bytes.
            return RRSetOutputPrimaryRequestEnvelope.readBody(clientIndex, sequenceNumber, input);
        }

        public RRSetOutputPrimaryRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
        {
            return RRSetOutputPrimaryRequestEnvelope.decode(sequenceNumber, request, clientCache, decodeBuffer);
        }

        // Remaps both XIDs through the translator and takes the client index and sequence number
        // from it. No other data is carried over.
        public RawRRSetOutputPrimaryRequest translate(RawRRSetOutputPrimaryRequest request, ITranslator translator)
        {
            int value; 

            value = translator.translateXID(request.window.xid);
            RawWINDOW window = new RawWINDOW(value);

            value = translator.translateXID(request.output.xid);
            RawOUTPUT output = new RawOUTPUT(value);

            return new RawRRSetOutputPrimaryRequest(translator.getClientIndex(), translator.getSequenceNumber(), window, output);
        }
    };

    public RRSetOutputPrimaryRequestEnvelope(RawRRSetOutputPrimaryRequest request)
    {
        super(request);
    }

    @Override
    public int getSize()
    {
        // The size is fixed: a 4-byte header plus 8 body bytes for the window and output XIDs.
        return 12;
    }

    /**
     * Reads the window and then the output, 4 bytes each, from input positioned just after the
     * header.
     */
    public static RRSetOutputPrimaryRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer input) throws ErrorException
    {
        // window
        int aWindow = input.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(aWindow);

        // output
        int aOutput = input.getCARD32asInt();
        RawOUTPUT output = new RawOUTPUT(aOutput);

        RawRRSetOutputPrimaryRequest request = new RawRRSetOutputPrimaryRequest(clientIndex, sequenceNumber, window, output);
        return new RRSetOutputPrimaryRequestEnvelope(request);
    }

    /**
     * Writes the two XIDs in the order readBody reads them. The buffer must hold 8 bytes.
     */
    public static void writeBody(RawRRSetOutputPrimaryRequest request, XByteBuffer output)
    {
        // window
        output.putCARD32asInt(request.window.xid);

        // output
        output.putCARD32asInt(request.output.xid);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Reserves exactly the 8 body bytes, which is getSize minus the 4-byte header.
        XByteBuffer buffer = output.need(8);
        RRSetOutputPrimaryRequestEnvelope.writeBody(this.request, buffer);
    }

    /**
     * Mirrors encode: for each field, a 1-bit flag selects either a 32-bit or a 29-bit value. The
     * window goes through the windowCache held in the client's request cache, so the decoder and
     * encoder must see the same window values in the same order to keep their caches in step. The
     * output XID is sent without a cache.
     */
    public static RRSetOutputPrimaryRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
    {
        // window
        int aWindow; 
        if (decodeBuffer.readLowOrderNBits(1) == 1)
        {
            aWindow = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        }
        else
        {
            aWindow = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW window = new RawWINDOW(aWindow);

        // output
        int aOutput; 
        if (decodeBuffer.readLowOrderNBits(1) == 1)
        {
            aOutput = decodeBuffer.decodeCARD32asInt(32);
        }
        else
        {
            aOutput = decodeBuffer.decodeCARD32asInt(29);
        }
        RawOUTPUT output = new RawOUTPUT(aOutput);

        RawRRSetOutputPrimaryRequest request = new RawRRSetOutputPrimaryRequest(clientCache.index, sequenceNumber, window, output);
        return new RRSetOutputPrimaryRequestEnvelope(request);
    }

    public static void encode(RawRRSetOutputPrimaryRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer)
    {
        // window
        if ((request.window.xid & 0xe0000000) != 0)
        {
            // The window is tested with 0xe0000000. A window of 0x01200005 has the top three bits
            // clear and is sent through windowCache as flag 0 plus 29 bits, while 0xa0000001 takes
            // flag 1 and 32 bits.
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
        }
        else
        {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
        }

        // output
        if ((request.output.xid & 0xe0000000) != 0)
        {
            // The output XID follows the same flag rule but is written without any cache, so
            // decode must also read it without one.
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.output.xid, 32);
        }
        else
        {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.output.xid, 29);
        }
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer)
    {
        RRSetOutputPrimaryRequestEnvelope.encode(this.request, clientCache, requestCache, encodeBuffer);
    }
};
