/*
 * Chooses the Damage reply factory from the ordinal of the minor opcode alone. Only ordinal 0 maps
 * to a factory.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.damage.DamageQueryVersionReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Demultiplexer for Damage reply envelopes.
 */
public final class DamageReplyVector implements IReplyVector {
    public static final DamageReplyVector instance = new DamageReplyVector();


    @Override
    public IReplyFactory getFactory(final OpCode    majorOpCode,
                                    final Enum      minorOpCode) {
        // A null minor opcode is turned into -1, so the switch reaches the default and returns
        // null.
        switch (minorOpCode != null  ?  minorOpCode.ordinal()  :  -1) {
            case 0 :
                return DamageQueryVersionReplyEnvelope.factory;

            default :
                return null;
        }
    }
}
