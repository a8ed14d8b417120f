/*
 * Holds the font to close for a CloseFont request. It has no detail and keeps the base class's
 * false isSynchronous. Equality and hashing depend solely on that font.
 */
package com.meldavex.rx.fsprotocol.raw.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;

import org.jetbrains.annotations.Nullable;

public final class RawCloseFontRequest extends RawCoreRequest
{
   public final RawFONT font;

   public RawCloseFontRequest(RawFONT font)
   {
      this.font = font;
   }

   @Override
   public FSOpCode getMajorOpCode()
   {
      return FSOpCode.CloseFont;
   }

   @Override
   public int getDetail()
   {
      return 0;
   }

   @Override
   public boolean equals(@Nullable Object obj)
   {
      if (this == obj) { return true; }
      if (obj == null || getClass() != obj.getClass()) { return false; }

      final RawCloseFontRequest that = (RawCloseFontRequest) obj;

      // A null font equals only another request whose font is also null.
      return font != null ? font.equals(that.font) : that.font == null;

   }

   @Override
   public int hashCode()
   {
      // A null font hashes to 0, consistent with the null handling in equals.
      return font != null ? font.hashCode() : 0;
   }
}
