/*
 * Wraps an XInput device button state notify event for the two forms a 32-byte X event takes here.
 * On the raw wire path, readBody and writeBody handle the 28-byte body that follows the header. On
 * the compressed path, decode and encode work through an XDecodeBuffer and an XEncodeBuffer. The
 * device id travels in the header's detail byte on the wire path, but on the compressed path it is
 * sent explicitly ahead of the buttons. The static factory exposes the readers to generic code,
 * and each instance delegates to the static writers with its wrapped event.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInputDeviceButtonStateNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class XInputDeviceButtonStateNotifyEventEnvelope
	extends XEventEnvelope<RawXInputDeviceButtonStateNotifyEvent> {

	/**
	 * Lets generic event handling read the event code, the sequence number flag and the fixed
	 * size, and reach the static readers without naming this class.
	 */
	public static final IEventFactory<RawXInputDeviceButtonStateNotifyEvent> factory =
		new IEventFactory<RawXInputDeviceButtonStateNotifyEvent>() {

		public EventCode getEventCode() {
			return EventCode.XI_DeviceButtonStateNotify;
		}

		public boolean hasSequenceNumber() {return true;}

		public int getFixedSize() {return 32;}

		@Override
		public XInputDeviceButtonStateNotifyEventEnvelope create(
			int server_index,
			RawXInputDeviceButtonStateNotifyEvent event) {

			return new XInputDeviceButtonStateNotifyEventEnvelope(event, server_index);
		}

		public XInputDeviceButtonStateNotifyEventEnvelope readBody(
			int server_index, int client_index, boolean send_event, byte id,
			long sequence_number, XByteBuffer buffer) {

			return XInputDeviceButtonStateNotifyEventEnvelope.readBody(server_index, client_index, send_event, id, sequence_number, buffer);
		}

		public XInputDeviceButtonStateNotifyEventEnvelope decode(
			int server_index, boolean send_event, long sequence_number,
			ForwarderClientState client_cache, XDecodeBuffer buffer) {

			return XInputDeviceButtonStateNotifyEventEnvelope.decode(server_index, send_event, sequence_number, client_cache, buffer);
		}
	};

	/*****************************************************************************************************************
	* static
	*****************************************************************************************************************/
	public static XInputDeviceButtonStateNotifyEventEnvelope create(
		final int server_index,
		final int client_index,
		final boolean send_event,
		final long sequence_number,
		final byte id,
		final byte[] buttons
	) {
       // No length check is made on buttons. The readers always produce 28 bytes and the writers
       // emit the whole array, so callers must pass exactly 28 bytes to keep the body at its fixed
       // size.
       RawXInputDeviceButtonStateNotifyEvent event = new RawXInputDeviceButtonStateNotifyEvent(
		client_index, send_event, sequence_number,
		id,
		buttons);

		return new XInputDeviceButtonStateNotifyEventEnvelope(event, server_index);
	}
	
	public static XInputDeviceButtonStateNotifyEventEnvelope readBody(
		final int server_index,
		final int client_index,
		final boolean send_event,
		byte id,
		final long sequence_number,
		XByteBuffer buffer
	) {			
		// The whole 28-byte body is button bytes. The id already arrived through the header's
		// detail byte, so nothing else is read here.
		byte [] buttons = new byte[28];
		buffer.getLISTofCARD8asByte(buttons);
       RawXInputDeviceButtonStateNotifyEvent s = new RawXInputDeviceButtonStateNotifyEvent(
		client_index, send_event, sequence_number,
		id,
		buttons);

		return new XInputDeviceButtonStateNotifyEventEnvelope(s, server_index);
	}  

	public static void writeBody(
		final RawXInputDeviceButtonStateNotifyEvent event,
		final XByteBuffer buffer
	) {
		buffer.putLISTofCARD8asByte(event.buttons);
	}

	public static XInputDeviceButtonStateNotifyEventEnvelope decode(
		int server_index,
		boolean send_event,
		long sequence_number,
		ForwarderClientState client_cache, XDecodeBuffer buffer
	) {
		// The order must mirror encode: the id byte first, then a fixed 28 button bytes. The
		// compressed stream has no header to carry the id.
		byte id = buffer.decodeCARD8asByte();
		byte[] buttons = buffer.decodeLISTofCARD8asByte(28);
       RawXInputDeviceButtonStateNotifyEvent s = new RawXInputDeviceButtonStateNotifyEvent(
		client_cache.index, send_event, sequence_number,
		id,
		buttons);

		return new XInputDeviceButtonStateNotifyEventEnvelope(s, server_index);
	}


	public static void encode(
		final RawXInputDeviceButtonStateNotifyEvent event, 
		final ForwarderClientState client_cache,
		final XEncodeBuffer buffer
	) {
		buffer.encodeCARD8asByte(event.id);
		buffer.encodeLISTofCARD8asByte(event.buttons);
	}

	/*****************************************************************************************************************
	* object
	*****************************************************************************************************************/
	public XInputDeviceButtonStateNotifyEventEnvelope(RawXInputDeviceButtonStateNotifyEvent event, int server_index) {
		super(event, server_index);
	}

	public int getFixedSize() {
		return 32;
	}

	/**
	 * Always 32, because the event has no variable-length part.
	 */
	public int getSize() {
		return 32;
	}


	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// 28 is the fixed 32 bytes less the 4-byte X event header (code, detail, sequence number),
		// which this body writer does not produce.
		XByteBuffer buffer = output.need(28);
		writeBody(response, buffer);
	}

	@Override
	public void encode(
			final SequenceNumberQueueEntry request_cache, 
			final ForwarderClientState client_cache,
			final XEncodeBuffer buffer) {
		encode(response, client_cache, buffer);
	}
}
