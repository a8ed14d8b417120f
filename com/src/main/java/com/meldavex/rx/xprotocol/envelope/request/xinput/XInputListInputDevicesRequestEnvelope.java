/*
 * Wraps the XInput ListInputDevices request, which has no body fields: the request holds only a
 * client index and a sequence number. The static factory, looked up by major and minor opcode,
 * forwards to the static helpers here, and each of them builds a RawXInputListInputDevicesRequest
 * without reading or writing any buffer bytes, since there is nothing to read, write, encode or
 * decode. The instance overrides still report a size and reserve a zero-length body, keeping the
 * same call sequence as envelopes that carry data.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputListInputDevicesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputListInputDevicesRequestEnvelope extends XRequestEnvelope<RawXInputListInputDevicesRequest>
{
    /**
     * Stateless singleton whose methods return fixed metadata or forward to the static helpers
     * below.
     */
    public static final IRequestFactory<RawXInputListInputDevicesRequest> factory = new IRequestFactory<RawXInputListInputDevicesRequest>()
    {

        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return XInputOpCode.XInputListInputDevices;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            // True, so readBody and decode receive a sequence number, the only value besides the
            // client index that the request holds.
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            // Kept equal to the envelope's isSynchronous override; both return true.
            return true;
        }

        @Override
        public XInputListInputDevicesRequestEnvelope create( final RawXInputListInputDevicesRequest request )
        {
            return new XInputListInputDevicesRequestEnvelope( request );
        }

        @Override
        public XInputListInputDevicesRequestEnvelope readBody( final int clientIndex,
                                                               final long sequenceNumber,
                                                               final byte detail,
                                                               final int length,
                                                               final XByteBuffer buffer ) throws ErrorException
        {
            // detail and length are ignored; no body bytes are read, so the buffer is passed on
            // untouched.
            return XInputListInputDevicesRequestEnvelope.readBody( clientIndex, sequenceNumber, buffer );
        }

        @Override
        public XInputListInputDevicesRequestEnvelope decode( final long sequenceNo,
                                                             final SequenceNumberQueueEntry requestCache,
                                                             final ForwarderClientState clientCache,
                                                             final XDecodeBuffer buffer )
        {
            return XInputListInputDevicesRequestEnvelope.decode( sequenceNo, requestCache, clientCache, buffer );
        }

        @Override
        public RawXInputListInputDevicesRequest translate( final RawXInputListInputDevicesRequest request,
                                                           final ITranslator translator )
        {
            // Builds a new request from the translator's client index and sequence number alone,
            // since there is no other field to carry over.
            return new RawXInputListInputDevicesRequest( translator.getClientIndex(), translator.getSequenceNumber() );
        }
    };

    public static XInputListInputDevicesRequestEnvelope create( final int clientIndex,
                                                                final long sequenceNo )
    {
        final RawXInputListInputDevicesRequest request =
                new RawXInputListInputDevicesRequest( clientIndex, sequenceNo );
        return new XInputListInputDevicesRequestEnvelope( request );
    }

    public static XInputListInputDevicesRequestEnvelope readBody( final int clientIndex,
                                                                  final long sequenceNo,
                                                                  final XByteBuffer buffer )
            throws ErrorException
    {
        // Consumes nothing from buffer, so its position after the call equals its position before.
        final RawXInputListInputDevicesRequest request =
                new RawXInputListInputDevicesRequest( clientIndex, sequenceNo );
        return new XInputListInputDevicesRequestEnvelope( request );
    }

    /**
     * Writes nothing, matching readBody, which reads nothing; adding a field here would need a
     * matching read there and a change to getSize.
     */
    public static void writeBody( final RawXInputListInputDevicesRequest request, final XByteBuffer buffer )
    {
    }

    public static XInputListInputDevicesRequestEnvelope decode( final long sequenceNo,
                                                                final SequenceNumberQueueEntry requestCache,
                                                                final ForwarderClientState clientCache,
                                                                final XDecodeBuffer buffer )
    {
        // Reads no bytes from the decode buffer, mirroring encode; the client index comes from
        // clientCache and the sequence number from the caller.
        final RawXInputListInputDevicesRequest request =
                new RawXInputListInputDevicesRequest( clientCache.index, sequenceNo );
        return new XInputListInputDevicesRequestEnvelope( request );
    }

    /**
     * Emits nothing, so the compressed stream gains no bytes for this body; decode depends on that
     * and must stay empty too.
     */
    public static void encode( final RawXInputListInputDevicesRequest request,
                               final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                               final XEncodeBuffer buffer )
    {
    }

    public XInputListInputDevicesRequestEnvelope( final RawXInputListInputDevicesRequest request )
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
        // 32 / 8 = 4 bytes, while writeBody reserves no body bytes at all.
        return Integer.SIZE / Byte.SIZE;
    }

    @Override
    public void writeBody( final OutputBuffer<XByteBuffer> output )
    {
        // Asks for zero bytes because the empty static writeBody puts nothing into the buffer.
        final XByteBuffer buffer = output.need( 0 );
        writeBody( request, buffer );
    }

    @Override
    public void encode( final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                        final XEncodeBuffer buffer )
    {
        // Delegates to the empty static encode, keeping instance and static paths identical.
        encode( request, clientCache, requestCache, buffer );
    }
}
