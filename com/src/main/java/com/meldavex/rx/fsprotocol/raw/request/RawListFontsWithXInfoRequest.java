/*
 * Carries the maximum name count and name pattern of a ListFontsWithXInfo request, which reports
 * itself synchronous. Its field annotations give a CARD32 count, a CARD16 length derived from the
 * pattern, 16 bits of padding and the pattern bytes as STRING8. The pattern is not marked NotNull,
 * so equals and hashCode treat a null pattern as a value of its own.
 */
package com.meldavex.rx.fsprotocol.raw.request;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSIENT;

import org.jetbrains.annotations.Nullable;

public final class RawListFontsWithXInfoRequest extends RawCoreRequest
{
   @CARD32
   public final int maxNames;

   /**
    * The TRANSIENT expression derives this from the pattern, for example 3 for "a*b", rather than
    * from the constant 0.
    */
   @TRANSIENT("that.pattern.length()")
   @CARD16
   private static final int patternLength = 0;

   @PAD16
   private static final int pad = 0;

   @STRING8("that.patternLength")
   public final String pattern;

   public RawListFontsWithXInfoRequest(int maxNames, String pattern)
   {
      this.maxNames = maxNames;
      this.pattern = pattern;
   }

   @Override
   public FSOpCode getMajorOpCode()
   {
      return FSOpCode.ListFontsWithXInfo;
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

      final RawListFontsWithXInfoRequest that = (RawListFontsWithXInfoRequest) obj;

      if (maxNames != that.maxNames) { return false; }
      // Two null patterns compare equal; a null and a non-null pattern do not.
      return pattern != null ? pattern.equals(that.pattern) : that.pattern == null;

   }

   @Override
   public int hashCode()
   {
      int result = maxNames;
      // A null pattern contributes 0, so maxNames 7 with a null pattern hashes to 31 * 7 = 217.
      result = 31 * result + (pattern != null ? pattern.hashCode() : 0);
      return result;
   }

   @Override
   public boolean isSynchronous()
   {
      return true;
   }
}
