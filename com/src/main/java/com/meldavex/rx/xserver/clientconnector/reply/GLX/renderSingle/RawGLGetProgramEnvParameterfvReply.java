/*
 * Models the GLX GetProgramEnvParameterfv reply: two INT32 values, retval and size, then four
 * padding words and one FLOAT32 param, in the order set by the field annotations. debugReplyData
 * prints only param. equals and hashCode cover retval, size and param on top of the base reply.
 * The float is compared and hashed through its bit pattern so that the two methods agree.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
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
 * Reply to GLX GetProgramEnvParameterfv: retval, size, four padding words
 * and a FLOAT32 param.
 */
@ReplyProtocol(value = OpCode.GLX,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetProgramEnvParameterfv")
public class RawGLGetProgramEnvParameterfvReply extends RawGLXReply {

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

    @FLOAT32
    public final float param;

    public RawGLGetProgramEnvParameterfvReply(int clientIndex, long sequence, int retval, int size, float param) {
        super(clientIndex, sequence);
        this.param = param;

        this.retval = retval;
        this.size = size;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetProgramEnvParameterfv;
    }

    @Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Only param is printed; retval and size do not appear in the debug output.
        t.float32("param", param);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLGetProgramEnvParameterfvReply that = (RawGLGetProgramEnvParameterfvReply) o;

        if (retval != that.retval) return false;
        if (size != that.size) return false;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        return Float.compare(that.param, param) == 0;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + retval;
        result = 31 * result + size;
        // Both zeros pass the != test as equal and hash to 0; any other value hashes to its bit
        // pattern, e.g. 1.0f gives 0x3F800000.
        result = 31 * result + (param != +0.0f ? Float.floatToIntBits(param) : 0);
        return result;
    }
}
