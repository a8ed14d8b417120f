/*
 * Wraps an XInput ChangeDeviceControl request that carries a device resolution control, so it can
 * be parsed from the wire, written back, compressed for forwarding and rebuilt for playback. The
 * body holds a CARD16 control type, a CARD8 device id and a pad byte, then a control block. That
 * block is an INT16 type, an INT16 length, a CARD8 first valuator, a byte valuator count and two
 * pad bytes, followed by one CARD32 resolution per valuator. The count decides how many
 * resolutions readBody and decode consume. writeBody and encode emit the stored count and the
 * resolutions array separately, so both must agree. Both the factory and the envelope report this
 * request as synchronous.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDeviceResolutionControl;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeDeviceControlRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputChangeDeviceControlRequestEnvelope extends XRequestEnvelope<RawXInputChangeDeviceControlRequest> {
	
	/**
	 * Registers this request under XINPUT and the ChangeDeviceControl minor opcode. readBody is
	 * forwarded together with the length argument, and decode is forwarded unchanged.
	 */
	public static final IRequestFactory<RawXInputChangeDeviceControlRequest> factory = new IRequestFactory<RawXInputChangeDeviceControlRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XINPUT;
		}
		@Override
		public Enum getMinorOpCode() {
			return XInputOpCode.XInputChangeDeviceControl;
		}
		@Override
		public boolean hasSequenceNumber() {
			return true;
		}
		@Override
		public boolean isSynchronous() {
			return true;
		}
		@Override
		public XInputChangeDeviceControlRequestEnvelope create(RawXInputChangeDeviceControlRequest request) {
			return new XInputChangeDeviceControlRequestEnvelope(request);
		}
		@Override
		public XInputChangeDeviceControlRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException {
			return XInputChangeDeviceControlRequestEnvelope.readBody(clientIndex, sequenceNumber, length, in);
		}
		@Override
		public XInputChangeDeviceControlRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XInputChangeDeviceControlRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		@Override
		public RawXInputChangeDeviceControlRequest translate(RawXInputChangeDeviceControlRequest request, ITranslator translator) {
			return new RawXInputChangeDeviceControlRequest(
					translator.getClientIndex(), 
					translator.getSequenceNumber(), 
					request.controlType,
					request.id, 
					request.control);
		}
	}; 
	
	//// Factory +

	
	public static int getSize(RawXInputChangeDeviceControlRequest request) {
		// 16 is made up of the 4 leading bytes, 4 bytes for type, id and pad, and an 8-byte fixed
		// control block. Each resolution then adds 4 bytes. For example, 3 valuators give 16 + 12
		// = 28 bytes.
		int size = 16;
		size += 4 * request.control.resolutions.length;	
		return size;
	}
	public static XInputChangeDeviceControlRequestEnvelope create(
			int clientIndex, 
			long sequenceNumber, 
			int controlType, 
			byte id, 
			RawDeviceResolutionControl control) 
	{
		RawXInputChangeDeviceControlRequest input = new RawXInputChangeDeviceControlRequest(clientIndex, sequenceNumber, controlType,id,control);;
		return new XInputChangeDeviceControlRequestEnvelope(input);
	}

	
	//// XProtocol Pack/Unpack +
	
	public static XInputChangeDeviceControlRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer in) throws ErrorException {
		//The request is sent "raw"
		RawXInputChangeDeviceControlRequest request;
		
		int controlType = in.getCARD16();
		byte id = in.getCARD8asByte();
		in.skipPAD8(1);
		//control
		int control_controlType = in.getINT16asInt();
		int control_length = in.getINT16asInt();
		byte control_firstValuator = in.getCARD8asByte();
		// Masking turns the signed byte into 0..255. A count byte of 0xFF therefore means 255
		// valuators rather than -1, which would make the array allocation below throw.
		int control_numValuators = in.getINT8asInt() & 0xFF;
		in.skipPAD8(2);
		// The array is sized from the valuator count before the list is read into it.
		int [] control_resolutions = new int[control_numValuators];
		in.getLISTofCARD32asInt(control_resolutions);
		
		// control_length is stored exactly as read; the number of resolutions comes only from the
		// valuator count.
		RawDeviceResolutionControl control = new RawDeviceResolutionControl(control_controlType,control_length,control_firstValuator,control_numValuators,control_resolutions);
		request = new RawXInputChangeDeviceControlRequest(clientIndex, sequenceNumber, controlType,id,control);;
		
		return new XInputChangeDeviceControlRequestEnvelope(request);
	}

	/**
	 * Mirrors readBody's order and padding. The count written comes from nvaluators while the list
	 * comes from resolutions, and readBody relies on those two agreeing.
	 */
	public static void writeBody(RawXInputChangeDeviceControlRequest request, XByteBuffer out) {
		//The request is sent "raw"
		out.putCARD16(request.controlType);
		out.putCARD8asByte(request.id);
		out.putPAD8(1);
		//control
		out.putINT16asInt(request.control.controlType);
		out.putINT16asInt(request.control.length);
		out.putCARD8asByte(request.control.firstValuator);
		out.putINT8asInt(request.control.nvaluators);
		out.putPAD8(2);
		out.putLISTofCARD32asInt(request.control.resolutions);
	}
	
	
	//// XProtocol Compress/Decompress +
	
	
	public static XInputChangeDeviceControlRequestEnvelope decode(
			long sequenceNumber, 
			SequenceNumberQueueEntry requestCache, 
			ForwarderClientState clientCache, 
			XDecodeBuffer buffer) 
	{
		int clientIndex = clientCache.index;
		
		// The compressed form uses the same field order as the wire form but carries no pad bytes
		// and uses no caches. Any change here must be matched in encode.
		RawXInputChangeDeviceControlRequest request;
		
		//The request is sent "raw"
		int controlType = buffer.decodeCARD16();
		byte id = buffer.decodeCARD8asByte();
		
		int control_controlType = buffer.decodeINT16asInt();
		int control_length = buffer.decodeINT16asInt();
		byte control_firstValuator = buffer.decodeCARD8asByte();
		// Same 0..255 masking as readBody, so the decoded count can never be negative.
		int control_numValuators = buffer.decodeINT8asInt() & 0xFF;
		int [] control_resolutions = buffer.decodeLISTofCARD32asInt(control_numValuators);
		
		RawDeviceResolutionControl control = new RawDeviceResolutionControl(control_controlType,control_length,control_firstValuator,control_numValuators,control_resolutions);
		request = new RawXInputChangeDeviceControlRequest(clientIndex, sequenceNumber, controlType,id,control);;
		
		return new XInputChangeDeviceControlRequestEnvelope(request);
	}

	/**
	 * Writes the fields decode reads, in the same order. The list length is not sent separately
	 * from nvaluators, so decode depends on nvaluators matching the resolutions array.
	 */
	public static void encode(
			RawXInputChangeDeviceControlRequest request, 
			ForwarderClientState clientCache, 
			SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer) 
	{
		//The request is sent "raw"
		buffer.encodeCARD16(request.controlType);
		buffer.encodeCARD8asByte(request.id);
		
		buffer.encodeINT16asInt(request.control.controlType);
		buffer.encodeINT16asInt(request.control.length);
		buffer.encodeCARD8asByte(request.control.firstValuator);
		buffer.encodeINT8asInt(request.control.nvaluators);
		buffer.encodeLISTofCARD32asInt(request.control.resolutions);
	}
	
	
	//// Envelope +
	
	public XInputChangeDeviceControlRequestEnvelope(RawXInputChangeDeviceControlRequest request) {
		super(request);
	}

	/**
	 * Matches the factory's isSynchronous, so the envelope and its factory report the same value.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}
	@Override
	public int getSize() {
		int size = getSize(request);
		return size;
	}
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Body only. With 2 valuators, getSize is 24, so 20 bytes are reserved.
		final int size = getSize(request) - 4;
		XByteBuffer bb = out.need(size);
		writeBody(request, bb);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out) {
		encode(request, clientCache, requestCache, out);
	}
	
}
