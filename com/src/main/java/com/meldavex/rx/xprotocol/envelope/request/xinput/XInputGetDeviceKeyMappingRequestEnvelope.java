/*
 * Converts the XInput GetDeviceKeyMapping request between three forms: its raw wire body, the
 * compressed forwarder stream, and the RawXInputGetDeviceKeyMappingRequest that the envelope
 * wraps. The static factory reports the XINPUT major opcode and the key-mapping minor opcode. It
 * passes readBody and decode to the static methods below, and each of those builds a new envelope.
 * On the way out, the instance writeBody and encode hand the wrapped request to their static
 * twins. Every path uses the same field order: device id, keycode, count, then a pad byte that
 * only the raw form carries.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceKeyMappingRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceKeyMappingRequestEnvelope extends XRequestEnvelope<RawXInputGetDeviceKeyMappingRequest> 
{
	/**
	 * The factory is stateless and shared, and each call returns a new envelope or request.
	 */
	public static final IRequestFactory<RawXInputGetDeviceKeyMappingRequest> factory = new IRequestFactory<RawXInputGetDeviceKeyMappingRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XINPUT;
		}

		@Override
		public Enum getMinorOpCode() {
			return com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode.XInputGetDeviceKeyMapping;
		}
		
		@Override
		public boolean hasSequenceNumber() {
			return true;
		}
		
		// Both flags are true, which agrees with the envelope's own isSynchronous override further
		// down.
		@Override
		public boolean isSynchronous() 
		{
			return true;
		}

		@Override
		public XInputGetDeviceKeyMappingRequestEnvelope create(RawXInputGetDeviceKeyMappingRequest request)
		{
			return new XInputGetDeviceKeyMappingRequestEnvelope(request);
		}
		
		// The header's data byte and length are ignored because the body always has the same size
		// and only the buffer is read.
		@Override
		public XInputGetDeviceKeyMappingRequestEnvelope readBody(final int client, final long sequenceNumber, final byte data, final int length, final XByteBuffer xbuffer)
				throws ErrorException 
		{
			return XInputGetDeviceKeyMappingRequestEnvelope.readBody(client, sequenceNumber, xbuffer);
		}

		@Override
		public XInputGetDeviceKeyMappingRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer decodeBuffer) 
		{
			return XInputGetDeviceKeyMappingRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
		}

		// Stamps the copy with the translator's client index and sequence number, while id, code
		// and count carry over unchanged.
		@Override
		public RawXInputGetDeviceKeyMappingRequest translate(RawXInputGetDeviceKeyMappingRequest request, final ITranslator translator) 
		{
			return new RawXInputGetDeviceKeyMappingRequest(
					translator.getClientIndex(), 
					translator.getSequenceNumber(), 
					request.id, 
					request.code, 
					request.count);
		}
	};
	
	public static XInputGetDeviceKeyMappingRequestEnvelope create(final int client, final long sequenceNumber, final byte id, final RawKEYCODE code, final int count)
	{
		RawXInputGetDeviceKeyMappingRequest request = new RawXInputGetDeviceKeyMappingRequest(client, sequenceNumber, id, code, count);
		return new XInputGetDeviceKeyMappingRequestEnvelope(request);
	}

	/**
	 * Reads the 4-byte body in wire order. For the bytes 03 0A 05 00 this gives device id 3,
	 * keycode 10 and count 5, and the last byte is skipped as padding.
	 */
	public static XInputGetDeviceKeyMappingRequestEnvelope readBody(final int client, final long sequenceNumber, final XByteBuffer xbuffer) throws ErrorException 
	{
		final byte id = xbuffer.getCARD8asByte();
		final byte codevalue = xbuffer.getCARD8asByte();
		final RawKEYCODE code = new RawKEYCODE(codevalue);
		final int count = xbuffer.getCARD8asInt();
		xbuffer.skipPAD8(1);
		
		RawXInputGetDeviceKeyMappingRequest request = new RawXInputGetDeviceKeyMappingRequest(client, sequenceNumber, id, code, count);
		return new XInputGetDeviceKeyMappingRequestEnvelope(request);
	}

	/**
	 * Must mirror readBody byte for byte, and the buffer must have at least 4 writable bytes.
	 */
	public static void writeBody(final RawXInputGetDeviceKeyMappingRequest request, final XByteBuffer xbuffer) 
	{
		xbuffer.putCARD8asByte(request.id);
		xbuffer.putCARD8asByte(request.code.value);
		xbuffer.putCARD8asInt(request.count);
		xbuffer.putPAD8(1);
	}

	public static XInputGetDeviceKeyMappingRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer decodeBuffer) 
	{
		final byte id = decodeBuffer.decodeCARD8asByte();
		// Only the keycode goes through a per-client byte cache, chosen by this string key with 8
		// bits. encode must use the same key and width in the same position, or the two caches
		// fall out of step and the fields after it decode wrongly.
		final byte codevalue = decodeBuffer.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawXInputGetDeviceKeyMappingRequest.code.value", 8), 8);
		final RawKEYCODE code = new RawKEYCODE(codevalue);
		final int count = decodeBuffer.decodeCARD8asInt();

		// The client number comes from the forwarder's client state, because the compressed form
		// carries none.
		final RawXInputGetDeviceKeyMappingRequest request = new RawXInputGetDeviceKeyMappingRequest(clientCache.index, sequenceNumber, id, code, count);

		return new XInputGetDeviceKeyMappingRequestEnvelope(request);
	}
	

	public static void encode(final RawXInputGetDeviceKeyMappingRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encodeBuffer) 
	{
		// Writes fields in the order decode reads them, and the pad byte is left out of the
		// compressed stream.
		encodeBuffer.encodeCARD8asByte(request.id);
		encodeBuffer.encodeCARD8asByte(request.code.value, clientCache.requestCache.getByteCache("RawXInputGetDeviceKeyMappingRequest.code.value", 8), 8);
		encodeBuffer.encodeCARD8asInt(request.count);
	}

	public XInputGetDeviceKeyMappingRequestEnvelope(RawXInputGetDeviceKeyMappingRequest request)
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
		// Reserves only the body, because the header is not written by this method.
		final XByteBuffer xbuffer = buffer.need(4);
		writeBody(request, xbuffer);
	}

	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) 
	{
		encode(request, clientCache, requestCache, encodeBuffer);
	}
}
