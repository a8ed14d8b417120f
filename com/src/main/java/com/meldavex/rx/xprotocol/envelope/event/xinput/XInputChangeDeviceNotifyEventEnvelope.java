/*
 * Converts an XInput change-device-notify event, which has a fixed size of 32 bytes, between its
 * object form, the plain wire layout (readBody, writeBody) and the compressed stream (decode,
 * encode). Each form carries an id byte, a timestamp and a signed one-byte request field. On the
 * wire these are followed by 23 pad bytes, but the compressed form drops that padding.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInputChangeDeviceNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class XInputChangeDeviceNotifyEventEnvelope extends XEventEnvelope<RawXInputChangeDeviceNotifyEvent> {

	public static XInputChangeDeviceNotifyEventEnvelope create(final int serverIndex, final int index, final boolean normalized,
			final long seqno, final byte id, final RawTIMESTAMP time, final int request)
	{
		final RawXInputChangeDeviceNotifyEvent response = new RawXInputChangeDeviceNotifyEvent(
				index, normalized, seqno, id, time, request);

		return new XInputChangeDeviceNotifyEventEnvelope(response, serverIndex);
	}

	/**
	 * Reads 28 body bytes: 4 of timestamp, 1 of request and 23 of padding. The caller has already
	 * consumed the id byte and passes it in as detail.
	 */
	public static XInputChangeDeviceNotifyEventEnvelope readBody(final int serverIndex, final int clientIndex,
			final boolean xevent, final byte detail, final long seqno, final XByteBuffer buffer)
	{
		final byte id = detail;
		final int time_value = buffer.getCARD32asInt();
		final RawTIMESTAMP time = new RawTIMESTAMP(time_value);
		// The request byte is read as a signed 8-bit value.
		final int request = buffer.getINT8asInt();
		// Skipping the padding leaves the buffer at the end of the 32-byte event.
		buffer.skipPAD8(23);
		final RawXInputChangeDeviceNotifyEvent response = new RawXInputChangeDeviceNotifyEvent(clientIndex, xevent, seqno,
				id, time, request);
		return new XInputChangeDeviceNotifyEventEnvelope(response, serverIndex);
	}

	/**
	 * Writes the same 28 bytes that readBody reads. The id byte is not written here.
	 */
	public static void writeBody(final RawXInputChangeDeviceNotifyEvent response, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(response.time.value);
		buffer.putINT8asInt(response.request);
		buffer.putPAD8(23);
	}

	public static XInputChangeDeviceNotifyEventEnvelope decode(final int serverIndex,
			final boolean xevent, final long seqno, final ForwarderClientState clientState, final XDecodeBuffer buffer)
	{
		final byte id = buffer.decodeCARD8asByte();
		// The timestamp shares the client's timestamp cache with other events, so the order of
		// cache use must match encode.
		final int time_value = buffer.decodeCARD32asInt(clientState.responseCache.commonCache.timestampCache, 32);
		final RawTIMESTAMP time = new RawTIMESTAMP(time_value);
		// No padding is decoded, because encode writes none.
		final int request = buffer.decodeINT8asInt();
		final RawXInputChangeDeviceNotifyEvent response = new RawXInputChangeDeviceNotifyEvent(clientState.index,
				xevent, seqno, id, time, request);
		return new XInputChangeDeviceNotifyEventEnvelope(response, serverIndex);
	}

	public static void encode(final RawXInputChangeDeviceNotifyEvent response, final ForwarderClientState clientState,
			final XEncodeBuffer buffer)
	{
		// The order id, time, request must match decode exactly.
		buffer.encodeCARD8asByte(response.id);
		buffer.encodeCARD32asInt(response.time.value, clientState.responseCache.commonCache.timestampCache, 32);
		buffer.encodeINT8asInt(response.request);
	}

	public XInputChangeDeviceNotifyEventEnvelope(final RawXInputChangeDeviceNotifyEvent response, final int serverIndex)
	{
		super(response, serverIndex);
	}

	@Override
	public int getFixedSize()
	{
		return 32;
	}

	@Override
	public int getSize()
	{
		return 32;
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> output)
	{
		// 28 is the 32-byte event less the 4 bytes that the static writeBody does not fill.
		final XByteBuffer buffer = output.need(28);
		writeBody(response, buffer);
	}

	@Override
	public void encode(final SequenceNumberQueueEntry request, final ForwarderClientState clientState, final XEncodeBuffer buffer)
	{
		encode(response, clientState, buffer);
	}

	public final static IEventFactory<RawXInputChangeDeviceNotifyEvent> factory = new IEventFactory<RawXInputChangeDeviceNotifyEvent>()
		{
			@Override public boolean hasSequenceNumber() { return true; }
			// The factory reports a sequence number, a fixed size of 32 and this event's own code,
			// and it forwards to the static readers above.
			@Override public EventCode getEventCode() { return EventCode.XI_ChangeDeviceNotify; }
			@Override public int getFixedSize() { return 32; }
			@Override public XInputChangeDeviceNotifyEventEnvelope create(final int serverIndex, final RawXInputChangeDeviceNotifyEvent response)
			{ return new XInputChangeDeviceNotifyEventEnvelope(response, serverIndex); }
			@Override public XInputChangeDeviceNotifyEventEnvelope readBody(final int serverIndex, final int clientIndex, final boolean xevent, final byte id, final long seqno, final XByteBuffer buffer)
			{ return XInputChangeDeviceNotifyEventEnvelope.readBody(serverIndex, clientIndex, xevent, id, seqno, buffer); }
			@Override public XInputChangeDeviceNotifyEventEnvelope decode(final int serverIndex, final boolean xevent, final long seqno, final ForwarderClientState clientState, final XDecodeBuffer buffer)
			{ return XInputChangeDeviceNotifyEventEnvelope.decode(serverIndex, xevent, seqno, clientState, buffer); }
		};
}
