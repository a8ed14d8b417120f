package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawVisibilityNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.Visibility;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a change in a window's visibility state, carrying the window and its new state.
 */
public class VisibilityNotifyEvent extends XEvent
{
	/** The window whose visibility has changed. */
	@NotNull
	private final XID windowID;
	/** The new visibility state of the window. */
	@NotNull
	private final Visibility state;

	/**
	 * Constructor for VisibilityNotifyEvent.
	 *
	 * @param windowID The window whose visibility has changed.
	 * @param state The new visibility state of the window.
	 */
	public VisibilityNotifyEvent(@NotNull final XID windowID, @NotNull final Visibility state)
	{
		super(EventCode.VisibilityNotify);
		this.windowID = windowID;
		this.state = state;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		VisibilityNotifyEvent that = (VisibilityNotifyEvent) o;

		// The state is an enum, so comparing by identity is exact.
		return state == that.state && windowID.equals(that.windowID);

	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + windowID.hashCode();
		// Enum hash codes come from object identity, so this hash can differ between JVM runs but
		// is stable within one.
		result = 31 * result + state.hashCode();
		return result;
	}

	@Override
	@NotNull
	public IRawEvent getRawEvent(final int sessionIndex, final long currentSequenceNumber)
	{
		// The state is sent as its ordinal, so reordering the Visibility constants changes the
		// value put on the wire.
		return new RawVisibilityNotifyEvent(sessionIndex, isSendEvent(), currentSequenceNumber, new RawWINDOW
			(this.windowID.value()), this.state.ordinal());
	}
}
