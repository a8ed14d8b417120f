/*
 * Request exception for a header length that is too short, too long or above the server maximum.
 * It is always reported as BadLength with bad value 0.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.Nullable;

public class InvalidRequestLengthException extends InvalidRequestException {
   /**
    * These phrases are passed as aDescription to complete the sentence of the message.
    */
   public static final String INSUFFICIENT = "is insufficient for this request";
   public static final String EXCESSIVE = "is excessive for this request";
   public static final String EXCEEDS_SERVER_MAX = "exceeds the server maximum";

   public InvalidRequestLengthException(String aDescription, boolean aFatal, int aClientIndex, long aSequenceNumber,
                                        int aOpCode, byte aDetail, int aLength, boolean isBigRequestLength, @Nullable IRequestFactory aFactory, Throwable aCause) {
      // The length is printed unsigned, so a raw -1 shows as 4294967295 quads. When a factory is
      // given, it supplies the enum names for the opcode label.
      super(aFatal, aClientIndex, aSequenceNumber, aOpCode, aDetail, aLength, isBigRequestLength, ErrorCode.BadLength, 0, "The length specified in the request header (" + (aLength & 0xFFFFFFFFL) + " quads) " +
              aDescription + ": " + CodeDescription.getOpCode(aOpCode, aDetail,
              aFactory != null ? aFactory.getMajorOpCode() : null, aFactory != null ? aFactory.getMinorOpCode() : null), aCause);
   }
}
