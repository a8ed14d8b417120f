/*
 * Holds the one value carried by a decoded glClearStencil render command, while the opcode and
 * header length stay in the superclass. createRealCmd passes this object to
 * GLClearStencilRenderCmd, trace writes it to a debug builder, and equals and hashCode combine
 * that value with the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLClearStencilRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ClearStencil extends RawGLRenderCmd
{

	/**
	 * Marked as a signed 32-bit field, and trace prints it in decimal rather than hex.
	 */
	@INT32
	public final int					stencilBufferClearValue;

	public RawGLrop_ClearStencil(GLXRenderOpcode opcode, int renderHdrlength, int s ) {
		super(opcode, renderHdrlength);
		this.stencilBufferClearValue = s;
	}


	@Override
	@NotNull
	public GLRenderCmd createRealCmd()
	{
		return new GLClearStencilRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glClearStencil");
		t.decimal("s", stencilBufferClearValue);
	}

	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// The superclass state must also match before the value is compared.
		if (!super.equals(o)) return false;

		RawGLrop_ClearStencil that = (RawGLrop_ClearStencil) o;

		if (stencilBufferClearValue != that.stencilBufferClearValue) return false;

		return true;
	}


	/**
	 * Example: with a superclass hash of 7 and a value of 2, the result is 31 * 7 + 2 = 219.
	 */
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + stencilBufferClearValue;
		return result;
	}

}
