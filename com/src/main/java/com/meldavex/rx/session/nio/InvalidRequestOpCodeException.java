/*
 * Non-fatal request exception for an unrecognised opcode, reported as BadRequest with bad value 0
 * and no cause.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

public class InvalidRequestOpCodeException extends InvalidRequestException {

   public InvalidRequestOpCodeException(int aClientIndex, long aSequenceNumber, int aOpCode, byte aDetail, int aLength, boolean isBigRequestLength) {
      // The detail is printed as a signed byte, so a wire value of 200 appears as -56.
      super(false, aClientIndex, aSequenceNumber, aOpCode, aDetail, aLength, isBigRequestLength, ErrorCode.BadRequest, 0,  "Unknown request: opcode=" + aOpCode + "; detail=" + aDetail, null);
   }

}
