/*
 * Expectation of a stacking change, matched on type alone with no data.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents;

public class ExpectedAWTZOrderEvent extends ExpectedAWTEvent {
   public ExpectedAWTZOrderEvent() {
      super(ExpectedAWTEventType.ZOrder);
   }
}
