/*
 * Holds a GLX reply that carries one string result. The class annotation tags it with the GLX
 * major opcode and the X_GLsop_GetString minor opcode. The annotated fields give the reply body in
 * declaration order: a 32-bit pad, the 32-bit count n, a PAD32(4) padding entry, then an 8-bit
 * string. Instances are immutable, and equality and hashing cover the inherited state plus n and
 * str.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetString")
public class RawGLGetStringReply extends RawGLXReply {
    @PAD32
    private static final int pad=0;

    @INT32
    public final int n;

    @PAD32(4)
    private static final int pad2 = 0;

    /**
     * The length expression reads field n of the same object, which ties the string's declared
     * length to n, so the caller must pass an n that matches str.
     */
    @STRING8("that.n")
    @NotNull
    public final String str;

    public RawGLGetStringReply(int clientID, long sequenceNumber, int n, @NotNull String str) {
        super(clientID, sequenceNumber);
        this.n = n;
        this.str = str;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        // The annotation's minorOpcode string names this same constant, so changing one without
        // the other leaves them disagreeing.
        return GLXOpCode.X_GLsop_GetString;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.string("string", str);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLGetStringReply that = (RawGLGetStringReply) o;

        if (n != that.n) return false;
        return (str.equals(that.str));
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + n;
        result = 31 * result + str.hashCode();
        return result;
    }
}
