/*
 * A reply vector that never supplies a factory. getFactory ignores both arguments and returns null
 * for every opcode pair, including null ones.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public class EmptyReplyVector implements IReplyVector
{
    public static final EmptyReplyVector instance = new EmptyReplyVector();


    @Override
    @Nullable
    public IReplyFactory getFactory(final OpCode    majorOpCode,
                                    final Enum      minorOpCode)
    {
        return null;
    }
}
