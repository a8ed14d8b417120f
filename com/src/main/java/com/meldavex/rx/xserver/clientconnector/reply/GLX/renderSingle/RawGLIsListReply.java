/*
 * Holds the result of a GLX X_GLsop_IsList reply as one signed 32-bit value, bound to a client and
 * request sequence through the RawGLXReply constructor. The annotations describe its wire layout.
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
 * This is a Java class implementation for Reply to X_GLsop_IsList.
 *
 */
@ReplyProtocol(
  value = OpCode.GLX,
  minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
  minorOpcode = "X_GLsop_IsList"
)
public class RawGLIsListReply extends RawGLXReply {
	@INT32
    public final int ret;

    @PAD32(value=5)
    private final static int pad=0;

    /**
     * clientIndex and sequence go to the base class first; ret is kept unchanged, with no check.
     */
    public RawGLIsListReply(int clientIndex, long sequence, int ret) {
        super(clientIndex, sequence);
        this.ret=ret;
    }

	@Override
	public GLXOpCode getMinorOpCode() {
		// Returns the same constant that the minorOpcode string in @ReplyProtocol names, so both
		// point at one opcode.
		return GLXOpCode.X_GLsop_IsList;
	}
	
	@Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Prints the raw integer rather than true or false, so a value of 1 appears as 1.
        t.decimal("ret", ret);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Reached only once the identity, null and exact-class tests pass; a mismatch in inherited
        // state returns false before ret is compared.
        if (!super.equals(o)) return false;

        RawGLIsListReply that = (RawGLIsListReply) o;

        return ret == that.ret;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ret;
        return result;
    }

}
