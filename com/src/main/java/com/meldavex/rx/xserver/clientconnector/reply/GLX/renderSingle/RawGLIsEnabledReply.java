package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reply to a X_GLsop_IsEnabled request.
 *
 */
@ReplyProtocol(
  value = OpCode.GLX,
  minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
  minorOpcode = "X_GLsop_IsEnabled"
)
public class RawGLIsEnabledReply extends RawGLXReply {
	/**
	 * Sent as an unsigned 32-bit value, while the other IsXxx replies use INT32. A Java int keeps
	 * the same bits, so any result above 2^31-1 reads back negative here.
	 */
	@CARD32
    public final int ret;

    /**
     * The pad constant is static, so it is not instance state and takes no part in equals or
     * hashCode.
     */
    @PAD32(value=5)
    public final static int pad=0;

    /**
     * Constructs new {@link RawGLIsEnabledReply} instance.
     *
     * @param sequence sequence number this reply relates. Must be equal to sequence number of the request
     *                 this reply intended to.
     * @param ret result for the glIsEnabled GL command.
     */
    public RawGLIsEnabledReply(int clientIndex, long sequence, int ret) {
        super(clientIndex, sequence);
        this.ret=ret;
    }

	@Override
	public GLXOpCode getMinorOpCode() {
		// Must name the same opcode as minorOpcode in the class annotation.
		return GLXOpCode.X_GLsop_IsEnabled;
	}
	
	@Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("ret", ret);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals this one.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLIsEnabledReply that = (RawGLIsEnabledReply) o;

        return ret == that.ret;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, a base hash of 7 and ret 1 give 7*31+1 = 218. Overflow just wraps.
        result = 31 * result + ret;
        return result;
    }

}
