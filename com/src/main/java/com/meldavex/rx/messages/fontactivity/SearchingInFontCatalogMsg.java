/*
 * Reports that a font catalog is being searched for a font file on behalf of a client. The catalog
 * name is kept in the field fpeName. The constructor takes the font name before the catalog name.
 * That same order is used in the parameter array, equals and hashCode.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * The specified font path is being searched for a required font file.
 */
public class SearchingInFontCatalogMsg extends RXMsg
{
	@NotNull private static final String KEY = "MSG_LogSearchingInFontCatalog";  // NON-NLS
	private final int     clientNumber;
	@NotNull private final String   fpeName, fontName;

	/**
	 * The argument order is font name then catalog name, the reverse of the field declaration
	 * order; swapping them at a call site would not be caught because both are Strings.
	 */
	public SearchingInFontCatalogMsg(final int clientIndex,@NotNull final String fontName,@NotNull final String catalogName)
	{
		super();
		clientNumber = clientIndex;
		this.fontName = fontName;
		fpeName = catalogName;
	}

	@Override protected String getResourceKey()
	{
		return KEY;
	}

	@Override protected Object[] getParameters()
	{
		// Slot 1 holds the font name and slot 2 the catalog name, stored in fpeName.
		return new Object[]{clientNumber, fontName, fpeName};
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

		final SearchingInFontCatalogMsg that = (SearchingInFontCatalogMsg) o;

		// A message only matches when the client, the font and the catalog all match.
		return clientNumber == that.clientNumber &&
			   fontName.equals(that.fontName)    &&
			   fpeName.equals(that.fpeName);

	}

	@Override public int hashCode()
	{
		int result = super.hashCode();
		result = (31 * result) + clientNumber;
		result = (31 * result) + fontName.hashCode();
		result = (31 * result) + fpeName.hashCode();
		return result;
	}
}
