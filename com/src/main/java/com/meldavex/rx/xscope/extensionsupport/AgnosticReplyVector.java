/*
 * Answers every reply lookup with a fresh AgnosticReplyFactory for the given opcode pair, so no
 * reply is left without a factory; instance is a shared copy with no state.
 */
package com.meldavex.rx.xscope.extensionsupport;

import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xprotocol.factory.reply.IReplyVector;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class AgnosticReplyVector implements IReplyVector {
    public static final AgnosticReplyVector instance = new AgnosticReplyVector();

    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    public IReplyFactory getFactory(OpCode majorOpCode, Enum minorOpCode) {
        return new AgnosticReplyFactory(majorOpCode, minorOpCode);
    }
}
