/*
 * Expectation of a move, matched only when the reported location equals the stored Point.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents;

import java.awt.Point;

public class ExpectedAWTLocationEvent extends ExpectedAWTEvent {
   private final Point location;

   public ExpectedAWTLocationEvent(Point location) {
      super(ExpectedAWTEventType.Location);
      this.location = location;
   }

   /**
    * Point.equals compares coordinates, so null or a non-Point argument never matches.
    */
   @Override
   protected boolean dataMatches(Object data) {
      //noinspection SuspiciousMethodCalls
      return location.equals(data);
   }
}
