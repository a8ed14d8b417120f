/*
 * Carries the source and destination factors of a blend-function render command. It builds
 * GLBlendFuncRenderCmd from itself, traces both factors in hex, and defines value equality over
 * both factors on top of the base class.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBlendFuncRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_BlendFunc extends RawGLRenderCmd
{
	@CARD32
	public final int sfactor;

	@CARD32
	public final int dfactor;

	public RawGLrop_BlendFunc(GLXRenderOpcode opcode, int length, int sfactor, int dfactor)
	{
		super(opcode, length);
		this.sfactor = sfactor;
		this.dfactor = dfactor;
	}

	@NotNull
	@Override
	public GLRenderCmd createRealCmd()
	{
		// The real command receives this record itself, not copies of its two factors.
		return new GLBlendFuncRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glBlendFunc");
		// Both factors are printed as hex words, like the unsigned operands of the sibling
		// commands.
		t.hexInt("sfactor", sfactor);
		t.hexInt("dfactor", dfactor);
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		// The factors are checked only after the base-class comparison has passed.
		if (!super.equals(o))
			return false;

		RawGLrop_BlendFunc that = (RawGLrop_BlendFunc) o;

		return dfactor == that.dfactor && sfactor == that.sfactor;
	}

	@Override
	public int hashCode()
	{
		// Example: with base hash h, sfactor 2 and dfactor 3, the result is 31*(31*h+2)+3 =
		// 961h+65.
		int result = super.hashCode();
		result = 31 * result + sfactor;
		result = 31 * result + dfactor;
		return result;
	}
}
