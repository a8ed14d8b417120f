/*
 * Finds the Shape extension reply factory for a request from the ordinal of its minor opcode.
 * majorOpCode is not consulted, and an unmatched or null minor opcode returns null.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.shape.ShapeGetRectanglesReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.shape.ShapeInputSelectedReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.shape.ShapeQueryExtentsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.shape.ShapeQueryVersionReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Demultiplexer for building reply factories for the Shape extension.
 */
public final class ShapeReplyVector implements IReplyVector
{
    public static final ShapeReplyVector instance = new ShapeReplyVector();


    @Override
    public IReplyFactory getFactory(final OpCode      majorOpCode,
                                    final Enum        minorOpCode)
    {
        // A null minor opcode is mapped to -1, which no case matches.
        switch (minorOpCode != null  ?  minorOpCode.ordinal()  :  -1)
        {
            // The handled ordinals are 0, 5, 7 and 8. For example, ordinal 6 falls to the default
            // and returns null.
            case 0 :
                return ShapeQueryVersionReplyEnvelope.factory;

            case 5 :
                return ShapeQueryExtentsReplyEnvelope.factory;

            case 7 :
                return ShapeInputSelectedReplyEnvelope.factory;

            case 8 :
                return ShapeGetRectanglesReplyEnvelope.factory;

            default :
                return null;
        }
    }
}
