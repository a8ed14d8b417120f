/*
 * Wraps the signed 32-bit result of a GLX X_GLsop_IsTexture reply, attached to a client and a
 * request sequence through RawGLXReply. The annotations state its wire fields, and the overrides
 * supply the opcode, decimal debug output and value equality.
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
 * This is a Java class implementation for Reply to X_GLsop_IsTexture.
 * 
 */
@ReplyProtocol(
  value = OpCode.GLX,
  minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
  minorOpcode = "X_GLsop_IsTexture"
)
public class RawGLIsTextureReply extends RawGLXReply {
	@INT32
    public final int ret;

    @PAD32(value=5)
    private final static int pad=0;

    /**
     * Passes clientIndex and sequence up to the base class, then stores ret unchanged.
     */
    public RawGLIsTextureReply(int clientIndex, long sequence, int ret) {
        super(clientIndex, sequence);
        this.ret=ret;
    }

	@Override
	public GLXOpCode getMinorOpCode() {
		// Returns the constant that @ReplyProtocol names by string, so both resolve to the same
		// opcode.
		return GLXOpCode.X_GLsop_IsTexture;
	}
	
	@Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Prints ret as a plain integer; a result of 1 shows as 1, not true.
        t.decimal("ret", ret);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLIsTextureReply that = (RawGLIsTextureReply) o;

        // Equal only when the inherited state and ret both match.
        return ret == that.ret;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ret;
        // Example: a base hash of 4 and ret 1 give 31*4+1 = 125.
        return result;
    }

}
