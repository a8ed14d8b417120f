/*
 * Chooses the Render reply factory by the enum ordinal of the minor opcode and leaves the major
 * opcode unused. A null minor opcode is mapped to -1 and yields null.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.render.RenderQueryFiltersReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.render.RenderQueryPictFormatsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.render.RenderQueryPictIndexValuesReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.render.RenderQueryVersionReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Demultiplexer for Render reply envelopes.
 */
public final class RenderReplyVector implements IReplyVector
{
    /**
     * Single shared instance; the class holds no state.
     */
    public static final RenderReplyVector instance = new RenderReplyVector();


    @Override
    public IReplyFactory getFactory(final OpCode    majorOpCode,
                                   final Enum      minorOpCode)
    {
        // Ordinals 0 to 2 are consecutive, then nothing is handled until 29. For example, ordinal
        // 5 returns null while 29 returns RenderQueryFiltersReplyEnvelope.factory.
        switch (minorOpCode != null  ?  minorOpCode.ordinal()  :  -1)
        {
            case 0 :
                return RenderQueryVersionReplyEnvelope.factory;

            case 1 :
                return RenderQueryPictFormatsReplyEnvelope.factory;

            case 2 :
                 return RenderQueryPictIndexValuesReplyEnvelope.factory;

            case 29 :
                 return RenderQueryFiltersReplyEnvelope.factory;

            default :
                return null;
        }
    }
}
