/*
 * Builds readable labels for request opcodes, event codes and error codes for use in diagnostic
 * messages. Each overload funnels into a fuller form. That form prints the enum name with its
 * number when an enum is given, and only the raw numbers otherwise.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public class CodeDescription {

   private CodeDescription() {
   }

   public static String getOpCode(int aOpCodeNum, byte aDetail) {
      // Masking turns the signed detail byte into the range 0..255, so (byte) -1 becomes 255
      // rather than -1.
      return getOpCode(aOpCodeNum, aDetail & 0xff, null, null);
   }

   public static String getOpCode(int aMajorOpCodeNum, int aMinorOpCodeNum) {
      return getOpCode(aMajorOpCodeNum, aMinorOpCodeNum, null, null);
   }

   public static String getOpCode(int aOpCodeNum, byte aDetail, OpCode aOpCode, Enum aExtensionOpCode) {
      return getOpCode(aOpCodeNum, aDetail & 0xff, aOpCode, aExtensionOpCode);
   }

   /**
    * With no enums, (12, 0) gives opcode=12 and (140, 3) gives major=140; minor=3. With only a
    * major enum, the minor number is left out.
    */
   public static String getOpCode(int aMajorOpCodeNum, int aMinorOpCodeNum, @Nullable OpCode aMajorOpCode, @Nullable Enum aMinorOpCode) {
      if (aMajorOpCode != null) {
         if (aMinorOpCode == null) {
            return aMajorOpCode + "(" + aMajorOpCodeNum + ")";
         }
         else {
            return "major=" + aMajorOpCode + "(" + aMajorOpCodeNum + "); minor=" + aMinorOpCode + "(" + aMinorOpCodeNum + ")";
         }
      }
      else {
         // Opcodes below 128 are core X requests with no minor opcode, so only the major number is
         // shown. Opcodes from 128 up are extension requests and show both numbers.
         if (aMajorOpCodeNum < 128) {
            return "opcode=" + Integer.toString(aMajorOpCodeNum);
         }
         return "major=" + aMajorOpCodeNum + "; minor=" + aMinorOpCodeNum;
      }
   }

   public static String getEventCode(int aEventCode) {
      return getEventCode(aEventCode, null);
   }

   public static String getEventCode(int aEventCode, @Nullable EventCode aEvent) {
      if (aEvent != null) {
         return aEvent + "(" + aEventCode + ")";
      }
      else {
         return "event-code=" + Integer.toString(aEventCode);
      }
   }

   public static String getErrorCode(int aErrorCode) {
      return getErrorCode(aErrorCode, null);
   }

   public static String getErrorCode(int aErrorCode, @Nullable ErrorCode aError) {
      if (aError != null) {
         return aError + "(" + aErrorCode + ")";
      }
      else {
         return "error-code=" + Integer.toString(aErrorCode);
      }
   }
}
