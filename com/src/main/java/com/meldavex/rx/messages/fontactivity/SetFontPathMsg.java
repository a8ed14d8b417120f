/*
 * Reports the font search path being set for a client. The path string and the client number are
 * passed to RXMsg as two positional parameters under a fixed key. Equality and hashing combine
 * RXMsg's result with both values.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * The font search path is being set.
 */
public class SetFontPathMsg extends RXMsg
{
	@NotNull private static final String KEY = "MSG_LogSetFontPath";  // NON-NLS
	private final int     clientNumber;
	@NotNull private final String   fontPath;

	public SetFontPathMsg(final int clientIndex,@NotNull final String fontPath)
	{
		super();
		clientNumber = clientIndex;
		// The path is kept as the single string given, with no splitting or normalisation.
		this.fontPath = fontPath;
	}

	@Override protected String getResourceKey()
	{
		return KEY;
	}

	@Override protected Object[] getParameters()
	{
		// Two slots only: client number at 0, font path at 1.
		return new Object[]{clientNumber, fontPath};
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

		final SetFontPathMsg that = (SetFontPathMsg) o;

		return clientNumber == that.clientNumber && fontPath.equals(that.fontPath);

	}

	@Override public int hashCode()
	{
		int result = super.hashCode();
		// Example: with a base hash h and client 3, this step yields 31*h + 3 before the path's
		// hash is folded in.
		result = (31 * result) + clientNumber;
		result = (31 * result) + fontPath.hashCode();
		return result;
	}
}
