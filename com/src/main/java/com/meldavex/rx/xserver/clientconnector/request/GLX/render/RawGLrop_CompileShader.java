/*
 * Holds the shader value carried by a decoded glCompileShader render command. createRealCmd passes
 * this object to GLCompileShaderRenderCmd, trace prints the value in hex to a debug builder, and
 * equals and hashCode combine it with the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCompileShaderRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CompileShader extends RawGLRenderCmd
{

	/**
	 * Marked as an unsigned 32-bit field and printed in hex by trace.
	 */
	@CARD32
	public final int	shader;

	public RawGLrop_CompileShader(GLXRenderOpcode opcode, int renderHdrlength, int shader) {
		super(opcode, renderHdrlength);
		this.shader = shader;
	}

	@Override

	public GLRenderCmd createRealCmd()
	{
		return new GLCompileShaderRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glCompileShader");
		t.hexInt("shader", shader);
	}

	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// The superclass state must match before the shader value is compared.
		if (!super.equals(o)) return false;

		RawGLrop_CompileShader that = (RawGLrop_CompileShader) o;

		if (shader != that.shader) return false;

		return true;
	}

	/**
	 * Example: with a superclass hash of 5 and shader 16, the result is 31 * 5 + 16 = 171.
	 */
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + shader;
		return result;
	}

}
