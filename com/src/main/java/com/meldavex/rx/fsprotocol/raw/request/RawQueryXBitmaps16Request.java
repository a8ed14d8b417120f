/*
 * Carries a QueryXBitmaps16 request: a range flag sent as the detail, the font, a bitmap format
 * and a list of character codes. The range byte is annotated as an XBoolean enum, and getDetail
 * returns it widened to int. The count n is derived from the chars array, which is annotated as
 * padded CARD16 values. The request is synchronous, and equals and hashCode cover all four
 * instance fields, comparing chars by content.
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

public final class RawQueryXBitmaps16Request extends RawCoreRequest
{
   @DETAIL
   @ENUM(value = XBoolean.class)
   public final byte range;

   public final RawFONT fontId;

   @CARD32
   public final int format;

   /**
    * The count comes from the TRANSIENT expression, for example 3 for chars {65, 66, 67}, not from
    * the constant 0; the array annotation below reads it back as that.n.
    */
   @CARD32
   @TRANSIENT("that.chars.length")
   private static final int n = 0;

   /**
    * Codes are held as int but annotated CARD16, a 16-bit wire type, so only values 0 to 65535
    * fit.
    */
   @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD16, pad = true)
   public final int[] chars;

   public RawQueryXBitmaps16Request(byte range, RawFONT fontId, int format, int[] chars)
   {
      this.range = range;
      this.fontId = fontId;
      this.format = format;
      this.chars = chars;
   }

   @Override
   public FSOpCode getMajorOpCode()
   {
      return FSOpCode.QueryXBitmaps16;
   }

   @Override
   public int getDetail()
   {
      // Byte widening keeps the sign, so a negative range byte yields a negative detail.
      return range;
   }

   @Override
   public boolean equals(@Nullable Object obj)
   {
      if (this == obj) { return true; }
      if (obj == null || getClass() != obj.getClass()) { return false; }

      final RawQueryXBitmaps16Request that = (RawQueryXBitmaps16Request) obj;

      // Arrays.equals compares chars element by element and treats two null arrays as equal.
      return (format == that.format && range == that.range && Arrays.equals(chars, that.chars) && (fontId != null ? fontId.equals(that.fontId) : that.fontId == null));
   }

   @Override
   public int hashCode()
   {
      int result = range;
      result = 31 * result + (fontId != null ? fontId.hashCode() : 0);
      result = 31 * result + format;
      // Arrays.hashCode depends on content, which keeps it consistent with the content-based
      // equals.
      result = 31 * result + (chars != null ? Arrays.hashCode(chars) : 0);
      return result;
   }

   @Override
   public boolean isSynchronous()
   {
      return true;
   }
}
