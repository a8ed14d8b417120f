/*
 * Represents the reply to a GLX X_GLsop_IsVertexArrayNV request, carrying one signed 32-bit result
 * for a client and request sequence. The annotations describe the wire layout, and the overrides
 * give the opcode, a decimal debug view and equality by value.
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

/**
 * Reply to a X_GLsop_IsVertexArrayNV request.
 * 
 */
@ReplyProtocol(
  value = OpCode.GLX,
  minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
  minorOpcode = "X_GLsop_IsVertexArrayNV"
)
public class RawGLIsVertexArrayReply extends RawGLXReply {
	@INT32
    public final int ret;

    @PAD32(value=5)
    private final static int pad=0;

    /**
     * clientIndex and sequence initialise RawGLXReply; ret is stored as passed.
     */
    public RawGLIsVertexArrayReply(int clientIndex, long sequence, int ret) {
        super(clientIndex, sequence);
        this.ret=ret;
    }

	@Override
	public GLXOpCode getMinorOpCode() {
		// Reports the NV-suffixed opcode, matching the minorOpcode string in @ReplyProtocol.
		return GLXOpCode.X_GLsop_IsVertexArrayNV;
	}
	
	@Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Shows the raw integer, so 0 and 1 print as numbers rather than booleans.
        t.decimal("ret", ret);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A null argument returns false here, so callers may pass null.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLIsVertexArrayReply that = (RawGLIsVertexArrayReply) o;
        return ret == that.ret;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ret;
        // Example: a base hash of 5 and ret 1 give 31*5+1 = 156.
        return result;
    }


}
