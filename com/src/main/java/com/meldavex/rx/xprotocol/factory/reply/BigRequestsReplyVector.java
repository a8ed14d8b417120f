/*
 * Looks up the reply factory for a BigRequests request from the ordinal of its minor opcode and
 * ignores the major opcode. Only ordinal 0 has a factory.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.bigrequests.BigRequestsEnableReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Demultiplexer for BigRequests reply envelopes.
 */
public final class BigRequestsReplyVector implements IReplyVector
{
    public static final BigRequestsReplyVector instance = new BigRequestsReplyVector();


    @Override
    public IReplyFactory getFactory(final OpCode    majorOpCode,
                                   final Enum      minorOpCode)
    {
        // A null minor opcode maps to -1 and falls to the default, which gives null.
        switch (minorOpCode != null  ?  minorOpCode.ordinal()  :  -1)
        {
            case 0 :
                return BigRequestsEnableReplyEnvelope.factory;

            default :
                return null;
        }
    }
}
