/*
 * Carries four integer factors for a blend-function command with separate RGB and alpha factors.
 * createRealCmd hands the record to GLBlendFuncSeparateRenderCmd, and trace prints the factors as
 * hex in declaration order. equals and hashCode cover all four factors on top of the base class.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBlendFuncSeparateRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_BlendFuncSeparate extends RawGLRenderCmd
{
	@CARD32
	public final int sfactorRGB;

	@CARD32
	public final int dfactorRGB;

	@CARD32
	public final int sfactorAlpha;

	@CARD32
	public final int dfactorAlpha;

	/**
	 * Arguments are stored in declaration order: source RGB, destination RGB, source alpha,
	 * destination alpha. Nothing validates them, so swapped arguments silently yield a different
	 * command.
	 */
	public RawGLrop_BlendFuncSeparate(GLXRenderOpcode opcode, int length, int sfactorRGB, int dfactorRGB, int sfactorAlpha, int dfactorAlpha)
	{
		super(opcode, length);
		this.sfactorRGB = sfactorRGB;
		this.dfactorRGB = dfactorRGB;
		this.sfactorAlpha = sfactorAlpha;
		this.dfactorAlpha = dfactorAlpha;
	}

	@NotNull
	@Override
	public GLRenderCmd createRealCmd()
	{
		return new GLBlendFuncSeparateRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glBlendFuncSeparate");
		t.hexInt("sfactorRGB", sfactorRGB);
		t.hexInt("dfactorRGB", dfactorRGB);
		t.hexInt("sfactorAlpha", sfactorAlpha);
		t.hexInt("dfactorAlpha", dfactorAlpha);
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		RawGLrop_BlendFuncSeparate that = (RawGLrop_BlendFuncSeparate) o;

		// The comparison runs in a different order from the declarations, but the result is the
		// same because all four factors must match.
		return dfactorAlpha == that.dfactorAlpha && dfactorRGB == that.dfactorRGB && sfactorAlpha == that.sfactorAlpha && sfactorRGB == that.sfactorRGB;
	}

	@Override
	public int hashCode()
	{
		// Each step multiplies by 31 and adds the next factor. The result is 923521h +
		// 29791*sfactorRGB + 961*dfactorRGB + 31*sfactorAlpha + dfactorAlpha, and int overflow
		// wraps silently.
		int result = super.hashCode();
		result = 31 * result + sfactorRGB;
		result = 31 * result + dfactorRGB;
		result = 31 * result + sfactorAlpha;
		result = 31 * result + dfactorAlpha;
		return result;
	}
}
