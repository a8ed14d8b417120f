/*
 * Holds the GLX reply for X_GLsop_GetColorTableParameterfv, with the returned values wrapped in a
 * single RawGLXNewSingleFloat. Debug output, equality and hashing each defer to that object after
 * the base reply's own handling.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetColorTableParameterfv")
public class RawGLGetColorTableParameterfvReply extends RawGLXReply {

    /* Color table parameter values */
    @NotNull public final RawGLXNewSingleFloat single;

    public RawGLGetColorTableParameterfvReply(final int clientIndex, final long sequence, @NotNull final RawGLXNewSingleFloat single) {
        super(clientIndex, sequence);
        this.single = single;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetColorTableParameterfv;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        // The output format is decided by RawGLXNewSingleFloat.debugString, not by this class.
        single.debugString(t);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawGLGetColorTableParameterfvReply that = (RawGLGetColorTableParameterfvReply) o;

        // This is reached only when both objects are exactly this class and the base fields match.
        // The result then rests on RawGLXNewSingleFloat.equals.
        return single.equals(that.single);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Computes 31 times the base hash plus the wrapped object's hash. It stays consistent with
        // equals only while RawGLXNewSingleFloat keeps its own equals and hashCode in step.
        result = 31 * result + single.hashCode();
        return result;
    }

}
