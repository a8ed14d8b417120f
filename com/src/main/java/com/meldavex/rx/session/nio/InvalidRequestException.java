/*
 * Protocol exception for a bad client request that records the request's header fields along with
 * the X error to report. It stores the client index, sequence number, opcode, detail byte, length,
 * the big-request flag, the error code and the bad value. Subclasses fix the error code and build
 * the message. equals and hashCode extend the parent's fatal-flag comparison with all eight
 * recorded fields.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.Nullable;

public class InvalidRequestException extends InvalidProtocolException {

   private final int clientIndex;
   private final long sequenceNumber;
   private final int opcode;
   private final byte detail;
   private final int length;
   /**
    * Records whether the length was read as a big-request length. It is stored and compared but
    * not interpreted here.
    */
   private final boolean isBigRequestLength;
   private final ErrorCode error;
   /**
    * The value reported alongside the error code; both subclasses in this package pass 0.
    */
   private final int badValue;

   public InvalidRequestException(boolean aFatal, int aClientIndex, long aSequenceNumber,
                                  int aOpCode, byte aDetail, int aLength, boolean isBigRequestLength,
                                  ErrorCode aError, int aBadValue, String aMsg, @Nullable Throwable aCause) {
      super(aFatal, aMsg, aCause);
      clientIndex = aClientIndex;
      sequenceNumber = aSequenceNumber;
      opcode = aOpCode;
      detail = aDetail;
      length = aLength;
      this.isBigRequestLength = isBigRequestLength;
      error = aError;
      badValue = aBadValue;
   }

   public int getBadValue() {
      return badValue;
   }

   public int getClientIndex() {
      return clientIndex;
   }

   public byte getDetail() {
      return detail;
   }

   public ErrorCode getError() {
      return error;
   }

   public int getLength() {
      return length;
   }

   public long getSequenceNumber() {
      return sequenceNumber;
   }

   public int getOpCode() {
      return opcode;
   }

   public boolean isBigRequestLength() {
      return isBigRequestLength;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      // The parent comparison covers the fatal flag, so two exceptions that differ only in
      // fatality are unequal.
      if (!super.equals(o)) return false;

      InvalidRequestException that = (InvalidRequestException) o;

      return badValue == that.badValue &&
            clientIndex == that.clientIndex &&
            detail == that.detail &&
            isBigRequestLength == that.isBigRequestLength &&
                  length == that.length &&
            opcode == that.opcode &&
                  sequenceNumber == that.sequenceNumber &&
                  error == that.error;
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + clientIndex;
      // Folds the 64-bit sequence number into an int by XORing its high and low halves, the same
      // mixing Long.hashCode uses.
      result = 31 * result + (int) (sequenceNumber ^ (sequenceNumber >>> 32));
      result = 31 * result + opcode;
      result = 31 * result + (int) detail;
      result = 31 * result + length;
      result = 31 * result + (isBigRequestLength ? 1 : 0);
      // A null error contributes 0 to the hash.
      result = 31 * result + (error != null ? error.hashCode() : 0);
      result = 31 * result + badValue;
      return result;
   }
}
