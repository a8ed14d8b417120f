/*
 * Maps a BIG-FONT request's minor opcode to the factory for its reply. The lookup uses only the
 * enum ordinal of minorOpCode; majorOpCode is not read.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.bigfont.BigFontQueryFontReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.bigfont.BigFontQueryVersionReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Demultiplexer for BIG-FONT reply envelopes.
 */
public final class BigFontReplyVector implements IReplyVector
{
    /**
     * Single shared instance. The class has no fields, so one object serves every lookup.
     */
    public static final BigFontReplyVector instance = new BigFontReplyVector();


    @Override
    public IReplyFactory getFactory(final OpCode    majorOpCode,
                                   final Enum      minorOpCode)
    {
        // A null minor opcode becomes -1, which no case matches, so the call returns null instead
        // of throwing.
        switch (minorOpCode != null  ?  minorOpCode.ordinal()  :  -1)
        {
            case 0 :
                return BigFontQueryVersionReplyEnvelope.factory;

            case 1 :
                return BigFontQueryFontReplyEnvelope.factory;

            default :
                return null;
        }
    }
}
