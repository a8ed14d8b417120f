/*
 * Holds a client number and a font name under MSG_LogFoundFontInCache as an immutable RXMsg. Both
 * values are returned as positional parameters and, with the superclass state, decide equality and
 * hash.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class FoundFontInCacheMsg extends RXMsg
		{
		@NotNull
		private static final String KEY = "MSG_LogFoundFontInCache";
		private final int clientNumber;
		@NotNull
		private final String fontName;

		public FoundFontInCacheMsg(final int clientIndex, final @NotNull String fontName)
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
			// Position 0 is the autoboxed client number and position 1 is the font name.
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

			final FoundFontInCacheMsg that = (FoundFontInCacheMsg) o;

			// fontName is dereferenced without a null check, so callers must keep to the @NotNull
			// contract on the constructor or equals will throw.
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
