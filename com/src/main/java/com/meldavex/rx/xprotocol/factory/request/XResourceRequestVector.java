/*
 * Maps the request's detail byte to a request factory; only detail 0 has one.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.xresource.XResourceQueryVersionRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XResourceRequestVector implements IRequestVector {
   public static final XResourceRequestVector instance = new XResourceRequestVector();

   public IRequestFactory getFactory(OpCode opcode, byte detail) {
      // Masking reads detail as unsigned: byte -1 becomes 255 and returns null.
      switch (detail & 0xff) {
         case 0:
            return XResourceQueryVersionRequestEnvelope.factory;
         default:
            return null;
      }
   }
}
