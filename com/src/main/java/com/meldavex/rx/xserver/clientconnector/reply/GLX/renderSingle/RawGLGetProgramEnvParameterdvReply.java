/*
 * Models the GLX GetProgramEnvParameterdv reply: two INT32 values, retval and size, then four
 * padding words and one FLOAT64 param. Field annotations give the wire order. debugReplyData
 * prints only param. equals and hashCode cover retval, size and param on top of the base reply,
 * with the double handled bitwise so that hash and equality stay consistent.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reply to GLX GetProgramEnvParameterdv: retval, size, four padding words
 * and a FLOAT64 param.
 */
@ReplyProtocol(value = OpCode.GLX,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetProgramEnvParameterdv")
public class RawGLGetProgramEnvParameterdvReply extends RawGLXReply {
    @INT32
    public final int retval;
    @INT32
    public final int size;
    /**
     * Static, so it takes no part in equals or hashCode; its annotation alone reserves four 32-bit
     * padding words before param.
     */
    @PAD32(4)
    private static final int pad = 0;
    @FLOAT64
    public final double param;

    public RawGLGetProgramEnvParameterdvReply(int clientIndex, long sequence, int retval, int size, double param) {
        super(clientIndex, sequence);
        this.param = param;
        this.retval = retval;
        this.size = size;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetProgramEnvParameterdv;
    }

    @Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Only param is printed; retval and size do not appear in the debug output.
        t.float64("param", param);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLGetProgramEnvParameterdvReply that = (RawGLGetProgramEnvParameterdvReply) o;

        if (retval != that.retval) return false;
        if (size != that.size) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return Double.compare(that.param, param) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + retval;
        result = 31 * result + size;
        long temp;
        // Because -0.0 == +0.0 in Java, both zeros hash to 0; 0.0 and -0.0 still compare unequal
        // in equals, which is allowed.
        temp = param != +0.0d ? Double.doubleToLongBits(param) : 0L;
        // Folds the 64-bit pattern into an int by xoring the high and low halves; for 1.0 the bits
        // 0x3FF0000000000000 fold to 0x3FF00000.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
