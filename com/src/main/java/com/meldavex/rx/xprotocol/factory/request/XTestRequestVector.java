/*
 * Maps the detail byte of an XTEST request to the factory that builds its envelope, with one case
 * for each minor request numbered 0 to 3.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.xtest.XtestCompareCursorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xtest.XtestFakeInputRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xtest.XtestGetVersionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xtest.XtestGrabControlRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Holds no state; the shared instance is the one XRequestVector registers under OpCode.XTEST.
 */
public final class XTestRequestVector implements IRequestVector {
   public static final XTestRequestVector instance = new XTestRequestVector();

   /**
    * The opcode argument is ignored; any detail outside 0..3 returns null, which createEnvelope
    * turns into an IllegalStateException.
    */
   public IRequestFactory getFactory(OpCode opcode, byte detail) {
      switch (detail & 0xff) {
         case 0:
            return XtestGetVersionRequestEnvelope.factory;
         case 1:
            return XtestCompareCursorRequestEnvelope.factory;
         case 2:
            return XtestFakeInputRequestEnvelope.factory;
         case 3:
            return XtestGrabControlRequestEnvelope.factory;
         default:
            return null;
      }
   }
}
