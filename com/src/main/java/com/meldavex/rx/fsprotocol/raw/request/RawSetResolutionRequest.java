/*
 * Carries the resolution list of a SetResolution request. The list length serves as the detail
 * value, both through getDetail and through the DETAIL-annotated count. The entries are annotated
 * as a padded object array sized by that count. The request keeps the base false isSynchronous and
 * compares arrays by content.
 */
package com.meldavex.rx.fsprotocol.raw.request;

import com.meldavex.rx.fsprotocol.raw.datatypes.RawRESOLUTION;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSIENT;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public final class RawSetResolutionRequest extends RawCoreRequest
{
   /**
    * The count derives from the array, for example 2 for two resolutions, rather than from the
    * constant 0.
    */
   @DETAIL
   @TRANSIENT("that.resolutions.length")
   private static final int nResolutions = 0;

   @OBJECT_ARRAY(value = "that.nResolutions", pad = true)
   public final RawRESOLUTION[] resolutions;

   public RawSetResolutionRequest(RawRESOLUTION[] resolutions)
   {
      this.resolutions = resolutions;
   }

   @Override
   public FSOpCode getMajorOpCode()
   {
      return FSOpCode.SetResolution;
   }

   @Override
   public int getDetail()
   {
      // Reads the length directly, so a null array makes this throw NullPointerException; two
      // entries give 2.
      return resolutions.length;
   }

   @Override public boolean equals(@Nullable Object obj)
   {
      if (this == obj) { return true; }
      if (obj == null || getClass() != obj.getClass()) { return false; }

      final RawSetResolutionRequest that = (RawSetResolutionRequest) obj;

      // Arrays.equals compares entries with their own equals, so the result follows
      // RawRESOLUTION's equality.
      return Arrays.equals(resolutions, that.resolutions);

   }

   @Override public int hashCode()
   {
      return resolutions != null ? Arrays.hashCode(resolutions) : 0;
   }
}
