/*
 * Holds an XInput ChangeDeviceNotify event: a device id, a timestamp and a request value, added to
 * the client index, send flag and sequence number kept by RawEventWithSequence. Field annotations
 * mark the wire layout: id as the detail value, a timestamp, a one-byte request and 23 padding
 * bytes. debugEventData prints the three fields, and equals and hashCode use those same fields on
 * top of the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.XI_ChangeDeviceNotify)
public class RawXInputChangeDeviceNotifyEvent extends RawEventWithSequence
{
	@DETAIL
	public final byte id;

	@NotNull
	public final RawTIMESTAMP time;

	/**
	 * Stored as an int but declared INT8, so only one byte of it is laid out on the wire.
	 */
	@INT8
	public final int request;

	@PAD8(23)
	private static final int pad = 0;

	public RawXInputChangeDeviceNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, byte id, @NotNull RawTIMESTAMP time, int request)
	{
		// The event code is fixed here to match the annotation, so callers never supply one.
		super(clientIndex, EventCode.XI_ChangeDeviceNotify, sendEvent, sequenceNumber);
		this.id = id;
		this.time = time;
		this.request = request;
	}

	@Override
	public void debugEventData(@NotNull ProtocolDebugBuilder t)
	{
		t.decimal("id", id);
		// time writes its own entry through debugString rather than through a single call on t.
		time.debugString(t);
		t.decimal("request", request);
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o)
		{
			return true;
		}
		// getClass is compared instead of using instanceof, so a subclass instance never equals a
		// plain one, which keeps equals symmetric.
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		// Superclass state is checked before the local fields, so events that differ only there
		// are unequal.
		if (!super.equals(o))
		{
			return false;
		}

		RawXInputChangeDeviceNotifyEvent that = (RawXInputChangeDeviceNotifyEvent) o;

		if (id != that.id)
		{
			return false;
		}
		if (request != that.request)
		{
			return false;
		}
		return time.equals(that.time);
	}

	@Override
	public int hashCode()
	{
		// Folds in the superclass hash, then id, time and request, using the same fields equals
		// checks, so equal events hash alike. For example, with a super hash of 0, id 2, time hash
		// 5 and request 1, the steps are 2, then 31*2+5=67, then 31*67+1=2078.
		int result = super.hashCode();
		result = 31 * result + (int) id;
		result = 31 * result + time.hashCode();
		result = 31 * result + request;
		return result;
	}
}
