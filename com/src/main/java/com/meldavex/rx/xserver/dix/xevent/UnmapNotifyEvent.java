package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawUnmapNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

/**
 * Notifies that a window has been unmapped.
 *
 */
public class UnmapNotifyEvent extends NotifyEvent
{
	/** Indicates whether the unmap was caused by configuring the parent window. */
	private final boolean fromConfigure;

	/**
	 * Constructor for UnmapNotifyEvent
	 *
	 *
	 * @param window The window that was unmapped.
	 * @param fromConfigure True if the unmap was caused by configuring the parent window.
	 */
	public UnmapNotifyEvent(@NotNull final XID window, final boolean fromConfigure)
	{
		super(EventCode.UnmapNotify, window);
		this.fromConfigure = fromConfigure;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		UnmapNotifyEvent that = (UnmapNotifyEvent) o;

		// Only the flag is compared here; the window and event code are checked by super.equals.
		return fromConfigure == that.fromConfigure;

	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// The flag adds 1 or 0, which matches the boolean comparison in equals.
		result = 31 * result + (fromConfigure ? 1 : 0);
		return result;
	}

	@Override
	@NotNull
	public IRawEvent getRawEvent(final int sessionIndex, final long currentSequenceNumber)
	{
		// The raw event takes fromConfigure as an int, so true is written as 1 and false as 0.
		return new RawUnmapNotifyEvent(sessionIndex, isSendEvent(), currentSequenceNumber,
			this.getRawEventWindow(), this.getRawWindow(), this.fromConfigure ? 1 : 0);
	}
}
