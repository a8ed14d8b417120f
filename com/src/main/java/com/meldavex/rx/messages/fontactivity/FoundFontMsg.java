/*
 * Holds a client number and a font name under MSG_LogFoundFont as an immutable RXMsg. Both serve
 * as positional parameters and, alongside the superclass state, define value equality.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class FoundFontMsg extends RXMsg
		{
		@NotNull
		private static final String KEY = "MSG_LogFoundFont";
		private final int clientNumber;
		@NotNull
		private final String fontName;

		public FoundFontMsg(final int clientIndex, final @NotNull String fontName)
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
			// The client number is autoboxed at position 0 and the font name follows at position
			// 1.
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
				return false;
				}
			if(!super.equals(o))
				{
				return false;
				}

			final FoundFontMsg that = (FoundFontMsg) o;

			// Both fields must match. The int is compared with == and the string with equals, so
			// fontName must not be null.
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
