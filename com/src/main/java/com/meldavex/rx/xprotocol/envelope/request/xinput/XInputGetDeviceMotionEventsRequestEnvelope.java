/*
 * Converts the XInput GetDeviceMotionEvents request between its raw wire body, the compressed
 * forwarder stream and the wrapped RawXInputGetDeviceMotionEventsRequest. The static factory gives
 * the XINPUT major opcode and the motion-events minor opcode, and it passes parsing to readBody
 * and decode, which build new envelopes. The instance writeBody and encode send the wrapped
 * request through the static twins. The body is a start timestamp, a stop timestamp, a device id
 * and three pad bytes. In compressed form both timestamps share one per-client timestamp cache, so
 * the order in which they are coded matters.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceMotionEventsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceMotionEventsRequestEnvelope extends XRequestEnvelope<RawXInputGetDeviceMotionEventsRequest> 
{
	/**
	 * Stateless, and each call returns a new object.
	 */
	public static final IRequestFactory<RawXInputGetDeviceMotionEventsRequest> factory = new IRequestFactory<RawXInputGetDeviceMotionEventsRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XINPUT;
		}

		@Override
		public Enum getMinorOpCode() {
			return com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode.XInputGetDeviceMotionEvents;
		}
		
		@Override
		public boolean hasSequenceNumber() {
			return true;
		}
		
		@Override
		public boolean isSynchronous() 
		{
			return true;
		}

		@Override
		public XInputGetDeviceMotionEventsRequestEnvelope create(RawXInputGetDeviceMotionEventsRequest request)
		{
			return new XInputGetDeviceMotionEventsRequestEnvelope(request);
		}
		
		// The data byte and length go unused because the body is always 12 bytes.
		@Override
		public XInputGetDeviceMotionEventsRequestEnvelope readBody(final int client, final long sequenceNumber, final byte data, final int length, final XByteBuffer xbuffer)
				throws ErrorException 
		{
			return XInputGetDeviceMotionEventsRequestEnvelope.readBody(client, sequenceNumber, xbuffer);
		}

		@Override
		public XInputGetDeviceMotionEventsRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer decodeBuffer) 
		{
			return XInputGetDeviceMotionEventsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
		}

		// Replaces only the client index and sequence number from the translator, and keeps start,
		// stop and id.
		@Override
		public RawXInputGetDeviceMotionEventsRequest translate(RawXInputGetDeviceMotionEventsRequest request, final ITranslator translator) 
		{
			return new RawXInputGetDeviceMotionEventsRequest(
					translator.getClientIndex(), 
					translator.getSequenceNumber(), 
					request.start, 
					request.stop, 
					request.id);
		}
	};
	
	/**
	 * The last argument, deviceId, is stored as the request's id field.
	 */
	public static XInputGetDeviceMotionEventsRequestEnvelope create(final int client, final long sequenceNumber, final RawTIMESTAMP start, final RawTIMESTAMP stop, final byte deviceId)
	{
		RawXInputGetDeviceMotionEventsRequest request = new RawXInputGetDeviceMotionEventsRequest(client, sequenceNumber, start, stop, deviceId);
		return new XInputGetDeviceMotionEventsRequestEnvelope(request);
	}

	/**
	 * Consumes 4 + 4 + 1 + 3 = 12 bytes: two CARD32 timestamps, the device id, then padding.
	 */
	public static XInputGetDeviceMotionEventsRequestEnvelope readBody(final int client, final long sequenceNumber, final XByteBuffer xbuffer) throws ErrorException 
	{
		final int startval = xbuffer.getCARD32asInt();
		final RawTIMESTAMP start = new RawTIMESTAMP(startval);
		final int stopval = xbuffer.getCARD32asInt();
		final RawTIMESTAMP stop = new RawTIMESTAMP(stopval);
		final byte id = xbuffer.getCARD8asByte();
		xbuffer.skipPAD8(3);
		
		RawXInputGetDeviceMotionEventsRequest request = new RawXInputGetDeviceMotionEventsRequest(client, sequenceNumber, start, stop, id);
		return new XInputGetDeviceMotionEventsRequestEnvelope(request);
	}

	/**
	 * Must keep the order used by readBody, and the buffer must have room for 12 bytes.
	 */
	public static void writeBody(final RawXInputGetDeviceMotionEventsRequest request, final XByteBuffer xbuffer) 
	{
		xbuffer.putCARD32asInt(request.start.value);
		xbuffer.putCARD32asInt(request.stop.value);
		xbuffer.putCARD8asByte(request.id);
		xbuffer.putPAD8(3);
	}

	public static XInputGetDeviceMotionEventsRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer decodeBuffer) 
	{
		// start and stop both pass through the same shared timestampCache at 32 bits. Decoding
		// start first changes that cache before stop is read, so encode must code them in this
		// same order, or stop comes out wrong.
		final int startval = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
		final RawTIMESTAMP start = new RawTIMESTAMP(startval);
		final int stopval = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
		final RawTIMESTAMP stop = new RawTIMESTAMP(stopval);
		// The device id is a plain byte with no cache, and no padding exists in the compressed
		// form.
		final byte id = decodeBuffer.decodeCARD8asByte();

		// Takes the client number from the forwarder's client state.
		final RawXInputGetDeviceMotionEventsRequest request = new RawXInputGetDeviceMotionEventsRequest(clientCache.index, sequenceNumber, start, stop, id);

		return new XInputGetDeviceMotionEventsRequestEnvelope(request);
	}
	

	public static void encode(final RawXInputGetDeviceMotionEventsRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encodeBuffer) 
	{
		// Same order and cache as decode: start, then stop, then the uncached id.
		encodeBuffer.encodeCARD32asInt(request.start.value, clientCache.requestCache.commonCache.timestampCache, 32);
		encodeBuffer.encodeCARD32asInt(request.stop.value, clientCache.requestCache.commonCache.timestampCache, 32);
		encodeBuffer.encodeCARD8asByte(request.id);
	}

	public XInputGetDeviceMotionEventsRequestEnvelope(RawXInputGetDeviceMotionEventsRequest request)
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
		return 16;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves the 12 body bytes that the static writeBody fills.
		final XByteBuffer xbuffer = buffer.need(12);
		writeBody(request, xbuffer);
	}

	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) 
	{
		encode(request, clientCache, requestCache, encodeBuffer);
	}
}
