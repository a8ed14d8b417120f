/*
 * Models the server's reply to the GLX GetPixelMapusv single request, passing the client index and
 * sequence to RawGLXReply and adding one short-typed payload object. getMinorOpCode ties each
 * instance to its minor opcode, debugReplyData hands the payload to the debug builder, and equals
 * and hashCode both combine the base class result with the payload.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleShort;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reply to GLX GetPixelMapusv, carrying a single short payload.
 */
@ReplyProtocol(value = OpCode.GLX,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetPixelMapusv")
public class RawGLGetPixelMapusvReply extends RawGLXReply {

    @NotNull
    public final RawGLXNewSingleShort single;

    public RawGLGetPixelMapusvReply(int clientIndex, long sequence, @NotNull RawGLXNewSingleShort single) {
        super(clientIndex, sequence);
        this.single = single;
    }

    // creates a reply with an empty single payload
    public RawGLGetPixelMapusvReply(int clientIndex, long sequenceNumber) {
        super(clientIndex, sequenceNumber);
        // Builds the payload from zeros and a null third argument so that single is populated and
        // equals, hashCode and debugReplyData can dereference it without a null check.
        single = new RawGLXNewSingleShort(0, 0, null);
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetPixelMapusv;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        single.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of any subclass never equals an instance of
        // this class, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLGetPixelMapusvReply that = (RawGLGetPixelMapusvReply) o;

        return single.equals(that.single);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes in exactly the parts equals compares, so two equal replies always produce the same
        // hash.
        result = 31 * result + single.hashCode();
        return result;
    }
}
