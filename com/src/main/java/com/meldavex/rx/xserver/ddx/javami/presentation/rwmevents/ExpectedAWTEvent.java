/*
 * Base class for a change the stack announces before it makes it. It records the kind of change
 * and its creation time, and matches a later reported change by kind plus a data check that
 * subclasses can override. Entries go stale after a fixed age.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents;

abstract public class ExpectedAWTEvent {
   protected enum ExpectedAWTEventType { Location, Size, Iconify, Deiconify, ZOrder }

   private static final int EVENT_MAX_AGE = 1000; // milliseconds

   private final long timestamp;
   private final ExpectedAWTEventType type;

   public ExpectedAWTEvent(ExpectedAWTEventType type) {
      timestamp = System.currentTimeMillis();
      this.type = type;
   }

   public ExpectedAWTEventType getType() {
      return type;
   }

   /**
    * Namely for the expected entries in a list of events,
    * but they can get stale.
    */
   public boolean isExpired(long eventTime) {
      // Age must exceed 1000 ms: an entry created at 5000 is expired at 6001 but not at 6000.
      return (eventTime - timestamp) > EVENT_MAX_AGE;
   }

   public final boolean matches(ExpectedAWTEventType pType, Object data) {
      return type == pType && dataMatches(data);
   }

   protected boolean dataMatches(Object data) {
      return true;
   }
}
