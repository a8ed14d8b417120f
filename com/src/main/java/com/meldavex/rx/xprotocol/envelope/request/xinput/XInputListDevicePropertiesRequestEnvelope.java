/*
 * Wraps the XInput ListDeviceProperties request, whose only payload is a one-byte device id, and
 * converts it between three forms: the raw wire body (readBody and writeBody), the compressed
 * stream (decode and encode) and a replay copy (translate). The static factory is looked up by
 * major and minor opcode, and its methods forward to the static helpers here, each of which builds
 * a RawXInputListDevicePropertiesRequest and wraps it. On the wire the id is followed by three pad
 * bytes, giving a four-byte body. The compressed form carries the id alone, so encode and decode
 * must stay in step with each other, not with writeBody.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputListDevicePropertiesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputListDevicePropertiesRequestEnvelope extends XRequestEnvelope<RawXInputListDevicePropertiesRequest>
{
    /**
     * Stateless singleton: each method either reports fixed protocol metadata or forwards to the
     * static helpers of the envelope, so factory and helpers share one body format.
     */
    public static final IRequestFactory<RawXInputListDevicePropertiesRequest> factory = new IRequestFactory<RawXInputListDevicePropertiesRequest>()
    {

        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return XInputOpCode.XInputListDeviceProperties;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            // True, so readBody and decode are handed a sequence number to store in the request.
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            // Must agree with the envelope's own isSynchronous override below; both return true.
            return true;
        }

        @Override
        public XInputListDevicePropertiesRequestEnvelope create( final RawXInputListDevicePropertiesRequest request )
        {
            return new XInputListDevicePropertiesRequestEnvelope( request );
        }

        @Override
        public XInputListDevicePropertiesRequestEnvelope readBody( final int clientIndex,
                                                                   final long sequenceNumber,
                                                                   final byte detail,
                                                                   final int length,
                                                                   final XByteBuffer buffer ) throws ErrorException
        {
            // detail and length are not consulted because the body layout is fixed at one id byte
            // plus three pad bytes.
            return XInputListDevicePropertiesRequestEnvelope.readBody( clientIndex, sequenceNumber, buffer );
        }

        @Override
        public XInputListDevicePropertiesRequestEnvelope decode( final long sequenceNo,
                                                                 final SequenceNumberQueueEntry requestCache,
                                                                 final ForwarderClientState clientCache,
                                                                 final XDecodeBuffer buffer )
        {
            return XInputListDevicePropertiesRequestEnvelope.decode( sequenceNo, requestCache, clientCache, buffer );
        }

        @Override
        public RawXInputListDevicePropertiesRequest translate( final RawXInputListDevicePropertiesRequest request,
                                                               final ITranslator translator )
        {
            // Returns a new request that carries the translator's client index and sequence
            // number, so a replayed request is renumbered for its target while the device id is
            // kept as recorded.
            return new RawXInputListDevicePropertiesRequest( translator.getClientIndex(), translator.getSequenceNumber(), request.deviceId );
        }
    };

    public static XInputListDevicePropertiesRequestEnvelope create( final int clientIndex,
                                                                    final long sequenceNo,
                                                                    final byte deviceId )
    {
        final RawXInputListDevicePropertiesRequest request =
                new RawXInputListDevicePropertiesRequest( clientIndex, sequenceNo, deviceId );
        return new XInputListDevicePropertiesRequestEnvelope( request );
    }

    public static XInputListDevicePropertiesRequestEnvelope readBody( final int clientIndex,
                                                                      final long sequenceNo,
                                                                      final XByteBuffer buffer )
            throws ErrorException
    {
        // Read order matters: the id is the first body byte, and skipping the three pad bytes
        // after it leaves the buffer at the end of this four-byte body.
        final byte deviceId = buffer.getCARD8asByte();
        buffer.skipPAD8( 3 );

        final RawXInputListDevicePropertiesRequest request =
                new RawXInputListDevicePropertiesRequest( clientIndex, sequenceNo, deviceId );
        return new XInputListDevicePropertiesRequestEnvelope( request );
    }

    public static void writeBody( final RawXInputListDevicePropertiesRequest request, final XByteBuffer buffer )
    {
        // Field order must match readBody: id first, then the padding.
        buffer.putCARD8asByte( request.deviceId );
        // Pads the body out to four bytes, matching the three bytes readBody skips.
        buffer.putPAD8( 3 );
    }

    public static XInputListDevicePropertiesRequestEnvelope decode( final long sequenceNo,
                                                                    final SequenceNumberQueueEntry requestCache,
                                                                    final ForwarderClientState clientCache,
                                                                    final XDecodeBuffer buffer )
    {
        // Reads only the id, mirroring encode, which puts no padding into the compressed stream.
        final byte deviceId = buffer.decodeCARD8asByte();

        // The client index comes from clientCache, not from the stream, so the compressed form
        // does not carry it.
        final RawXInputListDevicePropertiesRequest request =
                new RawXInputListDevicePropertiesRequest( clientCache.index, sequenceNo, deviceId );
        return new XInputListDevicePropertiesRequestEnvelope( request );
    }

    public static void encode( final RawXInputListDevicePropertiesRequest request,
                               final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                               final XEncodeBuffer buffer )
    {
        buffer.encodeCARD8asByte( request.deviceId );
    }

    public XInputListDevicePropertiesRequestEnvelope( final RawXInputListDevicePropertiesRequest request )
    {
        super( request );
    }

    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    @Override
    public int getSize()
    {
        // Evaluates left to right as (2 * 32) / 8 = 8 bytes, twice the four bytes that writeBody
        // reserves for the body.
        return 2 * Integer.SIZE / Byte.SIZE;
    }

    @Override
    public void writeBody( final OutputBuffer<XByteBuffer> output )
    {
        // Reserves exactly four bytes, the one id byte and three pad bytes that the static
        // writeBody puts.
        final XByteBuffer buffer = output.need( Integer.SIZE / Byte.SIZE );
        writeBody( request, buffer );
    }

    @Override
    public void encode( final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                        final XEncodeBuffer buffer )
    {
        // Delegates to the static encode, so instance and static callers produce the same
        // compressed bytes.
        encode( request, clientCache, requestCache, buffer );
    }
}
