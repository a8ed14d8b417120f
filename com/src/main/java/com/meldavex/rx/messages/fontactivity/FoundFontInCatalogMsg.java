/*
 * Holds a client number, a font name and an fpe name under MSG_LogFoundFontInCatalog as an
 * immutable RXMsg. All three become positional parameters, and all three, plus the superclass
 * result, take part in equals and hashCode.
 */
package com.meldavex.rx.messages.fontactivity;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class FoundFontInCatalogMsg extends RXMsg
		{
		@NotNull
		private static final String KEY = "MSG_LogFoundFontInCatalog";
		private final int clientNumber;
		@NotNull
		private final String fontName;
		@NotNull
		private final String fpeName;

		public FoundFontInCatalogMsg(final int clientIndex, final @NotNull String fontName, final @NotNull String fpeName)
			{
			clientNumber = clientIndex;
			this.fontName = fontName;
			this.fpeName = fpeName;
			}

		protected String getResourceKey()
			{
			return KEY;
			}

		protected Object[] getParameters()
			{
			// Order is client number at position 0, font name at 1 and fpe name at 2. Reordering
			// this array shifts which value each slot gets.
			return new Object[]{clientNumber, fontName, fpeName};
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

			final FoundFontInCatalogMsg that = (FoundFontInCatalogMsg) o;

			return clientNumber == that.clientNumber && fontName.equals(that.fontName) && fpeName.equals(that.fpeName);
			}

		@Override
		public int hashCode()
			{
			int result = super.hashCode();
			result = 31 * result + clientNumber;
			result = 31 * result + fontName.hashCode();
			// Each field folds in with a multiplier of 31, so with a superclass hash of 0, client
			// 1 and font hash f, the result so far is 31 + f before fpeName is added.
			result = 31 * result + fpeName.hashCode();
			return result;
			}
		}
