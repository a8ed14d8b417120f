/*
 * Wraps the XInput OpenDevice request, whose payload is a single byte id, and moves it between the
 * raw wire body, the compressed stream and a replay copy. Lookup goes through the static factory
 * by major and minor opcode; the factory forwards to the static readBody, decode and create-style
 * helpers, which all build a RawXInputOpenDeviceRequest and wrap it in this envelope. The wire
 * body is the id plus three pad bytes, four bytes in all, whereas encode and decode exchange only
 * the id. Any new field therefore has to be added in matching order to readBody, writeBody,
 * encode, decode, translate and getSize.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputOpenDeviceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputOpenDeviceRequestEnvelope extends XRequestEnvelope<RawXInputOpenDeviceRequest>
{
    /**
     * Stateless singleton; besides fixed metadata it only forwards to the static helpers of the
     * envelope.
     */
    public static final IRequestFactory<RawXInputOpenDeviceRequest> factory = new IRequestFactory<RawXInputOpenDeviceRequest>()
    {

        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return XInputOpCode.XInputOpenDevice;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            // True, so the sequence number passed to readBody and decode is stored in the request.
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            // Matches the envelope's own isSynchronous override; both report true.
            return true;
        }

        @Override
        public XInputOpenDeviceRequestEnvelope create( final RawXInputOpenDeviceRequest request )
        {
            return new XInputOpenDeviceRequestEnvelope( request );
        }

        @Override
        public XInputOpenDeviceRequestEnvelope readBody( final int clientIndex,
                                                         final long sequenceNumber,
                                                         final byte detail,
                                                         final int length,
                                                         final XByteBuffer buffer ) throws ErrorException
        {
            // detail and length are not used: the body size is fixed, so nothing depends on the
            // declared length.
            return XInputOpenDeviceRequestEnvelope.readBody( clientIndex, sequenceNumber, buffer );
        }

        @Override
        public XInputOpenDeviceRequestEnvelope decode( final long sequenceNo,
                                                       final SequenceNumberQueueEntry requestCache,
                                                       final ForwarderClientState clientCache,
                                                       final XDecodeBuffer buffer )
        {
            return XInputOpenDeviceRequestEnvelope.decode( sequenceNo, requestCache, clientCache, buffer );
        }

        @Override
        public RawXInputOpenDeviceRequest translate( final RawXInputOpenDeviceRequest request,
                                                     final ITranslator translator )
        {
            // Produces a new request with the translator's client index and sequence number and
            // the recorded id unchanged.
            return new RawXInputOpenDeviceRequest( translator.getClientIndex(), translator.getSequenceNumber(), request.id );
        }
    };

    public static XInputOpenDeviceRequestEnvelope create( final int clientIndex,
                                                          final long sequenceNo, final byte id )
    {
        final RawXInputOpenDeviceRequest request =
                new RawXInputOpenDeviceRequest( clientIndex, sequenceNo, id );
        return new XInputOpenDeviceRequestEnvelope( request );
    }

    public static XInputOpenDeviceRequestEnvelope readBody( final int clientIndex,
                                                            final long sequenceNo,
                                                            final XByteBuffer buffer )
            throws ErrorException
    {
        // The id is the first body byte; the three pad bytes skipped next bring the buffer to the
        // end of the four-byte body.
        final byte id = buffer.getCARD8asByte();
        buffer.skipPAD8( 3 );

        final RawXInputOpenDeviceRequest request =
                new RawXInputOpenDeviceRequest( clientIndex, sequenceNo, id );
        return new XInputOpenDeviceRequestEnvelope( request );
    }

    public static void writeBody( final RawXInputOpenDeviceRequest request, final XByteBuffer buffer )
    {
        // Same order as readBody: id, then padding.
        buffer.putCARD8asByte( request.id );
        // Three pad bytes complete the four-byte body that readBody consumes.
        buffer.putPAD8( 3 );
    }

    public static XInputOpenDeviceRequestEnvelope decode( final long sequenceNo,
                                                          final SequenceNumberQueueEntry requestCache,
                                                          final ForwarderClientState clientCache,
                                                          final XDecodeBuffer buffer )
    {
        // Only the id is read, mirroring encode, which writes no padding into the compressed
        // stream.
        final byte id = buffer.decodeCARD8asByte();

        // clientCache supplies the client index, so the compressed stream need not carry it.
        final RawXInputOpenDeviceRequest request =
                new RawXInputOpenDeviceRequest( clientCache.index, sequenceNo, id );
        return new XInputOpenDeviceRequestEnvelope( request );
    }

    public static void encode( final RawXInputOpenDeviceRequest request,
                               final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                               final XEncodeBuffer buffer )
    {
        buffer.encodeCARD8asByte( request.id );
    }

    public XInputOpenDeviceRequestEnvelope( final RawXInputOpenDeviceRequest request )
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
        // (2 * 32) / 8 = 8 bytes, twice the four bytes reserved by writeBody.
        return 2 * Integer.SIZE / Byte.SIZE;
    }

    @Override
    public void writeBody( final OutputBuffer<XByteBuffer> output )
    {
        // Four bytes cover the id byte and the three pad bytes put by the static writeBody.
        final XByteBuffer buffer = output.need( Integer.SIZE / Byte.SIZE );
        writeBody( request, buffer );
    }

    @Override
    public void encode( final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                        final XEncodeBuffer buffer )
    {
        // Delegates to the static encode so both entry points emit identical compressed bytes.
        encode( request, clientCache, requestCache, buffer );
    }
}
