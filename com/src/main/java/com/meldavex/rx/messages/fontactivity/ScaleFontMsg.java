/*
 * Reports that a named font from a given file is being scaled for a client. The font and file
 * names reach RXMsg as parameters under a fixed key. The equals and hashCode overrides build on
 * RXMsg's and add the client number and both names.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * The font is being scaled.
 */
public class ScaleFontMsg extends RXMsg
{
	@NotNull private static final String KEY = "MSG_LogScaleFont";  // NON-NLS
	private final int     clientNumber;
	@NotNull private final String   fontName, fileName;

	/**
	 * The client index is stored as clientNumber unchanged, with no range check, so negative
	 * values pass through to the message text.
	 */
	public ScaleFontMsg(final int clientIndex,@NotNull final String fontName,@NotNull final String fileName)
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
		// The parameter order (client, font, file) matches the constructor's argument order.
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

		final ScaleFontMsg that = (ScaleFontMsg) o;

		return clientNumber == that.clientNumber &&
			   fontName.equals(that.fontName)    &&
			   fileName.equals(that.fileName);

	}

	@Override public int hashCode()
	{
		int result = super.hashCode();
		// Fields are hashed in the same order as equals compares them, so equal messages always
		// produce equal hashes.
		result = (31 * result) + clientNumber;
		result = (31 * result) + fontName.hashCode();
		result = (31 * result) + fileName.hashCode();
		return result;
	}
}
