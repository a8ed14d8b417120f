/*
 * Holds the decoded reply to the GLX GetShaderSourceARB single request. It stores a 32-bit size
 * and the shader source text, and the RawGLXReply base keeps the connection and sequence number.
 * The STRING8 annotation on src uses size as its length expression. debugReplyData prints the
 * source text. equals and hashCode are built from the base result, size and src.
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

/**
 * { req :: reply }
 * OpCode.GLX.X_GLsop_GetShaderSourceARB
 */
@ReplyProtocol(
        value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetShaderSourceARB")
public class RawGLGetShaderSourceReply extends RawGLXReply {

    /**
     * The padding fields are static annotated constants. They describe layout only and take no
     * part in equality or hashing.
     */
    @PAD32
    private final static int pad0 = 0;

    @INT32
    public final int size;

    @PAD32(4)
    private final static int pad1 = 0;

    /**
     * The STRING8 length expression names the size field, so callers should build the reply with a
     * size that agrees with this string. The string must be non-null, because equals and hashCode
     * dereference it.
     */
    @NotNull
    @STRING8("that.size")
    public final String src;

    public RawGLGetShaderSourceReply(final int xConnectionID, final long sequenceNumber, final int size, @NotNull final String src) {
        super(xConnectionID, sequenceNumber);
        this.size = size;
        this.src = src;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetShaderSourceARB;
    }

    @Override
    public void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.string("source", src);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so an object of another class, including a
        // subclass, never compares equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        @NotNull RawGLGetShaderSourceReply that = (RawGLGetShaderSourceReply) o;
        // The size check comes first, so replies with different sizes are rejected without
        // comparing the strings.
        return size == that.size &&
                src.equals(that.src);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + size;
        // The hash covers the same fields as equals, so equal replies get equal hashes. For a base
        // hash of 0, size 2 and src of hash 5, the result is 31*(31*0+2)+5 = 67.
        result = 31 * result + src.hashCode();
        return result;
    }
}
