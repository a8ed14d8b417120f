/*
 * Carries the GLX reply to a GenRenderbuffers request: a count n and renderbuffer ids, with the
 * client index and sequence held by the superclass. Its layout and methods match the framebuffer
 * reply field for field: one padding slot, n as INT32, four padding slots, then ids written as
 * CARD32 values counted by n. getMinorOpCode returns X_GLsop_GenRenderbuffers, matching the
 * annotation. equals and hashCode compare n and the contents of ids.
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

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GenRenderbuffers")
public class RawGLGenRenderbuffersReply extends RawGLXReply {
    /**
     * ids is not copied, and the count written before it comes from n, so the two must agree.
     */
    public RawGLGenRenderbuffersReply(int clientIndex, long sequence, int n, int[] ids) {
        super(clientIndex, sequence);
        this.n = n;
        this.ids = ids;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GenRenderbuffers;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("n", n);
        t.array("ids", ids);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawGLGenRenderbuffersReply that = (RawGLGenRenderbuffersReply) o;
        return n == that.n &&
               Arrays.equals(ids, that.ids);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + n;
        result = 31 * result + Arrays.hashCode(ids);
        return result;
    }

    @PAD32
    private static final int pad0 = 0;

    @INT32
    public final int n;

    @PAD32(4)
    private static final int pad = 0;

    /**
     * With n 2, ids occupies eight bytes after the fixed part; Arrays.equals in equals treats two
     * null arrays as equal.
     */
    @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD32)
    public final int[] ids;
}
