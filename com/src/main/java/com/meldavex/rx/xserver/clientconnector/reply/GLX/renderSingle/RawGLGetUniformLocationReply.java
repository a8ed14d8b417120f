/*
 * Represents the reply to a GLX GetUniformLocationARB single request, carrying a location and a
 * size as two 32-bit ints beside the client index and sequence number held by the base reply. The
 * field annotations describe the wire layout, and the class annotation ties the type to its GLX
 * minor opcode. The debug, equality and hash methods all read the same two fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
        value = OpCode.GLX,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetUniformLocationARB"
)
public class RawGLGetUniformLocationReply extends RawGLXReply {

    /**
     * Annotated as unsigned CARD32 but held in a signed int, so a stored value above 2147483647
     * reads back as negative; debug output labels it location.
     */
    @CARD32
    public final int retval;
    @INT32
    public final int size;

    @PAD32(4)
    private static final int pad = 0;


    public RawGLGetUniformLocationReply(int clientIndex, long sequenceNumber, int retval, int size) {
        super(clientIndex, sequenceNumber);
        this.retval = retval;
        this.size = size;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetUniformLocationARB;
    }

    @Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("location", retval);
        t.decimal("size", size);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLGetUniformLocationReply that = (RawGLGetUniformLocationReply) obj;

        if (retval != that.retval) return false;
        return size == that.size;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a base hash of 1, retval 5 and size 1, this gives 31*1+5 = 36, then 36*31+1 = 1117;
        // int overflow simply wraps.
        result = 31 * result + retval;
        result = 31 * result + size;
        return result;
    }
}
