package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawSelectionRequestEvent;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This event is sent to the owner of a selection when a client requests the selection.
 *
 */
public class SelectionRequestEvent extends XEvent
{
	/** The time of the request. */
	private final int time;
	/** The owner of the selection. */
	@NotNull
	private final XID ownerID;
	/** The requestor of the selection. */
	@NotNull
	private final XID requestorID;
	/** The selection. */
	@Nullable
	private final Atom selection;
	/** The conversion target atom. */
	@Nullable
	private final Atom target;
	/** The atom that indicates the property to be set, or null for None. */
	@Nullable
	private final Atom property;

	/**
	 * Constructor for SelectionRequestEvent
	 *
	 * @param time The time of the request.
	 * @param ownerID The owner of the selection.
	 * @param requestorID The requestor of the selection.
	 * @param selection The selection
	 * @param target The conversion target atom.
	 * @param property The atom that indicates the property to be set, or null for None.
	 */
	public SelectionRequestEvent(final int time, @NotNull final XID ownerID, @NotNull final XID requestorID, @Nullable
		final Atom selection, @Nullable final Atom target, @Nullable final Atom property)
	{
		super(EventCode.SelectionRequest);
		this.time = time;
		this.ownerID = ownerID;
		// The owner and the requestor are separate windows, and both are required.
		this.requestorID = requestorID;
		this.selection = selection;
		this.target = target;
		this.property = property;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		SelectionRequestEvent that = (SelectionRequestEvent) o;

		// The owner and requestor must both match. The three atoms are compared null-safely, so a
		// null atom matches only another null.
		return time == that.time && ownerID.equals(that.ownerID) && requestorID.equals(that.requestorID) &&
			(property != null ? property.equals(that.property) : that.property == null) && (selection != null ?
			selection.equals(that.selection) : that.selection == null) && (target != null ? target.equals(that
			.target) : that.target == null);

	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + time;
		result = 31 * result + ownerID.hashCode();
		result = 31 * result + requestorID.hashCode();
		result = 31 * result + (selection != null ? selection.hashCode() : 0);
		result = 31 * result + (target != null ? target.hashCode() : 0);
		// Null atoms add 0 to the hash, so the hash stays consistent with equals.
		result = 31 * result + (property != null ? property.hashCode() : 0);
		return result;
	}

	@Override
	@NotNull
	public IRawEvent getRawEvent(final int sessionIndex, final long currentSequenceNumber)
	{
		// Owner and requestor are both RawWINDOW, and the three atoms are all RawATOM, so a
		// reordering compiles silently. The order must stay owner, requestor, selection, target,
		// property.
		return new RawSelectionRequestEvent(sessionIndex, isSendEvent(), currentSequenceNumber, new RawTIMESTAMP(this
			.time), new RawWINDOW(this.ownerID.value()), new RawWINDOW(this.requestorID.value()), new RawATOM(Atom
			.atomKey(this.selection)), new RawATOM(Atom.atomKey(this.target)), new RawATOM(Atom.atomKey(this.property)));
	}
}
