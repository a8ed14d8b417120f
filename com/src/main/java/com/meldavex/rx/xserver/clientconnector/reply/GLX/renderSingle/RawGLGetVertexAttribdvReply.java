/*
 * Represents the GLX GetVertexAttribdv reply, whose payload is one double-result object alongside
 * the client index and sequence number the base reply stores. It names its minor opcode twice: as
 * text in the class annotation and as an enum constant in getMinorOpCode. Debug output, equality
 * and hashing are routed through the payload after the base class.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleDouble;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
        value = OpCode.GLX,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetVertexAttribdv"
)
public class RawGLGetVertexAttribdvReply extends RawGLXReply {

    @NotNull
    public final RawGLXNewSingleDouble single;

    public RawGLGetVertexAttribdvReply(int clientIndex, long sequenceNumber, @NotNull RawGLXNewSingleDouble single) {
        super(clientIndex, sequenceNumber);
        this.single = single;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetVertexAttribdv;
    }

    @Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        single.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // super.equals runs before the payload comparison, so two replies with equal payloads
        // still differ if the base class judges them different.
        if (!super.equals(obj)) return false;

        RawGLGetVertexAttribdvReply that = (RawGLGetVertexAttribdvReply) obj;

        return single.equals(that.single);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, a base hash of 2 and a payload hash of 3 give 31*2+3 = 65.
        result = 31 * result + single.hashCode();
        return result;
    }
}
