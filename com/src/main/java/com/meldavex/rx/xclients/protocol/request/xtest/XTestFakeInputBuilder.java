/*
 * Builds an XTEST FakeInput request for one fake event type and sends it without waiting for a
 * reply. The event type is fixed at construction. Setters overwrite the detail, position and
 * root-window fields and return the builder for chaining. send() may be called again, and each
 * call uses a new sequence number with the current field values.
 */
package com.meldavex.rx.xclients.protocol.request.xtest;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xtest.RawFAKEEVENT;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestFakeInputRequest;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XtestFakeEventType;

public class XTestFakeInputBuilder extends BuilderBase {

   private final RawFAKEEVENT fakeEventType;
   private int subDetail;
   /**
    * Never changed after the constructor, so every request carries a zero delay timestamp.
    */
   private RawTIMESTAMP delayTime;
   private RawWINDOW rootMotionNotify;
   private int xPosition;
   private int yPosition;

   public XTestFakeInputBuilder(final XServerClient client, final XtestFakeEventType type) {
      super(client);
      // The wire code is the enum ordinal, so the order of the XtestFakeEventType constants
      // decides the number sent.
      this.fakeEventType = new RawFAKEEVENT((short) type.ordinal());
      // These defaults give detail 0, no delay, window id 0 and position (0, 0) for any field the
      // caller leaves unset.
      subDetail = 0;
      delayTime = new RawTIMESTAMP(0);
      rootMotionNotify = new RawWINDOW(0);
      xPosition = 0;
      yPosition = 0;
   }

   /**
    * setKeyCode, setButtonNumber and setSubDetail all write subDetail, so whichever is called last
    * wins.
    */
   public XTestFakeInputBuilder setKeyCode(final int code) {
      this.subDetail = code;
      return this;
   }

   public XTestFakeInputBuilder setButtonNumber(final int code) {
      this.subDetail = code;
      return this;
   }

   public XTestFakeInputBuilder setXPosition(final int x) {
      this.xPosition = x;
      return this;
   }

   public XTestFakeInputBuilder setYPosition(final int y) {
      this.yPosition = y;
      return this;
   }

   // You should be using the other more specific setter methods
   public XTestFakeInputBuilder setSubDetail(final int aDetail) {
      this.subDetail = aDetail;
      return this;
   }

   /**
    * The raw id is wrapped unchanged as a RawWINDOW; no check is made that the window exists.
    */
   public XTestFakeInputBuilder setRootMotionNotify(final int xid) {
      this.rootMotionNotify = new RawWINDOW(xid);
      return this;
   }

   public void send() {
      final RawXtestFakeInputRequest request =
         new RawXtestFakeInputRequest(client.getClientIndex(),
                                      client.getNextSequenceNumber(),
                                      this.fakeEventType,
                                      this.subDetail,
                                      this.delayTime,
                                      this.rootMotionNotify,
                                      this.xPosition,
                                      this.yPosition);

      client.sendRequest(request);
   }
}
