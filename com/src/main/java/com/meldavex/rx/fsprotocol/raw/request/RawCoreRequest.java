/*
 * Base for core requests, which have no minor opcode: getMinorOpCode is final and always returns
 * null.
 */
package com.meldavex.rx.fsprotocol.raw.request;

import org.jetbrains.annotations.Nullable;

public abstract class RawCoreRequest extends RawFontServerRequest
{
   @Override
   @Nullable public final Enum getMinorOpCode()
   {
      return null;
   }
}
