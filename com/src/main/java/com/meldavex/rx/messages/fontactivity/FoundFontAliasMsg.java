/*
 * Holds a client number and a font alias under MSG_LogFoundFontAlias as an immutable RXMsg,
 * returning them as positional parameters. Value equality covers both fields plus whatever the
 * superclass compares.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class FoundFontAliasMsg extends RXMsg
		{
		@NotNull
		private static final String KEY = "MSG_LogFoundFontAlias";

		private final int clientNumber;
		@NotNull
		private final String fontAlias;

		/**
		 * The argument is called clientIndex but is stored in clientNumber exactly as given, with
		 * no range check.
		 */
		public FoundFontAliasMsg(final int clientIndex, final @NotNull String fontAlias)
			{
			clientNumber = clientIndex;
			this.fontAlias = fontAlias;
			}

		protected String getResourceKey()
			{
			return KEY;
			}

		protected Object[] getParameters()
			{
			return new Object[]{clientNumber, fontAlias};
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
			// Equality also requires the superclass's equals to hold, so any state kept in RXMsg
			// takes part as well.
			if(!super.equals(o))
				{
				return false;
				}

			final FoundFontAliasMsg that = (FoundFontAliasMsg) o;

			return clientNumber == that.clientNumber && fontAlias.equals(that.fontAlias);
			}

		@Override
		public int hashCode()
			{
			int result = super.hashCode();
			result = 31 * result + clientNumber;
			result = 31 * result + fontAlias.hashCode();
			return result;
			}
		}
