/*
 * Wraps an XInput AllowDeviceEvents request so it can be read from and written to the X wire
 * format, compressed and decompressed for forwarding, and rebuilt for playback. The static factory
 * field is the entry point. It reports the XINPUT major opcode and the AllowDeviceEvents minor
 * opcode, and it routes readBody and decode to the static methods here. Those methods build a raw
 * request from a timestamp, a device mode and a device id. The envelope's instance methods then
 * write or encode that stored request back out. getSize reports 12 bytes, of which writeBody fills
 * only the 8 body bytes, and the compressed form drops the padding.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICEMODE;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputAllowDeviceEventsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * XInputAllowDeviceEvents
 */
public final class XInputAllowDeviceEventsRequestEnvelope extends XRequestEnvelope<RawXInputAllowDeviceEventsRequest> {
	
	/**
	 * Describes this request to the generic request code: it carries a sequence number and reports
	 * itself as not synchronous, and every body read or decode is forwarded to the static methods
	 * below.
	 */
	public static final IRequestFactory<RawXInputAllowDeviceEventsRequest> factory = new IRequestFactory<RawXInputAllowDeviceEventsRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XINPUT;
		}
		@Override
		public Enum getMinorOpCode() {
			return XInputOpCode.XInputAllowDeviceEvents;
		}
		@Override
		public boolean hasSequenceNumber() {
			return true;
		}
		@Override
		public boolean isSynchronous() {
			return false;
		}
		@Override
		public XInputAllowDeviceEventsRequestEnvelope create(RawXInputAllowDeviceEventsRequest request) {
			return new XInputAllowDeviceEventsRequestEnvelope(request);
		}
		@Override
		public XInputAllowDeviceEventsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException {
			return XInputAllowDeviceEventsRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
		}
		@Override
		public XInputAllowDeviceEventsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XInputAllowDeviceEventsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		@Override
		public RawXInputAllowDeviceEventsRequest translate(RawXInputAllowDeviceEventsRequest request, ITranslator translator) {
			return new RawXInputAllowDeviceEventsRequest(
					translator.getClientIndex(), 
					translator.getSequenceNumber(), 
					request.time,
					request.mode,
					request.id
					);
		}
	}; 
	
	//// Factory +


	public static XInputAllowDeviceEventsRequestEnvelope create(
			int clientIndex, 
			long sequenceNumber, 
			RawTIMESTAMP time, RawDEVICEMODE mode, byte id) 
	{
		RawXInputAllowDeviceEventsRequest input = new RawXInputAllowDeviceEventsRequest(clientIndex, sequenceNumber, 
				time, mode, id);
		return new XInputAllowDeviceEventsRequestEnvelope(input);
	}

	
	//// XProtocol Pack/Unpack +
	
	public static XInputAllowDeviceEventsRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in) throws ErrorException {
		//The request is sent "raw"
		RawXInputAllowDeviceEventsRequest request;
		// Fields are read in wire order: a CARD32 time, a CARD8 mode and a CARD8 device id.
		// Together with the two pad bytes this consumes exactly the 8 body bytes that writeBody
		// reserves.
		int rawTime = in.getCARD32asInt(); 	RawTIMESTAMP time = new RawTIMESTAMP(rawTime);
		byte rawMode = in.getCARD8asByte();	RawDEVICEMODE mode = new RawDEVICEMODE(rawMode);
		byte id = in.getCARD8asByte();
		// Skipping the padding leaves the buffer positioned at the end of this request's body.
		in.skipPAD8(2);
		request = new RawXInputAllowDeviceEventsRequest(clientIndex, sequenceNumber, time, mode, id);
		return new XInputAllowDeviceEventsRequestEnvelope(request);
	}

	/**
	 * Must write the same field order and padding that readBody reads. The caller supplies a
	 * buffer with at least 8 bytes free.
	 */
	public static void writeBody(RawXInputAllowDeviceEventsRequest request, XByteBuffer out) {
		//The request is sent "raw"
		out.putCARD32asInt(request.time.value);
		out.putCARD8asByte(request.mode.mode);
		out.putCARD8asByte(request.id);
		out.putPAD8(2);
	}
	
	
	//// XProtocol Compress/Decompress +
	
	public static XInputAllowDeviceEventsRequestEnvelope decode(
			long sequenceNumber, 
			SequenceNumberQueueEntry requestCache, 
			ForwarderClientState clientCache, 
			XDecodeBuffer buffer) 
	{
		int clientIndex = clientCache.index;
		
		// The time is decoded against the client's shared timestamp cache with a 32-bit width.
		// That cache and width must match encode exactly, or every later timestamp from this
		// client would decode wrongly. Pad bytes are not part of the compressed stream.
		RawXInputAllowDeviceEventsRequest request;
		
		//The request is sent "raw"
		int rawTime = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache,32); RawTIMESTAMP time = new RawTIMESTAMP(rawTime);
		byte rawMode = buffer.decodeCARD8asByte();	RawDEVICEMODE mode = new RawDEVICEMODE(rawMode);
		byte id = buffer.decodeCARD8asByte();
		
		request = new RawXInputAllowDeviceEventsRequest(clientIndex, sequenceNumber, time, mode, id);
		return new XInputAllowDeviceEventsRequestEnvelope(request);
	}

	/**
	 * Mirrors decode step for step: the time goes through the timestamp cache, then mode and id
	 * follow as plain bytes with no padding.
	 */
	public static void encode(
			RawXInputAllowDeviceEventsRequest request, 
			ForwarderClientState clientCache, 
			SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer) 
	{
		//The request is sent "raw"
		buffer.encodeCARD32asInt(request.time.value,clientCache.requestCache.commonCache.timestampCache,32);
		buffer.encodeCARD8asByte(request.mode.mode);
		buffer.encodeCARD8asByte(request.id);
	}
	
	
	//// Envelope +
	
	public XInputAllowDeviceEventsRequestEnvelope(RawXInputAllowDeviceEventsRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		// 12 bytes in total: the 4 bytes that precede the body plus the 8-byte body of time, mode,
		// id and two pad bytes.
		int size = 12;
		return size;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Body only: 12 total minus the 4 leading bytes gives 8.
		final int size = 8;
		XByteBuffer bb = out.need(size);
		writeBody(request, bb);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out) {
		encode(request, clientCache, requestCache, out);
	}
	
}
