/*
 * Reports that the fonts.dir file was built and how many fonts were found. That count is the only
 * parameter passed to RXMsg. It is also the only value compared and hashed beyond RXMsg's own
 * state.
 */
package com.meldavex.rx.messages.fonts;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * The fonts.dir file has been built.
 */
public class BuiltFontsDirFileMsg extends RXMsg
{
	@NotNull private static final String KEY = "MSG_BuiltFontsDirFile";  // NON-NLS
	private final int nFontsFound;

	/**
	 * Unlike its sibling classes this constructor has no explicit super() call, but Java inserts
	 * the same no-argument call implicitly; the count is not range checked, so zero or negative
	 * values are kept as given.
	 */
	public BuiltFontsDirFileMsg(final int nFontsFound)
	{
		this.nFontsFound = nFontsFound;
	}

	@Override protected Object[] getParameters()
	{
		return new Object[]{nFontsFound};
	}

	@Override protected String getResourceKey()
	{
		return KEY;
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

		final BuiltFontsDirFileMsg that = (BuiltFontsDirFileMsg) o;

		return nFontsFound == that.nFontsFound;

	}

	@Override public int hashCode()
	{
		int result = super.hashCode();
		// With a base hash of 0 and 12 fonts found, the result is 12.
		result = (31 * result) + nFontsFound;
		return result;
	}
}
