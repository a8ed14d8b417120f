/*
 * Resolves a Xinerama request's detail byte to an envelope factory; the opcode parameter plays no
 * part in the choice.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.xinerama.XineramaIsActiveRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinerama.XineramaQueryScreensRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.xinerama.XineramaQueryVersionRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XineramaRequestVector implements IRequestVector {
   public static final XineramaRequestVector instance = new XineramaRequestVector();

   public IRequestFactory getFactory(OpCode opcode, byte detail) {
      // Only details 0, 4 and 5 have factories; 1, 2, 3 and anything above 5 fall to the default
      // and yield null, so no envelope can be built for them.
      switch (detail & 0xff) {
         case 0:
            return XineramaQueryVersionRequestEnvelope.factory;
         case 4:
            return XineramaIsActiveRequestEnvelope.factory;
         case 5:
            return XineramaQueryScreensRequestEnvelope.factory;
         default:
            return null;
      }
   }
}
