/*
 * Immutable GravityNotify event carrying the window's new x and y as shorts. NotifyEvent keeps the
 * code and window. equals and hashCode add the coordinates to the base comparison. getRawEvent
 * builds the wire event using the base class's raw event window and raw window.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawGravityNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

/**
 * Notifies that a window was moved because its parent changed size; x and y are its new
 * position relative to the parent.
 */
public class GravityNotifyEvent extends NotifyEvent
{
	private final short x;
	private final short y;

	public GravityNotifyEvent(@NotNull final XID window, final short x, final short y)
	{
		super(EventCode.GravityNotify, window);
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// The base class compares the code and window first; only then are the coordinates
		// compared.
		if (!super.equals(o)) return false;

		GravityNotifyEvent that = (GravityNotifyEvent) o;

		return x == that.x && y == that.y;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Short coordinates widen to int here; for example, x = -1 contributes -1 to the hash.
		result = 31 * result + x;
		result = 31 * result + y;
		return result;
	}

	@Override
	@NotNull
	public IRawEvent getRawEvent(final int sessionIndex, final long currentSequenceNumber)
	{
		// Both windows come from NotifyEvent accessors, so this class only supplies the
		// coordinates.
		return new RawGravityNotifyEvent(sessionIndex, isSendEvent(), currentSequenceNumber,
			this.getRawEventWindow(), this.getRawWindow(), this.x, this.y);
	}
}
