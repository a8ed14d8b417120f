/*
 * Holds a client number, a font limit and a pattern under MSG_LogListFontsWithInfo as an immutable
 * RXMsg. The three values are its positional parameters and, together with the superclass result,
 * decide equals and hashCode.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class ListFontsWithInfoMsg extends RXMsg
		{
		@NotNull
		private static final String KEY = "MSG_LogListFontsWithInfo";
		private final int clientNumber;
		private final int maxFonts;
		@NotNull
		private final String pattern;

		public ListFontsWithInfoMsg(final int clientIndex, final int maxFonts, final @NotNull String pattern)
			{
			clientNumber = clientIndex;
			this.maxFonts = maxFonts;
			this.pattern = pattern;
			}

		protected String getResourceKey()
			{
			return KEY;
			}

		protected Object[] getParameters()
			{
			// Position 0 is the autoboxed client number, position 1 the autoboxed maxFonts and
			// position 2 the pattern.
			return new Object[]{clientNumber, maxFonts, pattern};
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

			final ListFontsWithInfoMsg that = (ListFontsWithInfoMsg) o;

			// All three fields must match, and the superclass must already agree. The ints are
			// compared with == and pattern with equals.
			return clientNumber == that.clientNumber && maxFonts == that.maxFonts && pattern.equals(that.pattern);
			}

		@Override
		public int hashCode()
			{
			int result = super.hashCode();
			result = 31 * result + clientNumber;
			result = 31 * result + maxFonts;
			result = 31 * result + pattern.hashCode();
			return result;
			}
		}
