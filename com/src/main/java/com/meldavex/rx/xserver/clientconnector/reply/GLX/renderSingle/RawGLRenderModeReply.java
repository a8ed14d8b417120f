/*
 * Models the GLX reply to RenderMode: three INT32 results, the current mode, and a data array
 * whose type depends on that mode. The IF annotations make the feedback mode carry floats and the
 * select mode carry ints. In any other mode neither array is described, so no data follows the two
 * pad words. The debug method applies the same mode test, while equals and hashCode look at both
 * arrays whatever the mode.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",minorOpcode = "X_GLsop_RenderMode")
public class RawGLRenderModeReply extends RawGLXReply {
	@INT32
	public final int ret;
	@INT32
	public final int n;
	@INT32
	public final int newmode;
	/**
	 * The mode is kept as a raw int and compared through GLConstants getValue(), so it is never
	 * held as an enum constant.
	 */
	@ENUM(value = GLConstants.class,rawType = WireTypeEnum.CARD32)
	public final int currentMode;
	@PAD32(2)
	private static final int pad = 0;
	/**
	 * The count is that.length, one element per 32-bit word; a length of 5 gives five FLOAT32
	 * values here, or five INT32 values in the idata case.
	 */
	@IF("that.currentMode == GLConstants.GL_FEEDBACK.getValue()")
	@OBJECT_ARRAY(value = "that.length",rawType = WireTypeEnum.FLOAT32)
	public final float[] fdata;
	@IF("that.currentMode == GLConstants.GL_SELECT.getValue()")
	@OBJECT_ARRAY(value = "that.length",rawType = WireTypeEnum.INT32)
	public final int[] idata;

	/**
	 * Both arrays are stored as given; only the one that matches currentMode is printed by the
	 * debug output.
	 */
	public RawGLRenderModeReply(final int clientIndex, final long sequence, final int ret, final int n, final int newmode, final int currentMode, final float[] fdata, final int[] idata) {
		super(clientIndex, sequence);
		this.ret = ret;
		this.n = n;
		this.newmode = newmode;
		this.currentMode = currentMode;
		this.fdata = fdata;
		this.idata = idata;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_RenderMode;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("ret",ret);
		t.decimal("n",n);
		t.decimal("newmode",newmode);
		// Both branches use the label "data", and any other mode prints no array.
		if(currentMode == GLConstants.GL_FEEDBACK.getValue()){
			t.array("data",fdata);
		}else if(currentMode == GLConstants.GL_SELECT.getValue()){
			t.array("data",idata);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		final RawGLRenderModeReply that = (RawGLRenderModeReply) obj;
		// The unused array still counts, so two replies in the same mode with different contents
		// in their unused arrays are not equal.
		return currentMode == that.currentMode && n == that.n && newmode == that.newmode && ret == that.ret && Arrays.equals(fdata, that.fdata) && Arrays.equals(idata, that.idata);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + ret;
		result = 31 * result + n;
		result = 31 * result + newmode;
		result = 31 * result + currentMode;
		// Both arrays are hashed, as in equals, to keep equal objects hashing alike.
		result = 31 * result + Arrays.hashCode(fdata);
		result = 31 * result + Arrays.hashCode(idata);
		return result;
	}
}
