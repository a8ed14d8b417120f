/*
 * Carries the font ID, format mask, format and name of an OpenBitmapFont request, which reports
 * itself synchronous. The detail is always zero. Equality and hashing cover all four fields, with
 * null-tolerant checks on the font ID and the name. The name is annotated STR rather than STRING8,
 * so this class has no separate length field for it.
 */
package com.meldavex.rx.fsprotocol.raw.request;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.STR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;

import org.jetbrains.annotations.Nullable;

public final class RawOpenBitmapFontRequest extends RawCoreRequest
{
   public final RawFONT fontID;

   @CARD32
   public final int formatMask;

   @CARD32
   public final int format;

   @STR
   public final String name;

   public RawOpenBitmapFontRequest(RawFONT fontID, int formatMask, int format, String name)
   {
      this.fontID = fontID;
      this.formatMask = formatMask;
      this.format = format;
      this.name = name;
   }

   @Override
   public FSOpCode getMajorOpCode()
   {
      return FSOpCode.OpenBitmapFont;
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

      final RawOpenBitmapFontRequest that = (RawOpenBitmapFontRequest) obj;

      // Primitives are compared first, so mismatched numbers return before any object equals call.
      if (format != that.format) { return false; }
      if (formatMask != that.formatMask) { return false; }
      if (fontID != null ? !fontID.equals(that.fontID) : that.fontID != null) { return false; }
      return name != null ? name.equals(that.name) : that.name == null;

   }

   @Override
   public int hashCode()
   {
      // Fields are folded in declaration order. With fontID hash 1, formatMask 2, format 3 and a
      // null name: (1 * 31 + 2) = 33, then 33 * 31 + 3 = 1026, then 1026 * 31 + 0 = 31806.
      int result = fontID != null ? fontID.hashCode() : 0;
      result = 31 * result + formatMask;
      result = 31 * result + format;
      result = 31 * result + (name != null ? name.hashCode() : 0);
      return result;
   }

   @Override
   public boolean isSynchronous()
   {
      return true;
   }
}
