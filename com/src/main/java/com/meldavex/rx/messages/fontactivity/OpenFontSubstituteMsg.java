/*
 * Describes a font request that is satisfied by a substitute instead of the font asked for. It
 * carries the client number, the requested font name and the substitute name. These reach RXMsg as
 * a fixed resource key plus a positional parameter array. Equality and hashing combine whatever
 * RXMsg compares with all three fields.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * The required font is not installed, but the font has a substitute.
 */
public class OpenFontSubstituteMsg extends RXMsg
{
	@NotNull private static final String KEY = "MSG_LogOpenFontSubstitute";  // NON-NLS
	private final int     clientNumber;
	@NotNull private final String   fontName;
	@NotNull private final String   defaultFontName;

	public OpenFontSubstituteMsg(final int clientIndex,@NotNull final String fontName,@NotNull final String defaultFontName)
	{
		super();
		clientNumber = clientIndex;
		this.fontName = fontName;
		this.defaultFontName = defaultFontName;
	}

	@Override protected String getResourceKey()
	{
		return KEY;
	}

	@Override protected Object[] getParameters()
	{
		// Array order is positional: index 0 is the client number, 1 the requested font, 2 the
		// substitute, so reordering changes which value each slot of the resource text receives.
		return new Object[]{clientNumber, fontName, defaultFontName};
	}

	@Override public boolean equals(final Object o)
	{
		if(this == o)
		{
			return true;
		}
		// Comparing getClass() rather than using instanceof means an instance of a subclass never
		// equals an instance of this class.
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}
		if(!super.equals(o))
		{
			return false;
		}

		final OpenFontSubstituteMsg that = (OpenFontSubstituteMsg) o;

		return clientNumber == that.clientNumber &&
			   fontName.equals(that.fontName)    &&
			   defaultFontName.equals(that.defaultFontName);

	}

	@Override public int hashCode()
	{
		int result = super.hashCode();
		// Each field is folded in with the usual 31 multiplier, e.g. a base hash of 0 and client 2
		// gives 2 here, then 62 plus the font name's hash on the next line.
		result = (31 * result) + clientNumber;
		result = (31 * result) + fontName.hashCode();
		result = (31 * result) + defaultFontName.hashCode();
		return result;
	}
}
