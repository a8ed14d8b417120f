/*
 * Records that a font was loaded for a client, with the font name and the file it came from. The
 * three values are handed to RXMsg as a resource key and an ordered parameter array. Equality and
 * hashing use the same three values on top of the RXMsg state.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * A required font is being loaded.
 */
public class OpenFontSuccessMsg extends RXMsg
{
	@NotNull private static final String KEY = "MSG_LogOpenFontSuccess";  // NON-NLS
	private final int clientNumber;
	@NotNull private final String fontName, fileName;

	public OpenFontSuccessMsg(final int clientIndex,@NotNull final String fontName,@NotNull final String fileName)
	{
		super();
		clientNumber = clientIndex;
		this.fontName = fontName;
		this.fileName = fileName;
	}

	@Override protected String getResourceKey()
	{
		return KEY;
	}

	@Override protected Object[] getParameters()
	{
		// Positions are fixed: client number, then font name, then file name.
		return new Object[]{clientNumber, fontName, fileName};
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

		final OpenFontSuccessMsg that = (OpenFontSuccessMsg) o;

		// The String fields are dereferenced without null checks, so the constructor's @NotNull
		// contract must hold or equals throws NullPointerException.
		return clientNumber == that.clientNumber &&
			   fontName.equals(that.fontName)    &&
			   fileName.equals(that.fileName);

	}

	@Override public int hashCode()
	{
		int result = super.hashCode();
		result = (31 * result) + clientNumber;
		result = (31 * result) + fontName.hashCode();
		result = (31 * result) + fileName.hashCode();
		return result;
	}
}
