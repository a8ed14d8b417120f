package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

/** Base class for request events, carrying the parent window and the window being manipulated.
 */
public abstract class RequestEvent extends XEvent
{
	/** The parent of the window being manipulated. */
	@NotNull
	protected final XID parent;
	/** The window being manipulated. */
	@NotNull
	protected final XID window;

	/**
	 * Constructor for RequestEvent
	 * @param code Event code
	 * @param parent The parent of a window
	 * @param window A window that is being manipulated in some way.
	 */
	protected RequestEvent(final EventCode code, @NotNull final XID parent, @NotNull final XID window)
	{
		// Events with no detail of their own get a detail of 0.
		this(code, parent, window, (short)0);
	}

	/**
	 * Constructor for RequestEvent
	 *
	 * @param code Event code
	 * @param parent The parent of a window
	 * @param window A window that is being manipulated in some way.
	 * @param detail The detail field of the event dependent on the event.
	 */
	protected RequestEvent(final EventCode code, @NotNull final XID parent, @NotNull final XID window,
		final short detail)
	{
		super(code, detail);
		this.parent = parent;
		this.window = window;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Because equals checks getClass, two different subclasses are never equal, even when
		// their parent and window match.
		if (!super.equals(o)) return false;

		RequestEvent that = (RequestEvent) o;

		return parent.equals(that.parent) &&
			window.equals(that.window);

	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + parent.hashCode();
		result = 31 * result + window.hashCode();
		return result;
	}

	/**
	 * @return The parent of this event.
	 */
	@NotNull
	protected RawWINDOW getRawParent()
	{
		// A new RawWINDOW is built on each call from the XID value; the stored XID itself is not
		// handed out.
		return new RawWINDOW(this.parent.value());
	}

	/**
	 * @return The window being manipulated.
	 */
	@NotNull
	protected RawWINDOW getRawWindow()
	{
		return new RawWINDOW(this.window.value());
	}
}
