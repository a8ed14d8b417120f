/*
 * Converts an XInput device focus-out event between its raw 32-byte wire form and a compressed
 * form, and wraps it as an event envelope. On the wire path, readBody gets the focus detail from
 * the header's detail byte, then reads time, window, mode, id and 18 pad bytes; writeBody puts the
 * same fields back. On the compressed path, decode and encode send the detail explicitly and code
 * the time and window against caches kept in the client's ForwarderClientState. The encoder and
 * decoder must process the fields in one order and update the same caches, or the two sides fall
 * out of step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInputDeviceFocusOutEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class XInputDeviceFocusOutEventEnvelope
	extends XEventEnvelope<RawXInputDeviceFocusOutEvent> {

	/**
	 * Exposes the event code, the sequence number flag, the 32-byte size and the static readers to
	 * generic event code through the IEventFactory interface.
	 */
	public static final IEventFactory<RawXInputDeviceFocusOutEvent> factory =
		new IEventFactory<RawXInputDeviceFocusOutEvent>() {

		public EventCode getEventCode() {
			return EventCode.XI_DeviceFocusOut;
		}

		public boolean hasSequenceNumber() {return true;}

		public int getFixedSize() {return 32;}

		@Override
		public XInputDeviceFocusOutEventEnvelope create(
			int server_index,
			RawXInputDeviceFocusOutEvent event) {

			return new XInputDeviceFocusOutEventEnvelope(event, server_index);
		}

		public XInputDeviceFocusOutEventEnvelope readBody(
			int server_index, int client_index, boolean send_event, byte focus_detail,
			long sequence_number, XByteBuffer buffer) {

			return XInputDeviceFocusOutEventEnvelope.readBody(server_index, client_index, send_event, focus_detail, sequence_number, buffer);
		}

		public XInputDeviceFocusOutEventEnvelope decode(
			int server_index, boolean send_event, long sequence_number,
			ForwarderClientState client_cache, XDecodeBuffer buffer) {

			return XInputDeviceFocusOutEventEnvelope.decode(server_index, send_event, sequence_number, client_cache, buffer);
		}
	};

	/*****************************************************************************************************************
	* static
	*****************************************************************************************************************/
	public static XInputDeviceFocusOutEventEnvelope create(
		final int server_index,
		final int client_index,
		final boolean send_event,
		final long sequence_number,
		final int focus_detail,
		final RawTIMESTAMP time,
		final RawWINDOW event,
		final int mode,
		final byte id
	) {
       RawXInputDeviceFocusOutEvent s = new RawXInputDeviceFocusOutEvent(
		client_index, send_event, sequence_number,
		focus_detail,
		time,
		event,
		mode,
		id
		);

		return new XInputDeviceFocusOutEventEnvelope(s, server_index);
	}

	public static XInputDeviceFocusOutEventEnvelope readBody(
		final int server_index, 
		final int client_index, 
		final boolean send_event,
		byte focus_detail,
		final long sequence_number,
		XByteBuffer buffer
	) {			
		// Java bytes are signed, so the detail is widened without sign: 0x80 becomes 128, not
		// -128.
		int detail = Byte.toUnsignedInt (focus_detail);
		int _time = buffer.getCARD32asInt();
		RawTIMESTAMP time = new RawTIMESTAMP(_time);
		int _event = buffer.getCARD32asInt();
		RawWINDOW event = new RawWINDOW(_event);
		int mode = buffer.getCARD8asInt();
		byte id = buffer.getCARD8asByte();
		// The body is 4 time + 4 window + 1 mode + 1 id + 18 pad = 28 bytes. Skipping the pad
		// leaves the buffer positioned after the whole body.
		buffer.skipPAD8(18);
       RawXInputDeviceFocusOutEvent s = new RawXInputDeviceFocusOutEvent(
		client_index, send_event, sequence_number,
		detail,
		time,
		event,
		mode,
		id
		);

		return new XInputDeviceFocusOutEventEnvelope(s, server_index);
	}  

	public static void writeBody(
		final RawXInputDeviceFocusOutEvent s,
		final XByteBuffer buffer
	) {
		buffer.putCARD32asInt(s.time.value);
		buffer.putCARD32asInt(s.event.xid);
		buffer.putCARD8asInt(s.mode);
		buffer.putCARD8asByte(s.id);
		buffer.putPAD8(18);
	}

	public static XInputDeviceFocusOutEventEnvelope decode(
		int server_index,
		boolean send_event,
		long sequence_number,
		ForwarderClientState client_cache, XDecodeBuffer buffer
	) {
		int detail = buffer.decodeCARD8asInt();
		// The time is decoded against the shared timestampCache in the client's common cache with
		// 32 bits, as encode wrote it.
		int _time = buffer.decodeCARD32asInt(client_cache.responseCache.commonCache.timestampCache,32);
		RawTIMESTAMP time = new RawTIMESTAMP(_time);
		// A leading flag bit picks the width. A 1 means all 32 bits of the window id were coded; a
		// 0 means the top three bits were zero, so only 29 bits were coded.
		int _event = buffer.readLowOrderNBits(1) == 0x01 ? buffer.decodeCARD32asInt(client_cache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(client_cache.responseCache.windowCache, 29);
		RawWINDOW event = new RawWINDOW(_event);
		int mode = buffer.decodeCARD8asInt();
		byte id = buffer.decodeCARD8asByte();
       RawXInputDeviceFocusOutEvent s = new RawXInputDeviceFocusOutEvent(
		client_cache.index, send_event, sequence_number,
		detail,
		time,
		event,
		mode,
		id
		);

		return new XInputDeviceFocusOutEventEnvelope(s, server_index);
	}


	public static void encode(
		final RawXInputDeviceFocusOutEvent s, 
		final ForwarderClientState client_cache,
		final XEncodeBuffer buffer
	) {
		buffer.encodeCARD8asInt(s.focusDetail);
		buffer.encodeCARD32asInt(s.time.value, client_cache.responseCache.commonCache.timestampCache, 32);
		// 0xE0000000 selects the top three bits of the window id. For example, 0x01000005 has them
		// clear, so flag 0 and 29 bits go out; 0x40000000 has one set, so flag 1 and 32 bits go
		// out.
		if ((s.event.xid&0b111_00000_00000000_00000000_00000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(s.event.xid, client_cache.responseCache.windowCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(s.event.xid, client_cache.responseCache.windowCache, 29);
		}

		buffer.encodeCARD8asInt(s.mode);
		buffer.encodeCARD8asByte(s.id);
	}

	/*****************************************************************************************************************
	* object
	*****************************************************************************************************************/
	public XInputDeviceFocusOutEventEnvelope(RawXInputDeviceFocusOutEvent event, int server_index) {
		super(event, server_index);
	}

	public int getFixedSize() {
		return 32;
	}

	/**
	 * Always 32, because every field has a fixed width.
	 */
	public int getSize() {
		return 32;
	}


	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// 28 is the fixed 32 bytes less the 4-byte X event header of code, detail and sequence
		// number. That header is not written here, so the focus detail travels only in the header
		// on this path.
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
