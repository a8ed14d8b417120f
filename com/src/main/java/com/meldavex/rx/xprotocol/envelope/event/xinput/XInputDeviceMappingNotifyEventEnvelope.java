/*
 * Carries an XInput device mapping-change event between its 32-byte wire form, the compressed
 * stream and the raw event object. readBody and writeBody walk a 28-byte body in a fixed order:
 * request, first keycode, count, one pad byte, a 4-byte time, and 20 pad bytes. decode and encode
 * drop the padding. They pass the first keycode and the time through caches held in the client's
 * responseCache. Both sides must therefore use the same cache name, bit width and field order, or
 * every later value in the stream decodes wrongly.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInputDeviceMappingNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class XInputDeviceMappingNotifyEventEnvelope extends
		XEventEnvelope<RawXInputDeviceMappingNotifyEvent> {
	/**
	 * Each factory method forwards to the static methods below, keeping the wire size at 32 bytes
	 * and the sequence-number flag in one place.
	 */
	public static final IEventFactory<RawXInputDeviceMappingNotifyEvent> factory = new IEventFactory<RawXInputDeviceMappingNotifyEvent>() {
		@Override
		public EventCode getEventCode() {
			return EventCode.XI_DeviceMappingNotify;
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
		public XInputDeviceMappingNotifyEventEnvelope create(int serverIndex,
				RawXInputDeviceMappingNotifyEvent event) {
			return new XInputDeviceMappingNotifyEventEnvelope(event,
					serverIndex);
		}

		@Override
		public XInputDeviceMappingNotifyEventEnvelope readBody(int serverIndex,
				int clientIndex, boolean sendEvent, byte detail,
				long sequenceNumber, XByteBuffer body) {
			return XInputDeviceMappingNotifyEventEnvelope.readBody(serverIndex,
					clientIndex, sendEvent, detail, sequenceNumber, body);
		}

		@Override
		public XInputDeviceMappingNotifyEventEnvelope decode(int serverIndex, boolean sendEvent,
				long sequenceNumber, ForwarderClientState clientCache,
				XDecodeBuffer buffer) {
			return XInputDeviceMappingNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}

	};

	public static XInputDeviceMappingNotifyEventEnvelope create(int serverIndex,
			int clientIndex, boolean sendEvent, long sequenceNumber, byte id,
			int request, RawKEYCODE first, int count, RawTIMESTAMP time) {
		RawXInputDeviceMappingNotifyEvent response = new RawXInputDeviceMappingNotifyEvent(
				clientIndex, sendEvent, sequenceNumber, id, request, first,
				count, time);
		return new XInputDeviceMappingNotifyEventEnvelope(response, serverIndex);
	}

	public static XInputDeviceMappingNotifyEventEnvelope readBody(int serverIndex,
			int clientIndex, boolean sendEvent, byte detail,
			long sequenceNumber, XByteBuffer body) {
		// The device id travels in the header's detail byte rather than in the body.
		byte id = detail;
		// Request and count are read as signed 8-bit values, and writeBody puts them back with the
		// same width.
		int request = body.getINT8asInt();
		RawKEYCODE first = new RawKEYCODE(body.getCARD8asByte());
		int count = body.getINT8asInt();
		// One pad byte aligns the following 4-byte time field.
		body.skipPAD8(1);
		RawTIMESTAMP time = new RawTIMESTAMP(body.getCARD32asInt());
		// Twenty pad bytes bring the body to 28 bytes: 1+1+1+1+4+20.
		body.skipPAD8(20);
		RawXInputDeviceMappingNotifyEvent response = new RawXInputDeviceMappingNotifyEvent(
				clientIndex, sendEvent, sequenceNumber, id, request, first,
				count, time);
		return new XInputDeviceMappingNotifyEventEnvelope(response, serverIndex);
	}

	public static void writeBody(RawXInputDeviceMappingNotifyEvent response,
			XByteBuffer body) {
		body.putINT8asInt(response.request);
		body.putCARD8asByte(response.first.value);
		body.putINT8asInt(response.count);
		// Padding is written explicitly so the reserved 28-byte region is fully filled and matches
		// readBody's skips.
		body.putPAD8(1);
		body.putCARD32asInt(response.time.value);
		body.putPAD8(20);
	}
	
	public static XInputDeviceMappingNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Field order here must match encode: id, request, first, count, time; the compressed form
		// has no padding.
		byte id = buffer.decodeCARD8asByte();
		int request = buffer.decodeINT8asInt();
		// The byte cache is found by this name string with width 8. encode uses the identical name
		// and width, so both ends update the same cache state in step.
		RawKEYCODE first = new RawKEYCODE(buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXInputDeviceMappingNotifyEvent.first.value", 8), 8));
		int count = buffer.decodeINT8asInt();
		// The time goes through the common timestamp cache, which the motion event also uses.
		// Timestamps from different event kinds therefore share one history.
		int time = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		RawXInputDeviceMappingNotifyEvent response = new RawXInputDeviceMappingNotifyEvent(clientCache.index, sendEvent, sequenceNumber, id, request, first, count, new RawTIMESTAMP(time));
		return new XInputDeviceMappingNotifyEventEnvelope(response, serverIndex);
	}
	
	public static void encode(RawXInputDeviceMappingNotifyEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// The id, request and count are encoded plainly without a cache; only first and time go
		// through caches.
		buffer.encodeCARD8asByte(response.id);
		buffer.encodeINT8asInt(response.request);
		buffer.encodeCARD8asByte(response.first.value, clientCache.responseCache.getByteCache("RawXInputDeviceMappingNotifyEvent.first.value", 8), 8);
		buffer.encodeINT8asInt(response.count);
		buffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
	}

	public XInputDeviceMappingNotifyEventEnvelope(
			RawXInputDeviceMappingNotifyEvent response, int serverIndex) {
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
		// Requests exactly the 28 body bytes that writeBody fills, which is 32 minus the four
		// leading bytes.
		XByteBuffer bb = body.need(32 - 4);
		writeBody(response, bb);
	}

	@Override
	public void encode(SequenceNumberQueueEntry request, ForwarderClientState clientCache,
			XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}

}
