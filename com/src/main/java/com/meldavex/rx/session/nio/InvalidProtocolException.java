/*
 * Checked exception for protocol violations, carrying a flag that tells the caller whether the
 * error is fatal.
 */
package com.meldavex.rx.session.nio;

public class InvalidProtocolException extends Exception {

   private final boolean fatal;

   public InvalidProtocolException(boolean aFatal, String aMsg) {
      super(aMsg);
      fatal = aFatal;
   }

   public InvalidProtocolException(boolean aFatal, String aMsg, Throwable aCause) {
      super(aMsg, aCause);
      fatal = aFatal;
   }

   public boolean isFatal() {
      return fatal;
   }

   /**
    * Equality and the hash use only the concrete class and the fatal flag, so two instances with
    * different messages compare equal.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      InvalidProtocolException that = (InvalidProtocolException) o;

      return fatal == that.fatal;
   }

   @Override
   public int hashCode() {
      return fatal ? 1 : 0;
   }
}
