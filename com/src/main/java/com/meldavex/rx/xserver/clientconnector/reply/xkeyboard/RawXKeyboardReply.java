/*
 * Makes the major opcode OpCode.X_KEYBOARD final for every subclass and passes client index and
 * sequence straight to RawReply.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

/**
 * Class RawXKeyboardReply represents base class for xkeyboard extension replies.
 */
@SuppressWarnings({
        "UnusedDeclaration", "AbstractClassExtendsConcreteClass",
        "UnusedDeclaration"
})
public abstract class RawXKeyboardReply extends RawReply {
    protected RawXKeyboardReply(final int clientIndex, long sequence) {
        super(clientIndex, sequence);
    }

    @Override
    public final OpCode getMajorOpCode() {
        return OpCode.X_KEYBOARD;
    }

    // Declared abstract again with the narrower XKeyboardOpCode return type, so each concrete
    // reply must name its own minor opcode.
    @Nullable
    @Override
    public abstract XKeyboardOpCode getMinorOpCode();
}
