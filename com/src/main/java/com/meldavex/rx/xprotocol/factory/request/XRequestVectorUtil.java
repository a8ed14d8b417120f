package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;
import com.meldavex.rx.xserver.protocol.extensionmap.UnparseableRequestException;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for objects that represent a vector of request factories that includes optional extensions.
 *
 */
public abstract class XRequestVectorUtil implements ITranslatingRequestVector, Serializable {
   /**
    * Maps an opcode from its global value (which includes all extensions) to its ordinal within the array.
    * @param opcode the OpCode for which the ordinal is to be determined,
    * @return       the index into the opcode array for the specified opcode.
    */
   public static int getExtensionIndex(OpCode opcode) {
      // Assumes extension ordinals start at 128, e.g. ordinal 130 maps to slot 2.
      return opcode.ordinal() - 128;
   }

   public static boolean isCoreOpCode(OpCode opcode) {
      return opcode.ordinal() < 128;
   }

   protected abstract IExtensionMap getExtensionMap();

   protected abstract IRequestVector[] getExtensionVectors();

   public IRequestFactory getFactory(OpCode opcode, byte detail) {
      IRequestFactory result = null;
      // Core requests always use the shared core vector, whichever extensions are enabled.
      if (isCoreOpCode(opcode))
         result = XRequestVector.defaultCoreVector.getFactory(opcode, detail);
      else {
         final int extensionIndex = getExtensionIndex(opcode);
         final IRequestVector subVector = getExtensionVectors()[extensionIndex];
         // A slot is null when its extension is disabled, and this returns null for it.
         if (subVector != null)
            result = subVector.getFactory(opcode, detail);
      }
      return result;
   }

   @Nullable
   public IRequestFactory getFactory(int opcodeNum, byte detail) {
      IRequestFactory result = null;
      // The extension map turns the wire number into an OpCode; unmapped numbers yield null.
      OpCode opcode = getOpCodeForProtocol(opcodeNum);
      if (opcode != null)
         result = getFactory(opcode, detail);
      return result;
   }

   @Nullable
   private OpCode getOpCodeForProtocol(int opcode) {
      // Protocol opcodes fit in one byte, so 256 and above yield null without a lookup.
      if (opcode < 256 ) {
         try {
            return OpCode.getOpCode(getExtensionMap().getOpCodeForProtocol(opcode));
         }
         catch (UnparseableRequestException x) {
            return null;
         }
      }
      else
         return null;
   }

   public boolean isExtensionDefined(String name) {
      return getExtensionMap().isExtensionDefined(name);
   }
}
