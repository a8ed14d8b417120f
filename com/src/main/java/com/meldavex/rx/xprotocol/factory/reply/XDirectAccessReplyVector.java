/*
 * Maps the minor opcode ordinal of an XDirectAccess request to its reply factory without reading
 * the major opcode.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.xDirectAccess.XDirectAccessQueryVersionReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Demultiplexer for XDirectAccess reply envelopes.
 */
public final class XDirectAccessReplyVector implements IReplyVector {
    public static final XDirectAccessReplyVector instance = new XDirectAccessReplyVector();


    @Override
    public IReplyFactory getFactory(final OpCode    majorOpCode,
                                    final Enum      minorOpCode) {
      // Only ordinal 1 has a factory. Ordinal 0, any other value, and a null minor opcode (mapped
      // to -1) return null.
      switch (minorOpCode != null  ?  minorOpCode.ordinal()  :  -1) {
            case 1 :
                return XDirectAccessQueryVersionReplyEnvelope.factory;

            default :
                return null;
        }
    }
}
