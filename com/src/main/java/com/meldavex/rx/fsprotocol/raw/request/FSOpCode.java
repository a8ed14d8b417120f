/*
 * Maps font-server request opcodes to enum constants by ordinal, so each constant's position is
 * its numeric opcode. Reordering or inserting constants therefore changes the numbers that
 * getMajorOpCodeNum produces.
 */
package com.meldavex.rx.fsprotocol.raw.request;

import org.jetbrains.annotations.Nullable;

public enum FSOpCode
{
   NoOp,
   ListExtensions,
   QueryExtension,
   ListCatalogues,
   SetCatalogues,
   GetCatalogues,
   SetEventMask,
   GetEventMask,
   CreateAC,
   FreeAC,
   SetAuthorization,
   SetResolution,
   GetResolution,
   ListFonts,
   ListFontsWithXInfo,
   OpenBitmapFont,
   QueryXInfo,
   QueryXExtents8,
   QueryXExtents16,
   QueryXBitmaps8,
   QueryXBitmaps16,
   CloseFont;

   /**
    * Cached once because values() builds a new array on every call.
    */
   private static final FSOpCode[] values = values();

   @Nullable
   public static FSOpCode getOpCode(int opCode)
   {
      // Any number outside 0 to 21 yields null instead of throwing.
      return opCode < 0 || opCode >= values.length ? null : values[opCode];
   }
}
