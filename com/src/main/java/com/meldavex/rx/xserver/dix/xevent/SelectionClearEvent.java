package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawSelectionClearEvent;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This event is generated when a selection is reassigned. It specifies the affected selection and the owner.
 *
 */
public class SelectionClearEvent extends XEvent
{
	/** The time of the selection transition. */
	private final int time;
	/** The owner of the selection.*/
	@NotNull
	private final XID ownerID;
	/** The selection in transition. */
	@Nullable
	private final Atom atom;

	/**
	 * Constructor for SelectionClearEvent
	 *
	 * @param time The time of the selection transition.
	 * @param ownerID The owner of the selection.
	 * @param atom The selection in transition.
	 */
	public SelectionClearEvent(final int time, @NotNull final XID ownerID, @Nullable final Atom atom)
	{
		super(EventCode.SelectionClear);
		this.time = time;
		this.ownerID = ownerID;
		// The atom may be null and is stored as given.
		this.atom = atom;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		SelectionClearEvent that = (SelectionClearEvent) o;

		// A null atom is equal only to another null atom.
		return time == that.time && ownerID.equals(that.ownerID) && (atom != null ? atom.equals(that.atom) :
			that.atom == null);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + time;
		result = 31 * result + ownerID.hashCode();
		// A null atom adds 0 to the hash, which keeps it consistent with equals.
		result = 31 * result + (atom != null ? atom.hashCode() : 0);
		return result;
	}

	@Override
	@NotNull
	public IRawEvent getRawEvent(final int sessionIndex, final long currentSequenceNumber)
	{
		// The possibly null atom is passed straight to Atom.atomKey, which decides what null
		// becomes on the wire. The time is wrapped unchanged.
		return new RawSelectionClearEvent(sessionIndex, isSendEvent(), currentSequenceNumber, new RawTIMESTAMP(this
			.time), new RawWINDOW(this.ownerID.value()), new RawATOM(Atom.atomKey(this.atom)));
	}
}
