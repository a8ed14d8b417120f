/*
 * Expectation of a deiconify, matched on type alone with no data.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents;

public class ExpectedAWTDeiconifyEvent extends ExpectedAWTEvent {
   public ExpectedAWTDeiconifyEvent() {
      super(ExpectedAWTEventType.Deiconify);
   }
}
