/*
 * Holds the decoded reply to the GLX GetQueryObjectuiv single request. All of its reply data is
 * one RawGLXNewSingleInteger value, and the connection and sequence number stay in the RawGLXReply
 * base. Debug output goes through that value's debugString. equals and hashCode first apply the
 * base class check and then the value's own methods.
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

/**
 * { req :: reply }
 * OpCode.GLX.X_GLsop_GetQueryObjectuiv
 */
@ReplyProtocol(
        value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetQueryObjectuiv")
public class RawGLGetQueryObjectuivReply extends RawGLXReply {

    /**
     * This must not be null, because equals, hashCode and debugReplyData all dereference it with
     * no null check.
     */
    @NotNull
    public final RawGLXNewSingleInteger single;


    public RawGLGetQueryObjectuivReply(final int xConnectionID, final long sequenceNumber, @NotNull final RawGLXNewSingleInteger single) {
        super(xConnectionID, sequenceNumber);
        this.single = single;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetQueryObjectuiv;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        single.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so a reply of a different class never matches,
        // even one carrying an equal single value.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        @NotNull RawGLGetQueryObjectuivReply that = (RawGLGetQueryObjectuivReply) o;
        return single.equals(that.single);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // This combines the base hash with the value's hash using the same parts that equals
        // compares, which keeps equal replies at equal hashes.
        result = 31 * result + single.hashCode();
        return result;
    }
}
