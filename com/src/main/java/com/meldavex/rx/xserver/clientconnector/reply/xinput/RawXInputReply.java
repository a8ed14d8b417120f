/*
 * Fixes the major opcode of every XInput reply to OpCode.XINPUT with a final override and narrows
 * getMinorOpCode to XInputOpCode for each subclass to supply; construction only forwards client
 * index and sequence.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"AbstractClassExtendsConcreteClass", "UnusedDeclaration"})
public abstract class RawXInputReply extends RawReply {
    protected RawXInputReply(final int clientIndex, long sequence) {
        super(clientIndex, sequence);
    }

    @Override
    public final OpCode getMajorOpCode() {
        return OpCode.XINPUT;
    }

    @Override
    @Nullable
    public abstract XInputOpCode getMinorOpCode();
}
