/*
 * Returns the MITSundry reply factory for a minor opcode ordinal; the major opcode is not read.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.mitsundry.MITSundryGetBugModeReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Demultiplexer for MITSundry reply envelopes.
 */
public final class MITSundryReplyVector implements IReplyVector
{
    public static final MITSundryReplyVector instance = new MITSundryReplyVector();


    @Override
    public IReplyFactory getFactory(final OpCode    majorOpCode,
                                   final Enum      minorOpCode)
    {
        // Only ordinal 1 has a factory. Ordinal 0, any other value, and a null minor opcode
        // (mapped to -1) all return null.
        switch (minorOpCode != null  ?  minorOpCode.ordinal()  :  -1)
        {
            case 1 :
                return MITSundryGetBugModeReplyEnvelope.factory;

            default :
                return null;
        }
    }
}
