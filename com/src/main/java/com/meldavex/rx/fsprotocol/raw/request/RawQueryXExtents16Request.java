/*
 * Carries a QueryXExtents16 request: a range flag sent as the detail, the font and a list of
 * character codes. The range byte is annotated as an XBoolean enum. The count n is derived from
 * the chars array, which is annotated as padded CARD16 values. The request is synchronous, and
 * equality covers range, font and the chars content.
 */
package com.meldavex.rx.fsprotocol.raw.request;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSIENT;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.dix.structures.XBoolean;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public final class RawQueryXExtents16Request extends RawCoreRequest
{
   @DETAIL
   @ENUM(value = XBoolean.class)
   public final byte range;

   public final RawFONT fontId;

   /**
    * The count comes from the TRANSIENT expression, for example 2 for chars {97, 98}, not from the
    * constant 0; the array annotation reads it as that.n.
    */
   @CARD32
   @TRANSIENT("that.chars.length")
   private static final int n = 0;

   /**
    * The CARD16 wire type limits each code to 0 to 65535, although the Java array holds int.
    */
   @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD16, pad = true)
   public final int[] chars;

   public RawQueryXExtents16Request(byte range, RawFONT fontId, int[] chars)
   {
      this.range = range;
      this.fontId = fontId;
      this.chars = chars;
   }

   @Override
   public FSOpCode getMajorOpCode()
   {
      return FSOpCode.QueryXExtents16;
   }

   @Override
   public int getDetail()
   {
      // The range byte widens with its sign, so a negative byte gives a negative detail.
      return range;
   }

   @Override
   public boolean equals(@Nullable Object obj)
   {
      if (this == obj) { return true; }
      if (obj == null || getClass() != obj.getClass()) { return false; }

      final RawQueryXExtents16Request that = (RawQueryXExtents16Request) obj;

      // chars is compared by content, and two null arrays count as equal.
      return (range == that.range && Arrays.equals(chars, that.chars) && (fontId != null ? fontId.equals(that.fontId) : that.fontId == null));
   }

   @Override
   public int hashCode()
   {
      int result = range;
      result = 31 * result + (fontId != null ? fontId.hashCode() : 0);
      // A null chars array contributes 0, matching equals treating two null arrays as equal.
      result = 31 * result + (chars != null ? Arrays.hashCode(chars) : 0);
      return result;
   }

   @Override
   public boolean isSynchronous()
   {
      return true;
   }
}
