/*
 * Holds a client number, a font limit and a pattern under MSG_LogListsFonts as an immutable RXMsg.
 * All three serve as positional parameters and as equality inputs along with the superclass
 * result.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class ListFontsMsg extends RXMsg
		{
		@NotNull
		private static final String KEY = "MSG_LogListsFonts";
		private final int maxFonts;
		private final int clientNumber;
		@NotNull
		private final String pattern;

		/**
		 * Values are stored as given, with no check on the range of maxFonts or the client index.
		 */
		public ListFontsMsg(final int clientIndex, final int maxFonts, final @NotNull String pattern)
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
			// The parameter order is client number, maxFonts, then pattern, even though the fields
			// are declared with maxFonts first.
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

			final ListFontsMsg that = (ListFontsMsg) o;

			return clientNumber == that.clientNumber && maxFonts == that.maxFonts && pattern.equals(that.pattern);
			}

		@Override
		public int hashCode()
			{
			int result = super.hashCode();
			result = 31 * result + clientNumber;
			result = 31 * result + maxFonts;
			// Only pattern needs hashCode(). The ints are folded in directly, each after a
			// multiply by 31.
			result = 31 * result + pattern.hashCode();
			return result;
			}
		}
