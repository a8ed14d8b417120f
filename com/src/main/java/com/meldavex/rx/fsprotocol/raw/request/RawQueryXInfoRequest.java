/*
 * Carries the font for a QueryXInfo request, with zero detail and a synchronous flag. Equality and
 * hashing depend only on the font, and a null font is treated as a value of its own.
 */
package com.meldavex.rx.fsprotocol.raw.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;

import org.jetbrains.annotations.Nullable;

public final class RawQueryXInfoRequest extends RawCoreRequest
{
   public final RawFONT fontId;

   public RawQueryXInfoRequest(RawFONT fontId)
   {
      this.fontId = fontId;
   }

   @Override
   public FSOpCode getMajorOpCode()
   {
      return FSOpCode.QueryXInfo;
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

      final RawQueryXInfoRequest that = (RawQueryXInfoRequest) obj;

      // A null fontId equals only another null fontId.
      return fontId != null ? fontId.equals(that.fontId) : that.fontId == null;

   }

   @Override
   public int hashCode()
   {
      // A null font hashes to 0, consistent with equals.
      return fontId != null ? fontId.hashCode() : 0;
   }

   @Override
   public boolean isSynchronous()
   {
      return true;
   }
}
