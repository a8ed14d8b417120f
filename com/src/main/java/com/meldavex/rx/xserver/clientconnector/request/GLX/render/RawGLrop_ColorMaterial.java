/*
 * Holds a decoded glColorMaterial render command with its face and mode values. createRealCmd
 * passes this object to GLColorMaterialRenderCmd, trace prints both values in hex to a debug
 * builder, and equals and hashCode combine them with the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLColorMaterialRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ColorMaterial extends RawGLRenderCmd
{

	@CARD32
	public final int	face;

	@CARD32
	public final int	mode;

	public RawGLrop_ColorMaterial(GLXRenderOpcode opcode, int renderHdrlength, int face, int mode) {
		super(opcode, renderHdrlength);
		this.face = face;
		this.mode = mode;
	}

	@Override
	@NotNull
	public GLRenderCmd createRealCmd()
	{
		return new GLColorMaterialRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glColorMaterial");
		t.hexInt("face", face);
		t.hexInt("mode", mode);
	}

	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Superclass state is checked first, and face and mode are compared only if it matches.
		if (!super.equals(o)) return false;

		RawGLrop_ColorMaterial that = (RawGLrop_ColorMaterial) o;

		if (face != that.face) return false;
		if (mode != that.mode) return false;

		return true;
	}


	public int hashCode() {
		int result = super.hashCode();
		// Face is mixed in before mode, so swapping them changes the hash. With a superclass hash
		// of 1, face 2 and mode 3 give (31 + 2) * 31 + 3 = 1026, while face 3 and mode 2 give
		// 1056.
		result = 31 * result + face;
		result = 31 * result + mode;
		return result;
	}

}
