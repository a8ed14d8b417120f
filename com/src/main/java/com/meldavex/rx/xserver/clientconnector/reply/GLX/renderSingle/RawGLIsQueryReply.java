/*
 * Represents a GLX X_GLsop_IsQuery reply holding one signed 32-bit result, linked to a client and
 * a request sequence by RawGLXReply. Annotations describe the wire fields, and the overrides
 * provide the opcode, a decimal debug view and value-based equality.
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
 * This is a Java class implementation for Reply to X_GLsop_IsQuery.
 * 
 */
@ReplyProtocol(
  value = OpCode.GLX,
  minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
  minorOpcode = "X_GLsop_IsQuery"
)
public class RawGLIsQueryReply extends RawGLXReply {
	@INT32
    public final int ret;

    @PAD32(value=5)
    private final static int pad=0;

    /**
     * The base class receives clientIndex and sequence; ret is stored unchanged.
     */
    public RawGLIsQueryReply(int clientIndex, long sequence, int ret) {
        super(clientIndex, sequence);
        this.ret=ret;
    }

	@Override
	public GLXOpCode getMinorOpCode() {
		// Must name the same opcode as the minorOpcode string in @ReplyProtocol, as it does here.
		return GLXOpCode.X_GLsop_IsQuery;
	}
	
	@Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Shows ret as a number, so a result of 0 reads 0 rather than false.
        t.decimal("ret", ret);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLIsQueryReply that = (RawGLIsQueryReply) o;

        // Two replies with equal inherited state still differ when ret differs, for example 0 and
        // 1.
        return ret == that.ret;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ret;
        // Example: a base hash of 2 and ret 1 give 31*2+1 = 63.
        return result;
    }

}
