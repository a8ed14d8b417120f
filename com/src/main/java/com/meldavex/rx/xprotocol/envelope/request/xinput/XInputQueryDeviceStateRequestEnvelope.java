/*
 * Wraps the XInput QueryDeviceState request, which carries one byte id, and converts it between
 * the raw wire body, the compressed stream and a replay copy. The static factory is the lookup
 * point by major and minor opcode; it forwards to the static readBody and decode helpers, and
 * those, like create, build a RawXInputQueryDeviceStateRequest and wrap it here. readBody and
 * writeBody use a four-byte body of the id followed by three pad bytes, while encode and decode
 * carry only the id. The instance writeBody and encode overrides simply delegate to the static
 * versions with the wrapped request, so both paths share one layout.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputQueryDeviceStateRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputQueryDeviceStateRequestEnvelope extends XRequestEnvelope<RawXInputQueryDeviceStateRequest>
{
    /**
     * Stateless singleton: fixed opcode and flag answers, plus forwarding to the static helpers
     * below.
     */
    public static final IRequestFactory<RawXInputQueryDeviceStateRequest> factory = new IRequestFactory<RawXInputQueryDeviceStateRequest>()
    {

        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return XInputOpCode.XInputQueryDeviceState;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            // True, so readBody and decode receive the sequence number kept in the request.
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            // Must stay equal to the envelope's isSynchronous override; both return true.
            return true;
        }

        @Override
        public XInputQueryDeviceStateRequestEnvelope create( final RawXInputQueryDeviceStateRequest request )
        {
            return new XInputQueryDeviceStateRequestEnvelope( request );
        }

        @Override
        public XInputQueryDeviceStateRequestEnvelope readBody( final int clientIndex,
                                                               final long sequenceNumber,
                                                               final byte detail,
                                                               final int length,
                                                               final XByteBuffer buffer ) throws ErrorException
        {
            // detail and length go unused because the body layout never varies.
            return XInputQueryDeviceStateRequestEnvelope.readBody( clientIndex, sequenceNumber, buffer );
        }

        @Override
        public XInputQueryDeviceStateRequestEnvelope decode( final long sequenceNo,
                                                             final SequenceNumberQueueEntry requestCache,
                                                             final ForwarderClientState clientCache,
                                                             final XDecodeBuffer buffer )
        {
            return XInputQueryDeviceStateRequestEnvelope.decode( sequenceNo, requestCache, clientCache, buffer );
        }

        @Override
        public RawXInputQueryDeviceStateRequest translate( final RawXInputQueryDeviceStateRequest request,
                                                           final ITranslator translator )
        {
            // Returns a fresh request renumbered with the translator's client index and sequence
            // number, keeping the id recorded in the original.
            return new RawXInputQueryDeviceStateRequest( translator.getClientIndex(), translator.getSequenceNumber(), request.id );
        }
    };

    public static XInputQueryDeviceStateRequestEnvelope create( final int clientIndex,
                                                                final long sequenceNo, final byte id )
    {
        final RawXInputQueryDeviceStateRequest request =
                new RawXInputQueryDeviceStateRequest( clientIndex, sequenceNo, id );
        return new XInputQueryDeviceStateRequestEnvelope( request );
    }

    public static XInputQueryDeviceStateRequestEnvelope readBody( final int clientIndex,
                                                                  final long sequenceNo,
                                                                  final XByteBuffer buffer )
            throws ErrorException
    {
        // First body byte is the id; skipping the following three pad bytes leaves the buffer at
        // the end of the four-byte body, ready for the next request.
        final byte id = buffer.getCARD8asByte();
        buffer.skipPAD8( 3 );

        final RawXInputQueryDeviceStateRequest request =
                new RawXInputQueryDeviceStateRequest( clientIndex, sequenceNo, id );
        return new XInputQueryDeviceStateRequestEnvelope( request );
    }

    public static void writeBody( final RawXInputQueryDeviceStateRequest request, final XByteBuffer buffer )
    {
        // Written in the same order readBody expects: id, then padding.
        buffer.putCARD8asByte( request.id );
        // Brings the body to four bytes, the amount readBody skips past and writeBody(output)
        // reserves.
        buffer.putPAD8( 3 );
    }

    public static XInputQueryDeviceStateRequestEnvelope decode( final long sequenceNo,
                                                                final SequenceNumberQueueEntry requestCache,
                                                                final ForwarderClientState clientCache,
                                                                final XDecodeBuffer buffer )
    {
        // Reads just the id, matching encode, which omits the padding from the compressed stream.
        final byte id = buffer.decodeCARD8asByte();

        // The client index is taken from clientCache, not from the stream.
        final RawXInputQueryDeviceStateRequest request =
                new RawXInputQueryDeviceStateRequest( clientCache.index, sequenceNo, id );
        return new XInputQueryDeviceStateRequestEnvelope( request );
    }

    public static void encode( final RawXInputQueryDeviceStateRequest request,
                               final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                               final XEncodeBuffer buffer )
    {
        // Only the id goes into the compressed stream; the pad bytes are left out, and decode must
        // read exactly this one value.
        buffer.encodeCARD8asByte( request.id );
    }

    public XInputQueryDeviceStateRequestEnvelope( final RawXInputQueryDeviceStateRequest request )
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
        // Left to right this is (2 * 32) / 8 = 8 bytes, double the four bytes writeBody reserves.
        return 2 * Integer.SIZE / Byte.SIZE;
    }

    @Override
    public void writeBody( final OutputBuffer<XByteBuffer> output )
    {
        // Reserves four bytes: the id byte plus three pad bytes.
        final XByteBuffer buffer = output.need( Integer.SIZE / Byte.SIZE );
        writeBody( request, buffer );
    }

    @Override
    public void encode( final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                        final XEncodeBuffer buffer )
    {
        // Delegates to the static encode so instance and static callers emit the same bytes.
        encode( request, clientCache, requestCache, buffer );
    }
}
