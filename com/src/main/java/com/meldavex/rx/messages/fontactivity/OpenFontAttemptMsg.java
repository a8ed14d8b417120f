/*
 * Holds a client number and a font name under MSG_LogOpenFontAttempt as an immutable RXMsg. Both
 * values serve as positional parameters and, with the superclass state, as the basis for value
 * equality.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class OpenFontAttemptMsg extends RXMsg
		{
		@NotNull
		private static final String KEY = "MSG_LogOpenFontAttempt";
		private final int clientNumber;
		@NotNull
		private final String fontName;

		public OpenFontAttemptMsg(final int clientIndex, final @NotNull String fontName)
			{
			clientNumber = clientIndex;
			this.fontName = fontName;
			}

		protected String getResourceKey()
			{
			return KEY;
			}

		protected Object[] getParameters()
			{
			// The client number is autoboxed and comes first, followed by the font name.
			return new Object[]{clientNumber, fontName};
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
				// Exact class matching keeps instances of other RXMsg subclasses from ever
				// comparing equal, even when their fields match.
				return false;
				}
			if(!super.equals(o))
				{
				return false;
				}

			final OpenFontAttemptMsg that = (OpenFontAttemptMsg) o;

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
