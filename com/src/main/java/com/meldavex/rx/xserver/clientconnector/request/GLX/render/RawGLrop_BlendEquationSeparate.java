/*
 * Carries the two integer operands of a blend-equation command with separate RGB and alpha modes.
 * It converts itself into GLBlendEquationSeparateRenderCmd on request and traces both operands in
 * hexadecimal.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBlendEquationSeparateRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_BlendEquationSeparate extends RawGLRenderCmd
{
	@CARD32
	public final int modeRGB;

	@CARD32
	public final int modeAlpha;

	public RawGLrop_BlendEquationSeparate(GLXRenderOpcode opcode, int length, int modeRGB, int modeAlpha)
	{
		super(opcode, length);
		this.modeRGB = modeRGB;
		this.modeAlpha = modeAlpha;
	}

	@NotNull
	@Override
	public GLRenderCmd createRealCmd()
	{
		// The whole record goes to the real command's constructor, and its final fields cannot
		// change after that.
		return new GLBlendEquationSeparateRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glBlendEquationSeparate");
		t.hexInt("modeRGB", modeRGB);
		t.hexInt("modeAlpha", modeAlpha);
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o)
			return true;
		// Because of the exact-class test, a subclass instance never equals this one, even with
		// the same operands.
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		RawGLrop_BlendEquationSeparate that = (RawGLrop_BlendEquationSeparate) o;

		return modeAlpha == that.modeAlpha && modeRGB == that.modeRGB;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// The fold multiplies by 31 at each step. With base hash h, modeRGB 1 and modeAlpha 2, the
		// result is 31*(31*h+1)+2 = 961h+33; swapping the modes gives 961h+63, so the order
		// matters.
		result = 31 * result + modeRGB;
		result = 31 * result + modeAlpha;
		return result;
	}
}
