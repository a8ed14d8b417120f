/*
 * Models the reply to a GLX X_GLsop_IsRenderbuffer request as one signed 32-bit result for a given
 * client and request sequence. The annotations map its fields onto the wire, and the overrides
 * give the minor opcode, a boolean debug rendering and equality by value.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is a Java class implementation for Reply to X_GLsop_IsRenderbuffer.
 * 
 */
@ReplyProtocol(
  value = OpCode.GLX,
  minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
  minorOpcode = "X_GLsop_IsRenderbuffer"
)
public class RawGLIsRenderbufferReply extends RawGLXReply {
	@INT32
    public final int ret;

    @PAD32(value=5)
    private final static int pad=0;

    /**
     * clientIndex and sequence are passed to RawGLXReply, and ret is kept exactly as the caller
     * supplied it.
     */
    public RawGLIsRenderbufferReply(int clientIndex, long sequence, int ret) {
        super(clientIndex, sequence);
        this.ret=ret;
    }

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_IsRenderbuffer;
	}
	
	@Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Collapses ret to a boolean for display: 0 shows false, while any nonzero value such as
        // -1 shows true.
        t.tboolean("ret", ret!=0);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Compares inherited state first, so ret is compared only when the base fields already
        // match.
        if (!super.equals(o)) return false;

        RawGLIsRenderbufferReply that = (RawGLIsRenderbufferReply) o;

        return ret == that.ret;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ret;
        // Example: a base hash of 10 and ret 0 give 31*10+0 = 310.
        return result;
    }

}
