/*
 * Reports a demo grace period date together with the days remaining. Both reach RXMsg as a
 * two-slot parameter array under a fixed key. Equality and hashing cover the date and the day
 * count on top of RXMsg's state.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXMsg;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a demo grace period date and the number of days remaining.
 */
@SuppressWarnings({"UnusedDeclaration"}) public class DemoGracePeriodMsg extends RXMsg
{
	@NotNull private static final String KEY = "MSG_DemoGracePeriod";  // NON-NLS
	@NotNull private final Date date;
	private final int  daysRemaining;

	public DemoGracePeriodMsg(@NotNull final Date date,final int days)
	{
		super();
		// java.util.Date is mutable and is stored by reference, so later changes to the caller's
		// Date show up in the parameters, equals and hashCode of this message.
		this.date = date;
		daysRemaining = days;
	}

	@Override protected String getResourceKey()
	{
		return KEY;
	}

	@Override protected Object[] getParameters()
	{
		// The Date object itself is passed, not text, so how it is formatted depends on the
		// message machinery that consumes these parameters.
		return new Object[]{date, daysRemaining};
	}

	@Override public boolean equals(final Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}
		if(!super.equals(o))
		{
			return false;
		}

		final DemoGracePeriodMsg that = (DemoGracePeriodMsg) o;

		// The cheap int comparison runs first, so Date.equals is only called when the day counts
		// already match.
		return daysRemaining == that.daysRemaining && date.equals(that.date);

	}

	@Override public int hashCode()
	{
		int result = super.hashCode();
		result = (31 * result) + date.hashCode();
		result = (31 * result) + daysRemaining;
		return result;
	}
}
