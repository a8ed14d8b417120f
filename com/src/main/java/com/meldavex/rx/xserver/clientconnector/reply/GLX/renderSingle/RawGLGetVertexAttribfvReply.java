/*
 * Holds the reply to a GLX GetVertexAttribfv request: a float-result payload plus the client index
 * and sequence number passed up to the base reply. Registration uses the class annotation's GLX
 * major opcode and minor opcode name, and getMinorOpCode hands back the same opcode as an enum
 * value. Debug output, equality and hashing each consult the base class and then the payload.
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

@ReplyProtocol(
        value = OpCode.GLX,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetVertexAttribfv"
)
public class RawGLGetVertexAttribfvReply extends RawGLXReply {

    @NotNull
    public final RawGLXNewSingleFloat single;


    /**
     * The payload is kept as given, without a null check; the NotNull annotation states the
     * precondition that equals and hashCode rely on.
     */
    public RawGLGetVertexAttribfvReply(int clientIndex, long sequenceNumber, @NotNull RawGLXNewSingleFloat single) {
        super(clientIndex, sequenceNumber);
        this.single = single;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetVertexAttribfv;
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

        RawGLGetVertexAttribfvReply that = (RawGLGetVertexAttribfvReply) obj;

        return single.equals(that.single);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + single.hashCode();
        return result;
    }
}
