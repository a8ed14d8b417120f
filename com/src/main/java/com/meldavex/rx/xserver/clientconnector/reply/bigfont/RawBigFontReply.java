/*
 * Common base for BigFont extension replies: it fixes the major opcode to BIG_FONT as a final
 * method, and narrows the minor opcode type to BigFontOpCode, declared nullable for subclasses.
 */
package com.meldavex.rx.xserver.clientconnector.reply.bigfont;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.bigfont.protocol.BigFontOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawBigFontReply extends RawReply {
    protected RawBigFontReply(final int clientIndex, final long sequence) {
        super(clientIndex, sequence);
    }

    @Override
    public final OpCode getMajorOpCode() {
        return OpCode.BIG_FONT;
    }

    @Override
    public abstract @Nullable BigFontOpCode getMinorOpCode();
}
