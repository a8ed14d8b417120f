/*
 * Carries a RandR RRSelectInput request, which names a window and a CARD16 event-selection mask,
 * between the uncompressed wire form, the compressed stream and replay. On the wire the body is a
 * CARD32 window, a CARD16 mask and two pad bytes. The compressed form drops the padding and codes
 * the window through the per-client window cache behind a width flag. The static factory exposes
 * these methods by opcode and marks the request as not synchronous, and the instance overrides
 * delegate to them with the wrapped request. The encoder and decoder share the window cache state,
 * so they must process the same requests in the same order to stay aligned.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawSETofRRSelectMask;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRSelectInputRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRSelectInputRequestEnvelope
  extends XRequestEnvelope<RawRRSelectInputRequest>
{

    /** Factory for this opcode. */
    public final static IRequestFactory<RawRRSelectInputRequest> factory
        = new IRequestFactory<RawRRSelectInputRequest>()
    {
        // The factory is keyed by major opcode RANDR and minor RRSelectInput, and it reports a
        // sequence number but isSynchronous false, unlike the two query requests.
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.RANDR;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return RandROpCode.RRSelectInput;
        }

        @Override
        public boolean hasSequenceNumber() { return true; }

        @Override
        public boolean isSynchronous() { return false; }

        @Override
        public RRSelectInputRequestEnvelope create(RawRRSelectInputRequest parsedMessage)
        {
            return new RRSelectInputRequestEnvelope(parsedMessage);
        }

        @Override
        public RRSelectInputRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
                                                  XByteBuffer reader) throws ErrorException {
            return RRSelectInputRequestEnvelope.readBody(clientIndex, sequenceNumber, reader);
        }

        @Override
        public RRSelectInputRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                              ForwarderClientState clientCache,
                                              XDecodeBuffer reader) {
            return RRSelectInputRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, reader);
        }

        @Override
        public RawRRSelectInputRequest translate(RawRRSelectInputRequest rawMessage, ITranslator translator) {
            // Only the window is a resource that needs remapping; the enable mask object is passed
            // through as the same reference.
            int _window_xid = translator.translateXID(rawMessage.window.xid);
            RawWINDOW _window = new RawWINDOW(_window_xid);

            return new RawRRSelectInputRequest(translator.getClientIndex(), translator.getSequenceNumber(), _window, rawMessage.enable);}
    };



    /**
     * Create the Raw Request
     * @param _clientindex
     * @param _sequenceNumber
     * @param _window
     * @param _enable
     */
    public static RRSelectInputRequestEnvelope create( int _clientindex, long _sequenceNumber, RawWINDOW _window, RawSETofRRSelectMask _enable)
    {
        RawRRSelectInputRequest rawRequest = new RawRRSelectInputRequest(_clientindex, _sequenceNumber, _window, _enable);

        return new RRSelectInputRequestEnvelope(rawRequest);
    }



    /**
     * Read the Body of the message
     */
    public static RRSelectInputRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer reader)
    throws ErrorException

    {

        int window_xid = reader.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(window_xid);

        // The mask occupies 2 bytes and is followed by 2 pad bytes that are skipped, giving an
        // 8-byte body of 4 + 2 + 2.
        int enable_value = reader.getCARD16();
        RawSETofRRSelectMask enable = new RawSETofRRSelectMask(enable_value);
        // pad
        reader.skipPAD8(2);

        RawRRSelectInputRequest indata = new RawRRSelectInputRequest(clientIndex, sequenceNumber, window, enable);
        return new RRSelectInputRequestEnvelope(indata);
    }

    /**
     * Write the body of the message
     * @param buf
     */
    public static void writeBody(RawRRSelectInputRequest message, XByteBuffer buf)
    {
        buf.putCARD32asInt(message.window.xid);
        buf.putCARD16(message.enable.value);
        // pad
        buf.putPAD8(2);
    }


    /**
     * Reads the message content from the compressed stream.
     * @param reader
     * @param requestCache
     * @param clientCache
     * @return the request
     */
    public static RRSelectInputRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                  ForwarderClientState clientCache,
                                                  XDecodeBuffer reader)
    {
        int window_xid;

        // The flag bit picks the width as in encode, but both branches go through
        // clientCache.requestCache.windowCache, so each decoded window also updates that shared
        // cache.
        if (reader.readLowOrderNBits(1) == 1)
        {
            window_xid = reader.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        }
        else
        {
            window_xid = reader.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW window = new RawWINDOW(window_xid);

        int enable_value;
        // No pad is read here, because encode never writes one; the compressed stream holds only
        // the meaningful 16 bits.
        enable_value = reader.decodeCARD16();
        RawSETofRRSelectMask enable = new RawSETofRRSelectMask(enable_value);
        RawRRSelectInputRequest indata = new RawRRSelectInputRequest(clientCache.index, sequenceNumber, window, enable);
        return new RRSelectInputRequestEnvelope(indata);


    }

    /**
     * Encodes the message content to the compressed stream.
     * @param request
     * @param clientCache
     * @param requestCache
     * @param buffer
     */
    public static void encode(RawRRSelectInputRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // The top three bits decide the width. A window xid of 0x01c00005 has them clear, so it
        // gets flag 0 and is coded in 29 bits, while 0xe0000001 gets flag 1 and 32 bits.
        if ((request.window.xid & 0xe0000000) != 0)
        {
            buffer.writeLowOrderNBits(1, 1);
            // The window cache is shared with other requests that code windows through
            // clientCache.requestCache.windowCache, so the decoder must see requests in this same
            // order.
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0,1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
        }
        buffer.encodeCARD16(request.enable.value);
    }


    /**
     * Constructor.
     *
     * @param request The message
     */
    public RRSelectInputRequestEnvelope(RawRRSelectInputRequest request)
    {
        super(request);
    }



    

    @Override
    public int getSize()
    {
        // The value is the 8-byte body (window, mask and pad) plus the 4-byte X request header.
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
        // The static writeBody puts 4 + 2 + 2 bytes, which exactly fills this 8-byte reservation.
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
