/*
 * Holds a window resize request as an immutable event: the constructor stores the target window
 * and requested size, equals and hashCode compare them after the base event fields, and
 * getRawEvent copies them into a raw event together with the session index and sequence number the
 * caller passes.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawResizeRequestEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

public class ResizeRequestEvent extends XEvent
{
	@NotNull
	private final XID windowID;
	private final int width;
	private final int height;


	/**
	 * Constructor for ResizeRequestEvent
	 * @param windowID The window to be resized.
	 * @param width The requested width of the window in pixels.
	 * @param height The requested height of the window in pixels.
	 */
	public ResizeRequestEvent(@NotNull final XID windowID, final int width, final int height)
	{
		super(EventCode.ResizeRequest);
		this.windowID = windowID;
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// Comparing classes rather than using instanceof means a subclass instance never equals
		// this one, even with identical fields.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		ResizeRequestEvent that = (ResizeRequestEvent) o;

		return height == that.height && width == that.width && windowID.equals(that.windowID);

	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + windowID.hashCode();
		// Order matters for the hash: from a prior result r, width 2 and height 3 give 961r+65,
		// while 3 and 2 give 961r+95.
		result = 31 * result + width;
		result = 31 * result + height;
		return result;
	}

	@Override
	@NotNull
	public IRawEvent getRawEvent(final int sessionIndex, final long currentSequenceNumber)
	{
		// A new raw event is built on every call, so one event can be encoded with different
		// sequence numbers.
		return new RawResizeRequestEvent(sessionIndex, isSendEvent(), currentSequenceNumber,
			new RawWINDOW(this.windowID.value()), this.width, this.height);
	}
}
