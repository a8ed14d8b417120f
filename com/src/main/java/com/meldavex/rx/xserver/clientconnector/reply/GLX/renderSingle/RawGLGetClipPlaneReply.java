/*
 * Holds the GLX reply for minor opcode X_GLsop_GetClipPlane. The base reply keeps the index and
 * sequence, and this class adds the plane equation, which the annotations declare as four FLOAT64
 * values after a PAD32(6) gap.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetClipPlane")
public class RawGLGetClipPlaneReply extends RawGLXReply  {

	/* Pad to 32b boundary */
	@PAD32(6)
    private static final int pad = 0;
	
	/* equation of plane */
	@OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.FLOAT64)
	public final double[] equation;
	
	/**
	 * The array is stored by reference, not copied, so later writes to the caller's array show up
	 * in this reply. Nothing here checks that it holds four entries.
	 */
	public RawGLGetClipPlaneReply(int serverIndex, long sequence, double[] equation) {
		super(serverIndex, sequence);
		this.equation = equation;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		// Returns the same constant that the class's @ReplyProtocol annotation names.
		return GLXOpCode.X_GLsop_GetClipPlane;
	}

    @SuppressWarnings({"ImplicitArrayToString"})
    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.array("equation", equation);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final RawGLGetClipPlaneReply that = (RawGLGetClipPlaneReply) o;
        // Compares the arrays element by element, so replies holding equal values in separate
        // arrays are equal. The getClass() check above keeps subclasses from matching.
        return Arrays.equals(equation, that.equation);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Arrays.hashCode follows the array content, which keeps the hash consistent with equals.
        // For example, a base hash h gives 31*h plus the array's hash, wrapping on int overflow.
        result = 31 * result + Arrays.hashCode(equation);
        return result;
    }
	
}
