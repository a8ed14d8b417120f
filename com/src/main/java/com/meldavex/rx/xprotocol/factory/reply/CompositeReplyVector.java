/*
 * Selects the Composite reply factory by the enum ordinal of the minor opcode and ignores the
 * major opcode. A request without a listed ordinal returns null.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.composite.CompositeGetOverlayWindowReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.composite.CompositeQueryVersionReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Demultiplexer for Composite reply envelopes.
 */
public final class CompositeReplyVector implements IReplyVector {
    public static final CompositeReplyVector instance = new CompositeReplyVector();


    @Override
    public IReplyFactory getFactory(final OpCode    majorOpCode,
                                    final Enum      minorOpCode) {
        // Only ordinals 0 and 7 have a factory here. For example, ordinal 3 returns null, and so
        // does a null minor opcode, which is mapped to -1.
        switch (minorOpCode != null  ?  minorOpCode.ordinal()  :  -1) {
            case 0 :
                return CompositeQueryVersionReplyEnvelope.factory;

            case 7 :
                return CompositeGetOverlayWindowReplyEnvelope.factory;


            default :
                return null;
        }
    }
}
