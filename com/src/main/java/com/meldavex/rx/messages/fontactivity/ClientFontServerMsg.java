/*
 * Holds a client number and a font server string under MSG_LogClientFontServer as an immutable
 * RXMsg. The two values form its positional parameters and, together with the superclass's
 * equality, its identity for equals and hashCode.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class ClientFontServerMsg extends RXMsg
		{
		@NotNull
		private static final String KEY = "MSG_LogClientFontServer";

		private final int clientNumber;
		@NotNull
		private final String fontServer;

		@Override
		protected Object[] getParameters()
			{
			// The client number is autoboxed and goes first, followed by the font server string.
			return new Object[]{clientNumber, fontServer};
			}

		public ClientFontServerMsg(final int clientNumber, final @NotNull String fontServer)
			{
			this.clientNumber = clientNumber;
			this.fontServer = fontServer;
			}

		@Override
		protected String getResourceKey()
			{
			return "MSG_LogClientFontServer";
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

			final ClientFontServerMsg that = (ClientFontServerMsg) o;

			return clientNumber == that.clientNumber && fontServer.equals(that.fontServer);
			}

		@Override
		public int hashCode()
			{
			int result = super.hashCode();
			// For example, with super.hashCode() equal to 0 and client 3, this step gives 3, and
			// the next step yields 93 plus the font server's hash.
			result = 31 * result + clientNumber;
			result = 31 * result + fontServer.hashCode();
			return result;
			}
		}
