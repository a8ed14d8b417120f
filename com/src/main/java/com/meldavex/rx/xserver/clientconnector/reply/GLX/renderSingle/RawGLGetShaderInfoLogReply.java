/*
 * Holds the decoded reply to the GLX GetShaderInfoLog single request. It stores a 32-bit size and
 * the log text, and the connection and sequence number go to the RawGLXReply base. The STRING8
 * annotation on log names size as the expression for the string's length, so the two fields belong
 * together. debugReplyData prints the size in decimal and then the log. equals and hashCode cover
 * the base, size and log.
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
 * OpCode.GLX.X_GLsop_GetShaderInfoLog
 */
@ReplyProtocol(
        value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetShaderInfoLog")
public class RawGLGetShaderInfoLogReply extends RawGLXReply {

    /**
     * The padding fields are static constants that carry only their annotation and hold no
     * per-instance data.
     */
    @PAD32
    private final static int pad0 = 0;

    @INT32
    public final int size;
    @PAD32(4)
    final static int pad1 = 0;

    /**
     * The STRING8 length expression refers to the size field, so any reply built here should pass
     * a size that agrees with the string. This field must also be non-null, because equals and
     * hashCode call methods on it.
     */
    @NotNull
    @STRING8("that.size")
    public final String log;

    public RawGLGetShaderInfoLogReply(final int xConnectionID, final long sequenceNumber, final int size, @NotNull final String log) {
        super(xConnectionID, sequenceNumber);
        this.size = size;
        this.log = log;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetShaderInfoLog;
    }

    @Override
    public void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.decimal("size", size);
        t.string("log", log);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so subclasses never compare equal to this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        @NotNull RawGLGetShaderInfoLogReply that = (RawGLGetShaderInfoLogReply) o;
        // The cheap integer check comes first, and the string comparison runs only when the sizes
        // match.
        return size == that.size &&
                log.equals(that.log);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + size;
        // String.hashCode depends on content, so equal logs in separate String objects give the
        // same result.
        result = 31 * result + log.hashCode();
        return result;
    }
}
