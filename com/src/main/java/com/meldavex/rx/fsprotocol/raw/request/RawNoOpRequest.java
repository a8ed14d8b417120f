/*
 * Describes a NoOp request with no fields, a zero detail and the inherited false isSynchronous.
 */
package com.meldavex.rx.fsprotocol.raw.request;

import org.jetbrains.annotations.NotNull;

public final class RawNoOpRequest extends RawCoreRequest
{
   @Override
   @NotNull
   public FSOpCode getMajorOpCode()
   {
      return FSOpCode.NoOp;
   }

   @Override
   public int getDetail()
   {
      return 0;
   }
}
