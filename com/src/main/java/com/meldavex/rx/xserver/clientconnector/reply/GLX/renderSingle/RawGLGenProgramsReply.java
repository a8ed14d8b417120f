/*
 * Carries the GLX reply to a GenProgramsARB request: a count n followed by program names.
 * @ReplyProtocol and getMinorOpCode both name X_GLsop_GenProgramsARB. The layout mirrors the
 * framebuffer and renderbuffer replies: one padding slot, n, four padding slots, then the array
 * sized by n. equals and hashCode cover n and programs on top of the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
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

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GenProgramsARB")
public class RawGLGenProgramsReply extends RawGLXReply {
    /**
     * programs is kept by reference, and the array length expression reads n, so n has to match
     * programs.length.
     */
    public RawGLGenProgramsReply(int clientIndex, long sequence, int n, int[] programs) {
        super(clientIndex, sequence);
        this.n = n;
        this.programs = programs;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GenProgramsARB;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.array("programs", programs);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawGLGenProgramsReply that = (RawGLGenProgramsReply) o;
        return n == that.n &&
               Arrays.equals(programs, that.programs);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + n;
        // Arrays.hashCode hashes element contents, so two replies holding equal but distinct
        // arrays hash alike, consistent with Arrays.equals in equals.
        result = 31 * result + Arrays.hashCode(programs);
        return result;
    }

    @PAD32
    private static final int pad0 = 0;

    @INT32
    public final int n;

    @PAD32(4)
    private static final int pad1 = 0;

    /**
     * Each int is written as a CARD32 and the count is read from n; with n 3, twelve bytes follow
     * the fixed part.
     */
    @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD32)
    public final int[] programs;
}
