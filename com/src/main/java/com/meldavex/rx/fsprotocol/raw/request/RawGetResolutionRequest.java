/*
 * Describes a GetResolution request with no fields. Its detail is zero, and it reports itself
 * synchronous, unlike the base default.
 */
package com.meldavex.rx.fsprotocol.raw.request;

import org.jetbrains.annotations.NotNull;

public final class RawGetResolutionRequest extends RawCoreRequest
{
   @Override
   @NotNull
   public FSOpCode getMajorOpCode()
   {
      return FSOpCode.GetResolution;
   }

   @Override
   public int getDetail()
   {
      return 0;
   }

   @Override
   public boolean isSynchronous()
   {
      return true;
   }
}
