/*
 * Holds a GLX reply to the X_GLsop_GetTexEnviv minor opcode whose body is a single
 * RawGLXNewSingleInteger value. The annotation and getMinorOpCode both name that opcode constant.
 * Debug output hands the builder to the value's own debugString. Equality and hashing add the
 * value to the inherited state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetTexEnviv")
public class RawGLGetTexEnvivReply extends RawGLXReply {
    /**
     * The sole instance field; it is final and annotated non-null, and equals, hashCode and
     * debugReplyData all dereference it without a null check.
     */
    @NotNull
    public final RawGLXNewSingleInteger single;

    public RawGLGetTexEnvivReply(int clientID, long sequenceNumber, @NotNull RawGLXNewSingleInteger single) {
        super(clientID, sequenceNumber);
        this.single = single;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetTexEnviv;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        single.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLGetTexEnvivReply that = (RawGLGetTexEnvivReply) o;

        return single.equals(that.single);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + single.hashCode();
        return result;
    }
}
