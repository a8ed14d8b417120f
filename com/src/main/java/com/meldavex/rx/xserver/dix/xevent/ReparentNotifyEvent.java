package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawReparentNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

/**
 * Notifies that a window has been given a new parent window.
 */
public class ReparentNotifyEvent extends NotifyEvent
{
	/** The new parent window ID. */
	@NotNull
	private final XID parentID;
	/** The x coordinate of the window in its new parent. */
	private final short x;
	/** The y coordinate of the window in its new parent. */
	private final short y;
	/** True if the window has its override redirect attribute set; otherwise, false. */
	private final boolean override;

	/**
	 * Constructor for ReparentNotifyEvent.
	 *
	 * @param windowID The window that was reparented.
	 * @param parentID The new parent window ID.
	 * @param x The x coordinate of the window in its new parent.
	 * @param y The y coordinate of the window in its new parent.
	 * @param override Whether the window has its override redirect attribute set.
	 */
	public ReparentNotifyEvent(@NotNull final XID windowID, @NotNull final XID parentID, final short x,
		final short y, final boolean override)
	{
		// The event code is fixed here; callers supply only the reparented window, its new parent,
		// position and override flag.
		super(EventCode.ReparentNotify, windowID);
		this.parentID = parentID;
		this.x = x;
		this.y = y;
		this.override = override;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Fields held by NotifyEvent are compared first, so two events differing only in the base
		// window are never equal.
		if (!super.equals(o)) return false;

		ReparentNotifyEvent that = (ReparentNotifyEvent) o;

		return override == that.override && x == that.x && y == that.y && parentID.equals(that.parentID);

	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + parentID.hashCode();
		result = 31 * result + (int) x;
		result = 31 * result + (int) y;
		// The override flag is folded in as 1 or 0, so events that are equal under equals always
		// hash alike.
		result = 31 * result + (override ? 1 : 0);
		return result;
	}

	@Override
	@NotNull
	public IRawEvent getRawEvent(final int sessionIndex, final long currentSequenceNumber)
	{
		// The raw event takes the override flag as an int, so true is written as 1 and false as 0.
		return new RawReparentNotifyEvent(sessionIndex, isSendEvent(), currentSequenceNumber,
			this.getRawEventWindow(), this.getRawWindow(), new RawWINDOW(this.parentID.value()), this.x,
			this.y, this.override ? 1 : 0);
	}
}
