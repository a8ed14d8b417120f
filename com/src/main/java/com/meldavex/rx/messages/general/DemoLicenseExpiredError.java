/*
 * Reports that the demo period has expired, carrying the relevant date. It is an RXError, not an
 * RXMsg. The date is its only parameter and the only field added to RXError's equality and hash.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * The demo period for this software has now expired.
 */
@SuppressWarnings({"UnusedDeclaration"}) public class DemoLicenseExpiredError extends RXError
{
	@NotNull private static final String KEY = "ERROR_DemoTimeExpired";  // NON-NLS
	@NotNull private final Date date;

	public DemoLicenseExpiredError(@NotNull Date date)
	{
		// As with any java.util.Date held by reference, mutating the argument afterwards also
		// changes what this error reports and how it hashes.
		this.date = date;
	}

	@Override protected String getResourceKey()
	{
		return KEY;
	}

	@Override protected Object[] getParameters()
	{
		return new Object[]{date};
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

		final DemoLicenseExpiredError that = (DemoLicenseExpiredError) o;

		// Date.equals compares the millisecond values, so two distinct Date objects for the same
		// instant count as equal here.
		return date.equals(that.date);

	}

	@Override public int hashCode()
	{
		int result = super.hashCode();
		result = (31 * result) + date.hashCode();
		return result;
	}
}
