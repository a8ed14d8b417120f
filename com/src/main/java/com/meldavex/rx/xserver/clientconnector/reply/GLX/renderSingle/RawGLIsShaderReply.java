/*
 * Holds the signed 32-bit outcome of a GLX X_GLsop_IsShader reply for one client and request
 * sequence. Wire layout comes from the annotations, and the overrides report the opcode, print ret
 * as a boolean and compare instances by value.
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
 * This is a Java class implementation for Reply to X_GLsop_IsShader.
 * 
 */
@ReplyProtocol(
  value = OpCode.GLX,
  minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
  minorOpcode = "X_GLsop_IsShader"
)
public class RawGLIsShaderReply extends RawGLXReply {
	@INT32
    public final int ret;

    @PAD32(value=5)
    private final static int pad=0;

    /**
     * Base state comes from clientIndex and sequence; ret is stored without validation.
     */
    public RawGLIsShaderReply(int clientIndex, long sequence, int ret) {
        super(clientIndex, sequence);
        this.ret=ret;
    }

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_IsShader;
	}
	
	/**
	 * Public rather than protected, so it can be called from outside the hierarchy; ret 0 prints
	 * false and any other value prints true.
	 */
	@Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.tboolean("ret", ret!=0);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Requiring the exact runtime class means an instance of a subclass never equals this one,
        // even with the same ret.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLIsShaderReply that = (RawGLIsShaderReply) o;

        return ret == that.ret;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: a base hash of 3 and ret 1 give 31*3+1 = 94.
        result = 31 * result + ret;
        return result;
    }

}
