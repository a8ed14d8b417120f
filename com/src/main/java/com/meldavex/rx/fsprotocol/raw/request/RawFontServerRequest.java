/*
 * Root of every font-server request. Subclasses name their major opcode, optional minor opcode and
 * detail value, and may override isSynchronous, which defaults to false.
 */
package com.meldavex.rx.fsprotocol.raw.request;

import org.jetbrains.annotations.Nullable;

public abstract class RawFontServerRequest
{
   abstract public FSOpCode getMajorOpCode();

   public final int getMajorOpCodeNum()
   {
      FSOpCode opCode = getMajorOpCode();

      // A null opcode maps to 0, the same number as NoOp.
      return opCode == null ? 0 : opCode.ordinal();
   }

   @Nullable
   abstract public Enum getMinorOpCode();

   abstract public int getDetail();

   public boolean isSynchronous()
   {
      return false;
   }
}
