/*
 * Holds a client number and a found-font count under MSG_LogListFontsFound as an immutable RXMsg.
 * It has no string fields, so equality and hashing rest only on the two ints and the superclass
 * result.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class ListFontsFoundMsg extends RXMsg
		{
		@NotNull
		private static final String KEY = "MSG_LogListFontsFound";
		private final int clientNumber;

		private final int numberFound;

		public ListFontsFoundMsg(final int clientIndex, final int numberFound)
			{
			clientNumber = clientIndex;
			this.numberFound = numberFound;
			}

		protected String getResourceKey()
			{
			return KEY;
			}

		protected Object[] getParameters()
			{
			// Both ints are autoboxed. The client number takes position 0 and the count position
			// 1.
			return new Object[]{clientNumber, numberFound};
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

			final ListFontsFoundMsg that = (ListFontsFoundMsg) o;

			return clientNumber == that.clientNumber && numberFound == that.numberFound;
			}

		@Override
		public int hashCode()
			{
			int result = super.hashCode();
			result = 31 * result + clientNumber;
			// For example, with super.hashCode() of 0, client 2 and count 5, the previous step
			// gives 2 and this one gives 31 * 2 + 5 = 67.
			result = 31 * result + numberFound;
			return result;
			}
		}
