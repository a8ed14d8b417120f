/*
 * Immutable MapNotify event that adds the window's override-redirect flag to the code and window
 * kept by NotifyEvent. The flag takes part in equals and hashCode. getRawEvent encodes it as 1 or
 * 0 together with the base class's raw event window and raw window.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawMapNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

/**
 * Notifies that a window has been mapped.
 */
public class MapNotifyEvent extends NotifyEvent
{
	/** The override-redirect attribute of the window. */
	private final boolean overrideRedirect;

	public MapNotifyEvent(@NotNull final XID window, final boolean overrideRedirect)
	{
		super(EventCode.MapNotify, window);
		this.overrideRedirect = overrideRedirect;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Base comparison of the code and window runs before the flag is checked.
		if (!super.equals(o)) return false;

		MapNotifyEvent that = (MapNotifyEvent) o;

		return overrideRedirect == that.overrideRedirect;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// True contributes 1 and false 0, matching the encoding used on the wire below.
		result = 31 * result + (overrideRedirect ? 1 : 0);
		return result;
	}

	@Override
	@NotNull
	public IRawEvent getRawEvent(final int sessionIndex, final long currentSequenceNumber)
	{
		// The raw event takes the flag as an int, so true becomes 1 and false becomes 0.
		return new RawMapNotifyEvent(sessionIndex, isSendEvent(), currentSequenceNumber,
			this.getRawEventWindow(), this.getRawWindow(), this.overrideRedirect ? 1 : 0);
	}
}
