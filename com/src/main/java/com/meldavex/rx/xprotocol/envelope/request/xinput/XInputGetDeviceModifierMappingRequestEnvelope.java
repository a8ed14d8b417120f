/*
 * Converts the XInput GetDeviceModifierMapping request between its raw wire body, the compressed
 * forwarder stream and the wrapped RawXInputGetDeviceModifierMappingRequest. The static factory
 * gives the XINPUT major opcode and the modifier-mapping minor opcode, and passes readBody and
 * decode to the static methods here. The instance writeBody and encode forward the wrapped request
 * to their static twins. The body holds just a device id and three pad bytes, and the compressed
 * form keeps only the id, with no cache.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceModifierMappingRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceModifierMappingRequestEnvelope extends XRequestEnvelope<RawXInputGetDeviceModifierMappingRequest> 
{
	/**
	 * Holds no state, and every call builds a new envelope or request.
	 */
	public static final IRequestFactory<RawXInputGetDeviceModifierMappingRequest> factory = new IRequestFactory<RawXInputGetDeviceModifierMappingRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XINPUT;
		}

		@Override
		public Enum getMinorOpCode() {
			return com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode.XInputGetDeviceModifierMapping;
		}
		
		@Override
		public boolean hasSequenceNumber() {
			return true;
		}
		
		// Set to true, like hasSequenceNumber and the instance override below.
		@Override
		public boolean isSynchronous() 
		{
			return true;
		}

		@Override
		public XInputGetDeviceModifierMappingRequestEnvelope create(RawXInputGetDeviceModifierMappingRequest request)
		{
			return new XInputGetDeviceModifierMappingRequestEnvelope(request);
		}
		
		// The data byte and length are not used because the body has a fixed 4-byte layout.
		@Override
		public XInputGetDeviceModifierMappingRequestEnvelope readBody(final int client, final long sequenceNumber, final byte data, final int length, final XByteBuffer xbuffer)
				throws ErrorException 
		{
			return XInputGetDeviceModifierMappingRequestEnvelope.readBody(client, sequenceNumber, xbuffer);
		}

		@Override
		public XInputGetDeviceModifierMappingRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer decodeBuffer) 
		{
			return XInputGetDeviceModifierMappingRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
		}

		// Only the client index and sequence number are replaced from the translator, and the
		// device id is copied as is.
		@Override
		public RawXInputGetDeviceModifierMappingRequest translate(RawXInputGetDeviceModifierMappingRequest request, final ITranslator translator) 
		{
			return new RawXInputGetDeviceModifierMappingRequest(
					translator.getClientIndex(), 
					translator.getSequenceNumber(), 
					request.id);
		}
	};
	
	public static XInputGetDeviceModifierMappingRequestEnvelope create(final int client, final long sequenceNumber, final byte id)
	{
		RawXInputGetDeviceModifierMappingRequest request = new RawXInputGetDeviceModifierMappingRequest(client, sequenceNumber, id);
		return new XInputGetDeviceModifierMappingRequestEnvelope(request);
	}

	/**
	 * For the body bytes 07 00 00 00 this yields device id 7, and the three trailing bytes are
	 * skipped as padding.
	 */
	public static XInputGetDeviceModifierMappingRequestEnvelope readBody(final int client, final long sequenceNumber, final XByteBuffer xbuffer) throws ErrorException 
	{
		final byte id = xbuffer.getCARD8asByte();
		xbuffer.skipPAD8(3);
		
		RawXInputGetDeviceModifierMappingRequest request = new RawXInputGetDeviceModifierMappingRequest(client, sequenceNumber, id);
		return new XInputGetDeviceModifierMappingRequestEnvelope(request);
	}

	/**
	 * Writes exactly the 4 bytes that readBody consumes, so the caller must reserve at least that
	 * many.
	 */
	public static void writeBody(final RawXInputGetDeviceModifierMappingRequest request, final XByteBuffer xbuffer) 
	{
		xbuffer.putCARD8asByte(request.id);
		xbuffer.putPAD8(3);
	}

	/**
	 * Reads one plain byte with no cache, which matches encode. The compressed stream has no
	 * padding to skip.
	 */
	public static XInputGetDeviceModifierMappingRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer decodeBuffer) 
	{
		final byte id = decodeBuffer.decodeCARD8asByte();

		// Takes the client number from the forwarder's client state, not from the stream.
		final RawXInputGetDeviceModifierMappingRequest request = new RawXInputGetDeviceModifierMappingRequest(clientCache.index, sequenceNumber, id);

		return new XInputGetDeviceModifierMappingRequestEnvelope(request);
	}
	

	public static void encode(final RawXInputGetDeviceModifierMappingRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encodeBuffer) 
	{
		encodeBuffer.encodeCARD8asByte(request.id);
	}

	public XInputGetDeviceModifierMappingRequestEnvelope(RawXInputGetDeviceModifierMappingRequest request)
	{
		super(request);
	}
	
	@Override
	public boolean isSynchronous() 
	{
		return true;
	}
	
	@Override
	public int getSize()
	{
		return 8;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Asks for the 4 body bytes only.
		final XByteBuffer xbuffer = buffer.need(4);
		writeBody(request, xbuffer);
	}

	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) 
	{
		encode(request, clientCache, requestCache, encodeBuffer);
	}
}
