/*
 * Wraps the GLX GetUniformfvARB reply, whose payload is one float-result object stored beside the
 * client index and sequence number kept by the base reply. The annotation and getMinorOpCode name
 * the same minor opcode, once as a string and once as an enum constant. Debug output, equality and
 * hashing defer to the payload after the base class.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetUniformfvARB")
public class RawGLGetUniformfvReply extends RawGLXReply {

    @NotNull
    public final RawGLXNewSingleFloat single;

    public RawGLGetUniformfvReply(int clientIndex, long sequenceNumber, @NotNull RawGLXNewSingleFloat single) {
        super(clientIndex, sequenceNumber);
        this.single = single;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetUniformfvARB;
    }

    @Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        single.debugString(t);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        // The cast cannot fail because the getClass check above already required the exact same
        // runtime class.
        RawGLGetUniformfvReply that = (RawGLGetUniformfvReply) obj;

        return single.equals(that.single);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With base hash h and payload hash p the result is 31*h + p, built from the same parts
        // equals compares, so equal replies hash alike.
        result = 31 * result + single.hashCode();
        return result;
    }
}
