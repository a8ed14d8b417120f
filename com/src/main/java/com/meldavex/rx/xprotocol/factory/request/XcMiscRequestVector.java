/*
 * Picks the envelope factory for an XcMisc request from its detail byte, mapping values 0, 1 and 2
 * and returning null for the rest.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.xcmisc.XcMiscGetVersionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xcmisc.XcMiscGetXidListRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xcmisc.XcMiscGetXidRangeRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XcMiscRequestVector implements IRequestVector {
   public static final XcMiscRequestVector instance = new XcMiscRequestVector();

   public IRequestFactory getFactory(OpCode opcode, byte detail) {
      // The 0xff mask widens the signed byte to 0..255, so byte 0x82 compares as 130 and hits the
      // default.
      switch (detail & 0xff) {
         case 0:
            return XcMiscGetVersionRequestEnvelope.factory;
         case 1:
            return XcMiscGetXidRangeRequestEnvelope.factory;
         case 2:
            return XcMiscGetXidListRequestEnvelope.factory;
         default:
            return null;
      }
   }
}
