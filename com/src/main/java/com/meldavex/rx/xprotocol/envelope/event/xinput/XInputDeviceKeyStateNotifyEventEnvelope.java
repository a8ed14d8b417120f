/*
 * Wraps an XInput device key-state event so it can move between three forms: a 32-byte wire event,
 * the compressed stream, and the in-memory raw event. The static factory is how callers reach
 * these paths for this event code. readBody and writeBody mirror each other over a 28-byte body
 * holding only the key list. decode and encode mirror each other over the id byte followed by the
 * same 28 key bytes. decode must read fields in exactly the order encode writes them, because the
 * compressed stream carries no field markers.
 */
package com.meldavex.rx.xprotocol.envelope.event.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInputDeviceKeyStateNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class XInputDeviceKeyStateNotifyEventEnvelope extends
		XEventEnvelope<RawXInputDeviceKeyStateNotifyEvent> {
	/**
	 * Every factory method delegates to this class's statics, so the field layout is defined only
	 * once; the fixed size of 32 matches the instance's getFixedSize.
	 */
	public static final IEventFactory<RawXInputDeviceKeyStateNotifyEvent> factory = new IEventFactory<RawXInputDeviceKeyStateNotifyEvent>() {
		@Override
		public EventCode getEventCode() {
			return EventCode.XI_DeviceKeyStateNotify;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public int getFixedSize() {
			return 32;
		}

		@Override
		public XInputDeviceKeyStateNotifyEventEnvelope create(int serverIndex,
				RawXInputDeviceKeyStateNotifyEvent event) {
			return new XInputDeviceKeyStateNotifyEventEnvelope(event,
					serverIndex);
		}

		@Override
		public XInputDeviceKeyStateNotifyEventEnvelope readBody(int serverIndex,
				int clientIndex, boolean sendEvent, byte detail,
				long sequenceNumber, XByteBuffer body) {
			return XInputDeviceKeyStateNotifyEventEnvelope.readBody(
					serverIndex, clientIndex, sendEvent, detail,
					sequenceNumber, body);
		}

		@Override
		public XInputDeviceKeyStateNotifyEventEnvelope decode(int serverIndex,
				boolean sendEvent, long sequenceNumber,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XInputDeviceKeyStateNotifyEventEnvelope.decode(serverIndex,
					sendEvent, sequenceNumber, clientCache, buffer);
		}

	};

	public static XInputDeviceKeyStateNotifyEventEnvelope create(
			int serverIndex, int clientIndex, boolean sendEvent,
			long sequenceNumber, byte id, byte[] keys) {
		RawXInputDeviceKeyStateNotifyEvent response = new RawXInputDeviceKeyStateNotifyEvent(
				clientIndex, sendEvent, sequenceNumber, id, keys);
		return new XInputDeviceKeyStateNotifyEventEnvelope(response, serverIndex);
	}

	public static XInputDeviceKeyStateNotifyEventEnvelope readBody(
			int serverIndex, int clientIndex, boolean sendEvent, byte detail,
			long sequenceNumber, XByteBuffer body) {
		// The device id comes from the detail byte passed in with the header, so no body byte is
		// consumed for it.
		byte id = detail;
		// Twenty-eight is the 32-byte event less the four bytes handled before the body, so the
		// key list fills the body exactly.
		byte[] keys = new byte[28];
		body.getLISTofCARD8asByte(keys);
		RawXInputDeviceKeyStateNotifyEvent response = new RawXInputDeviceKeyStateNotifyEvent(
				clientIndex, sendEvent, sequenceNumber, id, keys);
		return new XInputDeviceKeyStateNotifyEventEnvelope(response, serverIndex);
	}

	public static void writeBody(RawXInputDeviceKeyStateNotifyEvent response,
			XByteBuffer body) {
		// The id is not part of the body here; readBody recovers it from the detail byte instead.
		body.putLISTofCARD8asByte(response.keys); // 28 bytes
	}
	
	public static XInputDeviceKeyStateNotifyEventEnvelope decode(int serverIndex, 
			boolean sendEvent, long sequenceNumber,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// The compressed form carries the id as its own leading byte, which is read first to match
		// encode.
		byte id = buffer.decodeCARD8asByte();
		byte[] keys = buffer.decodeLISTofCARD8asByte(28);
		// The client index comes from clientCache.index because the compressed path has no
		// separate clientIndex argument.
		RawXInputDeviceKeyStateNotifyEvent response = new RawXInputDeviceKeyStateNotifyEvent(clientCache.index, sendEvent, sequenceNumber, id, keys);
		return new XInputDeviceKeyStateNotifyEventEnvelope(response, serverIndex);
	}

	public static void encode(RawXInputDeviceKeyStateNotifyEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		buffer.encodeCARD8asByte(response.id);
		buffer.encodeLISTofCARD8asByte(response.keys);
	}

	public XInputDeviceKeyStateNotifyEventEnvelope(
			RawXInputDeviceKeyStateNotifyEvent response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getFixedSize() {
		return 32;
	}

	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> body) {
		// Reserves the 28 body bytes, which is the fixed size minus the four leading bytes that
		// this method does not write.
		XByteBuffer bb = body.need(32 - 4);
		writeBody(response, bb);
	}

	@Override
	public void encode(SequenceNumberQueueEntry request, ForwarderClientState clientCache,
			XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}

}
