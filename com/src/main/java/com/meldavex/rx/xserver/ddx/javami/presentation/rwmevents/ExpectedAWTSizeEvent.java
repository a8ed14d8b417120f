/*
 * Expectation of a resize, matched only when the reported size equals the stored Dimension.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents;

import java.awt.Dimension;

public class ExpectedAWTSizeEvent extends ExpectedAWTEvent {
   private final Dimension size;

   public ExpectedAWTSizeEvent(Dimension size) {
      super(ExpectedAWTEventType.Size);
      this.size = size;
   }

   /**
    * Dimension.equals compares width and height, so null or other types never match.
    */
   @Override
   protected boolean dataMatches(Object data) {
      //noinspection SuspiciousMethodCalls
      return size.equals(data);
   }
}
