/*
 * Holds a client number and a font path string under MSG_LogGetFontPath as an immutable RXMsg. The
 * two values are its positional parameters and, with the superclass result, its equality and hash
 * inputs.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class GetFontPathMsg extends RXMsg
		{
		@NotNull
		private static final String KEY = "MSG_LogGetFontPath";
		private final int clientNumber;
		@NotNull
		private final String fontPath;

		public GetFontPathMsg(final int clientIndex, final @NotNull String fontPath)
			{
			clientNumber = clientIndex;
			this.fontPath = fontPath;
			}

		protected String getResourceKey()
			{
			return KEY;
			}

		protected Object[] getParameters()
			{
			// Position 0 is the autoboxed client number and position 1 is the font path.
			return new Object[]{clientNumber, fontPath};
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

			final GetFontPathMsg that = (GetFontPathMsg) o;

			return clientNumber == that.clientNumber && fontPath.equals(that.fontPath);
			}

		@Override
		public int hashCode()
			{
			int result = super.hashCode();
			result = 31 * result + clientNumber;
			// With a superclass hash of 0 and client 4, the line above yields 4, and this line
			// gives 124 plus the path's hash.
			result = 31 * result + fontPath.hashCode();
			return result;
			}
		}
