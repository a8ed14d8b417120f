/*
 * Carries the GLX GetUniformivARB reply as an immutable object: the base reply holds the client
 * index and sequence number, and single holds the integer result. The class annotation lets lookup
 * by the GLX major opcode and the minor opcode name find this type, and getMinorOpCode returns the
 * matching constant. Debug, equals and hashCode all run through the base class and then the result
 * object.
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

@ReplyProtocol(
        value = OpCode.GLX,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetUniformivARB"
)
public class RawGLGetUniformivReply extends RawGLXReply {

    @NotNull
    public final RawGLXNewSingleInteger single;

    /**
     * The result object is stored by reference with no null check; the NotNull annotation marks
     * the precondition that equals and hashCode rely on when they dereference it.
     */
    public RawGLGetUniformivReply(int clientIndex, long sequenceNumber, @NotNull RawGLXNewSingleInteger single) {
        super(clientIndex, sequenceNumber);
        this.single = single;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetUniformivARB;
    }

    @Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        single.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLGetUniformivReply that = (RawGLGetUniformivReply) obj;

        return single.equals(that.single);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + single.hashCode();
        return result;
    }
}
