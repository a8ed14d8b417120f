/*
 * Holds a client number and a font name under the key MSG_CircularFontAlias as an immutable RXMsg,
 * exposing both as positional parameters. equals and hashCode include the superclass result and
 * both fields.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class CircularFontAliasMsg extends RXMsg
		{
		@NotNull
		private static final String KEY = "MSG_CircularFontAlias";

		private final int clientNumber;
		@NotNull
		private final String fontName;

		@Override
		protected Object[] getParameters()
			{
			// The int client number is autoboxed to Integer so it fits in the Object array. It
			// takes position 0 and the font name takes position 1.
			return new Object[]{clientNumber, fontName};
			}

		public CircularFontAliasMsg(final int clientNumber, final @NotNull String fontName)
			{
			this.clientNumber = clientNumber;
			this.fontName = fontName;
			}

		@Override
		protected String getResourceKey()
			{
			return "MSG_CircularFontAlias";
			}

		@Override
		public boolean equals(final Object o)
			{
			if(this == o)
				{
				return true;
				}
			// Exact class matching means an instance of any other subclass of RXMsg never compares
			// equal here.
			if(o == null || getClass() != o.getClass())
				{
				return false;
				}
			if(!super.equals(o))
				{
				return false;
				}

			final CircularFontAliasMsg that = (CircularFontAliasMsg) o;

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
