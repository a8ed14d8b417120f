/*
 * Carries the GLX reply to GetActiveAttrib as three 32-bit values followed by a byte run. The
 * fixed part holds one padding slot, the CARD32 fields n, size and vartype, and two padding slots,
 * six in all; buf follows as CARD8 bytes. getMinorOpCode returns X_GLsop_GetActiveAttrib, matching
 * the annotation. equals and hashCode compare all four fields plus the superclass state, so two
 * replies with equal bytes in separate arrays are equal.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reply to GetActiveAttrib: count, size and type of the attribute, then n bytes of buf.
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetActiveAttrib")
public class RawGLGetActiveAttribARBReply extends RawGLXReply {
    /**
     * buf is kept by reference, not copied. n must equal buf.length, because the byte count is
     * read from n.
     */
    public RawGLGetActiveAttribARBReply(int clientIndex, long sequence, int n, int size, int vartype, byte[] buf) {
        super(clientIndex, sequence);
        this.n = n;
        this.size = size;
        this.vartype = vartype;
        this.buf = buf;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetActiveAttrib;
    }

    @Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // The debug labels differ from the field names: n prints as count, size as varsize and buf
        // as active attribute, and vartype is shown in hex rather than decimal.
        t.decimal("count", n);
        t.decimal("varsize", size);
        t.hexInt("vartype", vartype);
        t.array("active attribute", buf);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawGLGetActiveAttribARBReply that = (RawGLGetActiveAttribARBReply) o;
        return n == that.n &&
               size == that.size &&
               vartype == that.vartype &&
               Arrays.equals(buf, that.buf);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + n;
        result = 31 * result + size;
        // Example: a superclass hash of 7 with n, size and vartype all 1 gives 218, then 6759,
        // then 209530, before the buf hash is folded in.
        result = 31 * result + vartype;
        result = 31 * result + Arrays.hashCode(buf);
        return result;
    }

    @PAD32
    private static final int pad0 = 0;

    @CARD32
    public final int n;

    @CARD32
    public final int size;

    @CARD32
    public final int vartype;

    /**
     * These two slots bring the fixed part to six before buf, the same total as the other replies
     * in this package.
     */
    @PAD32(2)
    private final static int pad1 = 0;

    /**
     * n counts single bytes, not words, and pad=true rounds the run up to a 32-bit boundary.
     * For example, n 5 takes 8 bytes.
     */
    @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD8, pad = true)
    public final byte[] buf;
}
