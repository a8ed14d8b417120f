/*
 * Models the server's reply to a GLX X_GLsop_IsFramebuffer single request as one signed 32-bit
 * result, tied to a client and a request sequence through RawGLXReply. The annotations describe
 * its wire fields, and the overrides supply the opcode, debug text and value equality.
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
 * This is a Java class implementation for Reply to X_GLsop_IsFramebuffer.
 * 
 */
@ReplyProtocol(
  value = OpCode.GLX,
  minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
  minorOpcode = "X_GLsop_IsFramebuffer"
)
public class RawGLIsFramebufferReply extends RawGLXReply {
	/**
	 * Signed 32-bit answer, stored exactly as given; the constructor applies no range check.
	 */
	@INT32
    public final int ret;

    @PAD32(value=5)
    private final static int pad=0;

    public RawGLIsFramebufferReply(int clientIndex, long sequence, int ret) {
        super(clientIndex, sequence);
        this.ret=ret;
    }

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_IsFramebuffer;
	}
	
	@Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Any nonzero value prints as true, so ret 1 and ret 2 both show true and only 0 shows
        // false.
        t.tboolean("ret", ret!=0);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // The exact-class test stops a subclass instance from ever equalling this type, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLIsFramebufferReply that = (RawGLIsFramebufferReply) o;

        return ret == that.ret;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: a base hash of 7 and ret 1 give 31*7+1 = 218.
        result = 31 * result + ret;
        return result;
    }

}
