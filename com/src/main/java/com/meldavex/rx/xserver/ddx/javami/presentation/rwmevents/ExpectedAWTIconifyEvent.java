/*
 * Expectation of an iconify, matched on type alone with no data.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents;

public class ExpectedAWTIconifyEvent extends ExpectedAWTEvent {
   public ExpectedAWTIconifyEvent() {
      super(ExpectedAWTEventType.Iconify);
   }
}
