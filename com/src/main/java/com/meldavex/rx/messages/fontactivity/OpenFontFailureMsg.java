/*
 * Holds a client number and a font name under MSG_LogOpenFontFailure as an immutable RXMsg. The
 * pair is returned as positional parameters and, with the superclass result, drives equals and
 * hashCode.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class OpenFontFailureMsg extends RXMsg
		{
		@NotNull
		private static final String KEY = "MSG_LogOpenFontFailure";

		private final int clientNumber;
		@NotNull
		private final String fontName;

		@Override
		protected Object[] getParameters()
			{
			// Position 0 is the autoboxed client number and position 1 is the font name.
			return new Object[]{clientNumber, fontName};
			}

		public OpenFontFailureMsg(final int clientNumber, final @NotNull String fontName)
			{
			this.clientNumber = clientNumber;
			this.fontName = fontName;
			}

		@Override
		protected String getResourceKey()
			{
			// Returns the literal MSG_LogOpenFontFailure, the same text held in KEY.
			return "MSG_LogOpenFontFailure";
			}

		@Override
		public boolean equals(final Object o)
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

			final OpenFontFailureMsg that = (OpenFontFailureMsg) o;

			// fontName is dereferenced directly, so the @NotNull contract on the constructor must
			// hold for equals to work.
			return clientNumber == that.clientNumber && fontName.equals(that.fontName);
			}

		@Override
		public int hashCode()
			{
			int result = super.hashCode();
			result = 31 * result + clientNumber;
			result = 31 * result + fontName.hashCode();
			return result;
			}
		}
