/*
 * Carries the maximum name count and name pattern of a ListFonts request, which reports itself
 * synchronous. The field annotations describe a CARD32 count, a CARD16 pattern length, 16 bits of
 * padding and the pattern as STRING8. The detail is always zero.
 */
package com.meldavex.rx.fsprotocol.raw.request;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSIENT;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RawListFontsRequest extends RawCoreRequest
{
   @CARD32
   public final int maxNames;

   /**
    * The TRANSIENT expression derives this length from the pattern, for example 4 for "fix*",
    * rather than from the constant 0.
    */
   @TRANSIENT("that.pattern.length()")
   @CARD16
   private static final int patternLength = 0;

   @PAD16
   private static final int pad = 0;

   /**
    * STRING8 takes its byte count from patternLength above, so the two must stay in step.
    */
   @STRING8("that.patternLength")
   @NotNull
   public final String pattern;

   public RawListFontsRequest(int maxNames, @NotNull String pattern)
   {
      this.maxNames = maxNames;
      this.pattern = pattern;
   }

   @Override
   public FSOpCode getMajorOpCode()
   {
      return FSOpCode.ListFonts;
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

      final RawListFontsRequest that = (RawListFontsRequest) obj;

      // The constructor's NotNull contract on pattern lets equals and hashCode call it directly.
      return maxNames == that.maxNames && pattern.equals(that.pattern);

   }

   @Override
   public int hashCode()
   {
      int result = maxNames;
      // Standard 31-multiplier combination: maxNames 10 and a pattern hash of 5 give 31 * 10 + 5 =
      // 315.
      result = 31 * result + pattern.hashCode();
      return result;
   }

   @Override
   public boolean isSynchronous()
   {
      return true;
   }
}
