package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawSelectionNotifyEvent;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This event tells the requestor of a selection conversion about its result.
 *
 */
public class SelectionNotifyEvent extends XEvent
{
	/** Time of selection conversion. */
	private final int time;
	/** The requestor window. */
	@NotNull
	private final XID requestorID;
	/** The selection atom. */
	@Nullable
	private final Atom selection;
	/** The conversion target atom as opposed to the target of the event, which is the <b>requestor</b>. */
	@Nullable
	private final Atom target;
	/** The property atom holding the result of the conversion, or null for None. */
	@Nullable
	private final Atom property;

	/**
	 * Constructor for SelectionNotifyEvent
	 *
	 * @param time Time of selection conversion.
	 * @param requestorID The requestor window.
	 * @param selection The selection atom.
	 * @param target The conversion target atom.
	 * @param property The property atom holding the result, or null for None.
	 */
	public SelectionNotifyEvent(final int time, @NotNull final XID requestorID, @Nullable final Atom selection,
		@Nullable final Atom target, @Nullable final Atom property)
	{
		super(EventCode.SelectionNotify);
		this.time = time;
		this.requestorID = requestorID;
		this.selection = selection;
		this.target = target;
		this.property = property;
	}

	// checkstyle: DesignForExtension checks disabled
	@Nullable
	public Atom getProperty()
	{
		// A null result stands for a property of None.
		return this.property;
	}

	@NotNull
	public XID getRequestorID()
	{
		return this.requestorID;
	}

	@NotNull
	public Atom getTarget()
	{
		// The field is nullable but the getter promises non-null. The assert fires only when
		// assertions are enabled; otherwise a null target is returned as is, so call this only
		// when a target was supplied.
		assert this.target != null;
		return this.target;
	}
	//checkstyle: DesignForExtension checks enabled

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		SelectionNotifyEvent that = (SelectionNotifyEvent) o;

		// Each of the three atoms is compared null-safely, so a null atom matches only another
		// null.
		return time == that.time && requestorID.equals(that.requestorID) && (property != null ? property.equals(that
			.property) : that.property == null) && (selection != null ? selection.equals(that.selection) : that
			.selection == null) && (target != null ? target.equals(that.target) : that.target == null);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + time;
		result = 31 * result + requestorID.hashCode();
		result = 31 * result + (selection != null ? selection.hashCode() : 0);
		result = 31 * result + (target != null ? target.hashCode() : 0);
		// Null atoms add 0 to the hash, which keeps the hash consistent with equals.
		result = 31 * result + (property != null ? property.hashCode() : 0);
		return result;
	}

	@Override
	@NotNull
	public IRawEvent getRawEvent(final int sessionIndex, final long currentSequenceNumber)
	{
		// The three atoms are all RawATOM, so a swap in the order selection, target, property
		// would still compile. The argument order must match the RawSelectionNotifyEvent
		// constructor.
		return new RawSelectionNotifyEvent(sessionIndex, isSendEvent(), currentSequenceNumber, new RawTIMESTAMP(this
			.time), new RawWINDOW(this.requestorID.value()), new RawATOM(Atom.atomKey(this.selection)), new RawATOM
			(Atom.atomKey(this.target)), new RawATOM(Atom.atomKey(this.property)));
	}
}
